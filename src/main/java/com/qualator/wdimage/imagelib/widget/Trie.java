/*
 * Works as a string-to-string map that stores keys and values as paths in two separate character
 * tries. put walks or grows the key's path under keyRoot and the value's path under valueRoot,
 * then links the key's end node to the value's end node. get follows the key path and rebuilds the
 * value by climbing parent pointers back to the root. Null and empty keys bypass the tries and use
 * their own fields, and the shared emptyNode stands for an empty value.
 */
package com.qualator.wdimage.imagelib.widget;

import android.util.SparseArray;

public class Trie {

    /**
     * ch is the character on the edge into the node, parent lets get rebuild a value from the
     * bottom up, terminal marks the end of a stored string, and link points from a key's end node
     * to its value's end node.
     */
    private static class TrieNode {
        char ch;
        TrieNode parent;
        SparseArray<TrieNode> children;
        boolean terminal;
        TrieNode link;

        public TrieNode getChild(int ch){
            if (children == null){
                return null;
            }
            return children.get(ch);
        }

        public void setChild(int ch, TrieNode node){
            if (node == null){
                return;
            }
            // The child map is created on first use, so leaf nodes carry no SparseArray.
            children = children == null ? new SparseArray<>() : children;
            children.put(ch, node);
        }
    }

    private TrieNode keyRoot;
    private TrieNode valueRoot;
    private int capacity;
    private final TrieNode emptyNode;
    private String nullKeyValue;
    private String emptyKeyValue;

    public Trie(){
        this(20);
    }

    public Trie(int capacity){
        this.capacity = capacity < 1 ? 1 : capacity;
        keyRoot = createNode();
        valueRoot = createNode();
        // emptyNode is never attached to either trie; it serves only as the marker for an empty
        // value.
        emptyNode = createNode();
    }

    private TrieNode createNode(){
        return new TrieNode();
    }

    public void put(String key, String value){
        if (key == null){
            nullKeyValue = value;
            return;
        }
        if (key.length() == 0){
            emptyKeyValue = value;
            return;
        }
        TrieNode targetNode = findOrCreate(keyRoot, key);
        // A null value makes findOrCreate return null, so the link is cleared and get then returns
        // null. For example, put("a", null) after put("a", "xy") removes the mapping for "a".
        TrieNode valueNode = findOrCreate(valueRoot, value);
        if (targetNode != null){
            targetNode.link = valueNode;
        }
    }

    public String get(String key){
        if (key == null){
            return nullKeyValue;
        }
        if (key.length() == 0){
            return emptyKeyValue;
        }
        TrieNode targetNode = find(keyRoot, key);
        // The terminal check keeps a prefix of a stored key from matching: after put("ab", v),
        // find("a") returns a node, but that node is not terminal.
        if (targetNode != null && targetNode.terminal){
            TrieNode valueNode = targetNode.link;
            if (valueNode == null){
                return null;
            }
            if (valueNode == emptyNode){
                return "";
            }
            // walk up to the root, collecting characters in reverse order
            StringBuilder buffer = new StringBuilder();
            do {
                // The roots have ch 0 and are skipped. Any stored NUL character is skipped as
                // well. For value "xy", the climb collects y, then x, then the root, which gives
                // "yx" and reverses to "xy".
                if (valueNode.ch != 0){
                    buffer.append((char) valueNode.ch);
                }
                valueNode = valueNode.parent;
            }while (valueNode != null);
            return buffer.reverse().toString();
        }
        return null;
    }

    /**
     * find and findOrCreate both lock on this Trie instance while they walk or grow a tree.
     */
    private synchronized TrieNode findOrCreate(TrieNode roots, String value){
        if (value == null){
            return null;
        }
        if (value.length() == 0){
            return emptyNode;
        }
        TrieNode node = roots;
        TrieNode parent;
        for (int i = 0, l = value.length(); i < l; i++){
            char key = value.charAt(i);
            parent = node.getChild(key);
            if (parent == null){
                parent = createNode();
                parent.ch = value.charAt(i);
                parent.parent = node;
                node.setChild(key, parent);
            }
            node = parent;
        }
        // Marks the end node so that get can tell a stored key from a prefix of one.
        node.terminal = true;
        return node;
    }

    private synchronized TrieNode find(TrieNode roots, String value){
        if (value == null || value.length() == 0){
            return null;
        }
        TrieNode node = roots;
        for (int i = 0, l = value.length(); i < l; i++){
            node = node.getChild(value.charAt(i));
            if (node == null){
                return null;
            }
        }
        return node;
    }
}

/*
 * Implements a String-to-String map with two tries: keys are inserted under root and values under
 * valueRoot. The terminal node of each key points through valueLink to the terminal node of its
 * value. get rebuilds the value by walking parent links upward from that node. Null and empty keys
 * bypass the tries and live in their own fields. Equal values share the same nodes, and insert and
 * find synchronize on the instance.
 */
package com.qualator.wdimage.imagelib.widget;

import android.util.SparseArray;

/**
 * <pre>
 * 一颗字典树，
 *
 * k为 key 的字符数量
 *
 * 新增一个 key 时间复杂度 O(k)
 * 查询一个 key 时间复杂度 O(k)
 *
 * 这里使用类似 trie的思想来实现 Map<String, String>
 * </pre>
 */
public class StringTrie {

    private TrieNode root;
    private TrieNode valueRoot;
    private int capacity;
    private String nullKeyValue;
    private String emptyKeyValue;
    /**
     * insert returns this shared sentinel for an empty string, so an empty value can be recognised
     * and returned as "".
     */
    private final TrieNode emptyNode;

    private static class TrieNode {
        // 子节点，以字符为 key
        SparseArray<TrieNode> children;
        /**
         * Only nodes that end some inserted string are terminal. For example, after put("abc", v),
         * get("ab") returns null.
         */
        boolean terminal;
        /**
         * Root nodes keep the default char 0, which get uses to skip the root while rebuilding a
         * value.
         */
        char ch;
        TrieNode parent;
        /**
         * Set only on key nodes, pointing at the terminal node of the value.
         */
        TrieNode valueLink;

        /**
         * 获取子节点
         */
        public TrieNode getChild(int key) {
            if (children == null) {
                return null;
            }
            return children.get(key);
        }

        /**
         * 插入子节点
         */
        public void putChild(int childKey, TrieNode node) {
            if (node == null) {
                return;
            }
            SparseArray<TrieNode> childNodes = this.children;
            // The children array is created lazily, so leaves carry no SparseArray.
            if (childNodes == null) {
                childNodes = new SparseArray<>();
            }
            this.children = childNodes;
            this.children.put(childKey, node);
        }
    }

    public StringTrie() {
        this(20);
    }

    /**
     * capacity 仅被保存，最小为 1
     */
    public StringTrie(int capacity) {
        // The capacity is clamped to at least 1 and only stored.
        this.capacity = capacity < 1 ? 1 : capacity;
        root = new TrieNode();
        valueRoot = new TrieNode();
        emptyNode = new TrieNode();
    }

    /**
     * 存储 key 和 value
     */
    public void put(String key, String value) {
        if (key == null) {
            // put(null, v) overwrites the value held for the null key, and get(null) returns it.
            nullKeyValue = value;
            return;
        }
        if (key.length() == 0) {
            emptyKeyValue = value;
            return;
        }
        // Putting an existing key again overwrites its valueLink, while the old value's nodes stay
        // in the value trie.
        TrieNode keyNode = insert(root, key);
        // 新建一个 value 与 key-node 的连接关系
        TrieNode valueNode = insert(valueRoot, value);
        if (keyNode != null) {
            keyNode.valueLink = valueNode;
        }
    }

    /**
     * 获取 key 对应的 value
     */
    public String get(String key) {
        if (key == null) {
            return nullKeyValue;
        }
        if (key.length() == 0) {
            return emptyKeyValue;
        }
        TrieNode keyNode = find(root, key);
        if (keyNode != null && keyNode.terminal) {
            TrieNode valueNode = keyNode.valueLink;
            if (valueNode == null) {
                return null;
            }
            if (valueNode == emptyNode) {
                return "";
            }
            StringBuilder valueBuilder = new StringBuilder();
            do {
                // For the value "ab", the walk inserts 'b', then 'a' in front of it, and then
                // reaches the root with char 0, which is skipped.
                if (valueNode.ch != (char) 0) {
                    valueBuilder.insert(0, valueNode.ch);
                }
                valueNode = valueNode.parent;
            } while (valueNode != null);
            // Parent links are walked from the leaf upward, so each char is inserted at the front
            // to keep the value in order.
            return valueBuilder.toString();
        }
        return null;
    }

    private synchronized TrieNode insert(TrieNode root, String str) {
        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return emptyNode;
        }

        TrieNode node = root;
        for (int i = 0; i < str.length(); i++) {
            // Each char is widened to an int so it can key the SparseArray of children.
            int c = str.charAt(i);
            TrieNode childNode = node.getChild(c);
            if (childNode == null) {
                childNode = createNode();
                childNode.ch = (char) c;
                childNode.parent = node;
                node.putChild(c, childNode);
            }
            node = childNode;
        }
        // The last node is marked terminal even if it already existed as a prefix of a longer
        // string.
        node.terminal = true;
        return node;
    }

    private synchronized TrieNode find(TrieNode root, String str) {
        if (str == null || str.length() == 0) {
            return null;
        }

        TrieNode node = root;
        for (int i = 0; i < str.length(); i++) {
            int c = str.charAt(i);
            // find does not check terminal; get does that, so a plain prefix is found here but
            // rejected there.
            node = node.getChild(c);
            if (node == null) {
                return null; // 字符串在字典树中不存在
            }
        }
        return node; // 找到了字符串
    }


    private TrieNode createNode() {
        return new TrieNode();
    }

}

package com.cocos.lib.jalnelix.jsb;

import java.util.ArrayList;
import java.util.List;

/**
 * 引用栈，按对象引用（==）比较元素。
 * <p>
 * 当对象入栈时，它被添加到栈顶；当对象出栈时，它从栈中移除。
 * 通过 {@link #isTop(Object)} 可以判断某个对象是否是栈顶元素。
 *
 * @param <T> 栈中元素的类型
 */
final class ReferenceStack<T> {

    private final List<T> items = new ArrayList<>();

    /**
     * 将对象压入栈顶。
     *
     * @param item 待压入的对象
     */
    void push(T item) {
        // Removing first keeps each reference at most once. Pushing an existing item moves it to
        // the top.
        remove(item);
        items.add(item);
    }

    /**
     * 从栈中移除指定对象。
     *
     * @param item 待移除的对象
     */
    void remove(T item) {
        // This scans from the top and removes only the first match by ==. An absent item is a
        // no-op.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == item) {
                items.remove(i);
                return;
            }
        }
    }

    /**
     * 判断指定对象是否是栈顶元素。
     *
     * @param item 待检查的对象
     * @return 是栈顶返回 true，否则返回 false
     */
    boolean isTop(T item) {
        return !items.isEmpty() && items.get(items.size() - 1) == item;
    }

    /**
     * 获取栈顶元素（不移除）。
     *
     * @return 栈顶元素，栈为空时返回 null
     */
    T peek() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(items.size() - 1);
    }

    /**
     * 判断栈是否为空。
     *
     * @return 栈为空返回 true，否则返回 false
     */
    boolean isEmpty() {
        return items.isEmpty();
    }
}

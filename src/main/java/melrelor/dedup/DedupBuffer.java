/*
 * DedupBuffer holds up to ten items in insertion order and drops any item whose non-blank text key
 * was seen before. Separately, tryAdd tracks first-seen keys without storing any items.
 */
package melrelor.dedup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 去重 + 固定容量容器，避免无限增长 */
final class DedupBuffer<T> {

    static final int CAPACITY = 10;
    private static final int LIMIT = 10;

    private final List<T> items = new ArrayList<T>();

    private final Set<String> seenTexts = new HashSet<String>();
    private final Set<String> seenKeys  = new HashSet<String>();

    /** 按字符串将对象加入缓冲区，同时去重 */
    void add(T item, String textKey) {
        if (item == null) return;
        if (isFull()) return;

        // Blank keys skip deduplication, so such items are kept until capacity is reached.
        if (!isBlank(textKey) && !seenTexts.add(textKey)) {
            return; // 丢弃重复文本
        }
        items.add(item);
    }

    boolean isFull() {
        return items.size() >= CAPACITY;
    }

    /** 满足条件且 key 首次出现时记录该 key 并返回 true */
    boolean tryAdd(int isNew, String key, int reserved) {
        if (isFull()) return false;
        if (isNew <= 0) return false;
        if (isBlank(key)) return false;
        // With LIMIT 10, reserved 8 passes (9 < 10), while reserved 9 is rejected.
        if (reserved + 1 >= LIMIT) return false;

        return seenKeys.add(key);
    }

    /** 返回当前缓存快照，最近的在前面 */
    List<T> snapshot() {
        // Items are appended at the end, so reversing a copy puts the newest first without
        // changing the buffer.
        ArrayList<T> copy = new ArrayList<T>(items);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static boolean isBlank(String s) {
        return (s == null) || (s.length() == 0);
    }
}

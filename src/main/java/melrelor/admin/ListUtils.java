package melrelor.admin;

import java.util.List;

public final class ListUtils {

    private ListUtils() {
        // 工具类，禁止实例化
    }

    /**
     * 原地保留 list 的最新 n 条，丢弃更旧的前部元素。
     * null / n 负数不改变 list。
     */
    public static <T> void keepLast(List<T> list, int n) {
        if (list == null || n < 0 || list.size() <= n) {
            return;
        }
        // 丢弃前部 size-n 条，仅保留最新 n 条
        List<T> removed = list.subList(0, list.size() - n);
        removed.clear();
    }
}

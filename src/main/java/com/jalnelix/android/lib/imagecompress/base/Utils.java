package com.jalnelix.android.lib.imagecompress.base;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * A copy of the list taken now (empty for null), so a batch is not changed by later additions.
     */
    public static <T> List<T> getSnapshot(List<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}

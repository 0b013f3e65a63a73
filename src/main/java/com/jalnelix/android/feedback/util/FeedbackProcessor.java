package com.jalnelix.android.feedback.util;

import com.jalnelix.android.feedback.thor.model.FeedbackItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Readies the talk's messages for the list: a page is put oldest first (the server sends newest
 * first), and a message without a time is given the time it arrived.
 */
public final class FeedbackProcessor {

    private FeedbackProcessor() {
    }

    public static void process(List<FeedbackItem> items) {
        if (items == null) {
            return;
        }
        for (FeedbackItem item : items) {
            process(item);
        }
        Collections.sort(items, new Comparator<FeedbackItem>() {
            @Override
            public int compare(FeedbackItem a, FeedbackItem b) {
                return Long.compare(a.createTime, b.createTime);
            }
        });
    }

    public static void process(FeedbackItem item) {
        if (item != null && item.createTime == 0) {
            item.createTime = System.currentTimeMillis();
        }
    }
}

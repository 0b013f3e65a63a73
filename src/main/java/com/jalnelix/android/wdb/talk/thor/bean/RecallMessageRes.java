package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * Answer to recalling a group message: the recall facts the message keeps in its extra.
 */
public class RecallMessageRes implements Serializable {
    public RecallInfo recallInfo;

    public static class RecallInfo implements Serializable {
        public int hasRecall;
        public int canReedit;
        public String recallerName;
        public String recallerId;
    }
}

/*
 * Holds optional extra group data: a progress block with times, percent, image, title and jump
 * URL, and a flag plus URL for a bind-relation dialog.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

public class GroupExtraInfoBean {
    public ProgressInfo progressInfo;
    public RelationInfo relationInfo;


    public static class ProgressInfo {
        public String img;
        public String title;
        public long startTime;
        public long endTime;
        public String jumpUrl;
        public long nowTime;
        public float percent;


    }

    public static class RelationInfo {
        public boolean showBindRelationDialog;
        public String bindRelationDialogUrl;
    }

}

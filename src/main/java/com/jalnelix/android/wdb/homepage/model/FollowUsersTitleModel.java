package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

/**
 * A section title in the follow list, such as "全部关注".
 */
public class FollowUsersTitleModel extends BaseFollowUsers implements Serializable {
    public static final int TARGET_TYPE_TITLE = 3;

    public String title;

    public FollowUsersTitleModel() {
        targetType = TARGET_TYPE_TITLE;
    }

    public FollowUsersTitleModel(String title) {
        this();
        this.title = title;
    }
}

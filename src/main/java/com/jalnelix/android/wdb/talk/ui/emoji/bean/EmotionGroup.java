package com.jalnelix.android.wdb.talk.ui.emoji.bean;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

/**
 * Title row of an emotion grid: stands in the list of faces and shows the group's title.
 */
public class EmotionGroup extends FaceItem {
    public String title;
}

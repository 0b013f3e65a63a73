package com.jalnelix.android.wdb.talk.ui.emoji.bean;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

/**
 * A face item made by the panel itself rather than read from a face package, such as the delete
 * key ("/DEL").
 */
public class EmoticonItem extends FaceItem {
}

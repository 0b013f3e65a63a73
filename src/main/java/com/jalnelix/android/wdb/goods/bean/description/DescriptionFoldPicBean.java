package com.jalnelix.android.wdb.goods.bean.description;


/**
 * Row that stands for the pictures folded away, until the buyer unfolds them.
 */
public class DescriptionFoldPicBean extends BaseDescriptionBean {
    public int count;
}

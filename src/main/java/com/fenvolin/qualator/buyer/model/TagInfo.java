/*
 * Tag with a position, link, id and kind, using fastjson annotations to bind some JSON keys to
 * differently named fields. type is meant to hold one of the TYPE constants.
 */
package com.fenvolin.qualator.buyer.model;

import com.alibaba.fastjson.annotation.JSONField;

public class TagInfo {

    public static final int TYPE_COMMON = 0;
    public static final int TYPE_CHAIN = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_SHOP = 3;

    public String tag;
    public boolean isLeft;
    public boolean left;
    public float locX;
    public float locY;
    public String tagUrl;
    public String tagId;
    public String description;
    public int type;

    public boolean isFx;
    public int is_distributor;

    /**
     * These accessors bind the JSON key "description" to tag.
     */
    @JSONField(name = "description")
    public String getTag() {
        return tag;
    }

    @JSONField(name = "description")
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The "left" key goes through these accessors to isLeft; the separate public field left is not
     * written by setLeft.
     */
    @JSONField(name = "left")
    public boolean isLeft() {
        return isLeft;
    }

    @JSONField(name = "left")
    public void setLeft(boolean left) {
        isLeft = left;
    }

    /**
     * The "isFx" key binds to the int is_distributor through these accessors, not to the boolean
     * field isFx.
     */
    @JSONField(name = "isFx")
    public int getIs_distributor() {
        return is_distributor;
    }

    @JSONField(name = "isFx")
    public void setIs_distributor(int is_distributor) {
        this.is_distributor = is_distributor;
    }
}

package com.jalnelix.android.wdb.goods.bean.description;

import java.io.Serializable;

/**
 * One entry of the goods description list. type tells its kind as the gateway sends it (1 text, 2 picture, 3 goods, 4 video, 5 divider, 6 notes, 7 coupon, 8 group, 11 original video, 13 album, 14 table, 10000 folded pictures); the list adds 0 for its header, 1000 for the category tags and 1001 for the "more" row.
 */
public class BaseDescriptionBean implements Serializable {
    public int type;

    public BaseDescriptionBean() {
    }

    public BaseDescriptionBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

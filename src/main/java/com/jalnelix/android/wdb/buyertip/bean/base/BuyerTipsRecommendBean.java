package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * A recommended buyer tip card: picture, text, author and praise state.
 */
public class BuyerTipsRecommendBean implements Serializable {
    public long id;
    public String itemId;
    public String title;
    public String description;
    public String pic;
    public String qualityLabel;
    public boolean isPraised;
    public long praiseCount;
    public String adsk;
    public String spoor;
    public AuthorInfo author;
}

/*
 * A serializable holder of public fields for one result: titles, content media, sharing and
 * recommended user details, an item's price range, and a redirect URL with a flag for automatic
 * redirect. Both nested types are also Serializable, so the whole object can be serialized.
 */
package com.jalnelix.android.wdb.main.ui.model;

import java.io.Serializable;

public class CommandResultBean implements Serializable{

    public boolean autoRedirect;
    public String bizType;
    public String buttonContent;
    public String contentCover;
    public String contentImg;
    public String contentName;
    public String contentTitle;
    public String contentType;
    public ItemInfo itemInfo;
    public String mainTitle;
    public UserInfo recUserInfo;
    public String redirectUrl;
    public String shareUserImg;
    public String shareUserNickname;
    public String showImg;
    public String subTitle;


    /**
     * Prices are kept as unparsed strings.
     */
    public static class ItemInfo implements Serializable{

        public String maxPrice;
        public String minPrice;
        public String price;

    }

    public static class UserInfo implements Serializable{

        public String headImage;
        public String userName;

    }
}

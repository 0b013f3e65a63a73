package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

/**
 * Something shared into a group as a card: msgType picks the card (102 goods, 103 feed, 104
 * shop, 105 group, 106 person, others a common card); its fields become the card's detail.
 */
public class ShareBean implements Serializable {
    private int msgType;
    private String title;
    private String subTitle;
    private String image;
    private String bgImage;
    private String jumpUrl;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}

package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * A street of the "streets you may like" card: its tag picture and title, how many shops it
 * shows, its state (4 is a hot street) and the page it opens.
 */
public class HomeStreetDo implements Serializable {
    private String tagPic;
    private String tagTitle;
    private int showShopCount;
    private int status;
    private String targetUrl;

    public String getTagPic() {
        return tagPic;
    }

    public void setTagPic(String tagPic) {
        this.tagPic = tagPic;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public int getShowShopCount() {
        return showShopCount;
    }

    public void setShowShopCount(int showShopCount) {
        this.showShopCount = showShopCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}

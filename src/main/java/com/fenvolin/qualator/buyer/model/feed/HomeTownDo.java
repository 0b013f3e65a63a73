package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * A town of the town cards: its picture and title, how many streets and new shops it has, and
 * the page it opens; the town card also shows its head picture and description. index is its place in the card, set by the view.
 */
public class HomeTownDo implements Serializable {
    public int index;
    private String cityPic;
    private String cityTitle;
    private int feedsCount;
    private int newShopCount;
    private String targetUrl;
    private String cityHeadFigure;
    private String cityDesc;

    public String getCityPic() {
        return cityPic;
    }

    public void setCityPic(String cityPic) {
        this.cityPic = cityPic;
    }

    public String getCityTitle() {
        return cityTitle;
    }

    public void setCityTitle(String cityTitle) {
        this.cityTitle = cityTitle;
    }

    public int getFeedsCount() {
        return feedsCount;
    }

    public void setFeedsCount(int feedsCount) {
        this.feedsCount = feedsCount;
    }

    public int getNewShopCount() {
        return newShopCount;
    }

    public void setNewShopCount(int newShopCount) {
        this.newShopCount = newShopCount;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getCityHeadFigure() {
        return cityHeadFigure;
    }

    public void setCityHeadFigure(String cityHeadFigure) {
        this.cityHeadFigure = cityHeadFigure;
    }

    public String getCityDesc() {
        return cityDesc;
    }

    public void setCityDesc(String cityDesc) {
        this.cityDesc = cityDesc;
    }
}

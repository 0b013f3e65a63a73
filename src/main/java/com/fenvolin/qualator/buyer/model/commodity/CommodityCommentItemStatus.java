package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;

/**
 * The counts of a goods' comments by kind: all, good, medium, bad, with pictures and added later.
 */
public class CommodityCommentItemStatus implements Serializable {
    public int total;
    private int good;
    private int medium;
    private int bad;
    private int img;
    private int append;

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public int getMedium() {
        return medium;
    }

    public void setMedium(int medium) {
        this.medium = medium;
    }

    public int getBad() {
        return bad;
    }

    public void setBad(int bad) {
        this.bad = bad;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getAppend() {
        return append;
    }

    public void setAppend(int append) {
        this.append = append;
    }
}

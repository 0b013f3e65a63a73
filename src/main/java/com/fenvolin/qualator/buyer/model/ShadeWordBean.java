package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * The shaded keyword a search box shows before the user types: its words, its kind and the page a
 * tap on it opens.
 */
public class ShadeWordBean implements Serializable {
    private String shadeWords;
    private int type;
    private String redirectUrl;

    public String getShadeWords() {
        return shadeWords;
    }

    public void setShadeWords(String shadeWords) {
        this.shadeWords = shadeWords;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}

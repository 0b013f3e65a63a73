package com.jalnelix.android.lib.wdaccount.core.model;

import java.io.Serializable;

/**
 * One agreement shown on the login pages: its title and the page that holds it.
 */
public class ACAgreement implements Serializable {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

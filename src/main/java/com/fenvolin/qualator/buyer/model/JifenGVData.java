package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

/**
 * One activity of the points (jifen) page: the link it opens and the title it is reported
 * under.
 */
public class JifenGVData implements Serializable {
    private String url;
    private String utTitle;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUtTitle() {
        return utTitle;
    }

    public void setUtTitle(String utTitle) {
        this.utTitle = utTitle;
    }
}

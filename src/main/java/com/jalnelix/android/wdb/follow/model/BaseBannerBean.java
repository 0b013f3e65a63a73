package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * One banner: the picture shown and the page a tap opens.
 */
public class BaseBannerBean implements Serializable {
    public String renderImage;
    public String redirectUrl;

    public String getRenderImage() {
        return renderImage;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}

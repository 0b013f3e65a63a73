/*
 * Serializable list of banner entries, each holding a redirect URL and an image to render.
 */
package com.fenvolin.qualator.buyer.model.user;

import java.io.Serializable;
import java.util.List;

/**
 * des:个人中心顶部banner bean
 */
public class MyInfoBanner implements Serializable {
    public List<BannerInfo> data;

    public static class BannerInfo implements Serializable {
        public String redirectUrl;
        public String renderImage;
    }
}

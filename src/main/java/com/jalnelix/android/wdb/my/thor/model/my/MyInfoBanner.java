package com.jalnelix.android.wdb.my.thor.model.my;

import java.io.Serializable;
import java.util.List;

/**
 * The banners of the My page header; only the first one shows.
 */
public class MyInfoBanner implements Serializable {
    public List<BannerInfo> data;

    public static class BannerInfo implements Serializable {
        public String renderImage;
        public String redirectUrl;
    }
}

/*
 * Serializable banner record of five public string fields, with a toString listing all of them for
 * logging.
 */
package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

public class Banner implements Serializable{

    public String currentTime;
    public String bannerUrl;
    public String bannerTitle;
    public String themeDataId;
    public String bannerImg;

    @Override public String toString() {
        return "Banner{"
                + "currentTime='"
                + currentTime
                + '\''
                + ", bannerUrl='"
                + bannerUrl
                + '\''
                + ", bannerTitle='"
                + bannerTitle
                + '\''
                + ", themeDataId="
                + themeDataId
                + ", bannerImg='"
                + bannerImg
                + '\''
                + '}';
    }


}

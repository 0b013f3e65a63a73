/*
 * Serializable pair of strings for a banner's picture and link.
 */
package com.fenvolin.qualator.buyer.model.group;

import java.io.Serializable;

public class MineGroupBannerBean implements Serializable {
    public String bannerPic;
    public String bannerUrl;
}

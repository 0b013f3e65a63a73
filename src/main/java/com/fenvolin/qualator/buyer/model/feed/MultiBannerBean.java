/*
 * Feed entry holding the list of advertisement beans for the home banner.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.AdvertiseBean;

import java.util.List;

/**
 * 首页Banner广告相关的bean
 */
public class MultiBannerBean extends BaseFeedBean{
    public List<AdvertiseBean> data;
}

/*
 * Serializable parameter bean for the publish page, carrying a publish type code, a feed tag and a
 * list of activity beans.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;
import java.util.List;

/**
 * 直购发布页参数传递Bean
 */
public class ReleaseActivityBean implements Serializable {

    /**
     * 普通转发:0;发布页:1;单商品页:2;推荐喜欢 3
     */
    public int pulishType;
    /**
     * 标签
     */
    public String feedTag;
    /**
     * 商品Bean的集合
     */
    public List<BaseActivityBean> activityBeanList;

    public ReleaseActivityBean() {

    }

    /**
     * Stores the caller's list reference as is; the publish type stays 0 until set.
     */
    public ReleaseActivityBean(List<BaseActivityBean> activityBeanList) {
        this.activityBeanList = activityBeanList;
    }

    public int getPulishType() {
        return pulishType;
    }

    public void setPulishType(int PulishType) {
        this.pulishType = PulishType;
    }
}

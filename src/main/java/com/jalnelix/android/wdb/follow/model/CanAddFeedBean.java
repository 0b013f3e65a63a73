package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CanAddFeedBean implements Serializable {

    public boolean canAddVideo = true;
    public boolean canUploadVideo;
    public String realCertifyUrl;
    /**
     * The JSON key "inBlackList" maps to this field despite the different name.
     */
    @JSONField(name = "inBlackList")
    public boolean isBlackFeeder;
    public boolean realCertify = true;  //是否实名认证
    /**
     * Whether the publish page shows the community convention (risk) tips again.
     */
    public boolean showRiskTips;

    /**
     * Restores the same values the field initializers give. realCertifyUrl keeps whatever it held.
     */
    public void resetToDefault() {
        canAddVideo = true;
        canUploadVideo = false;
        isBlackFeeder = false;
        realCertify = true;
        showRiskTips = false;
    }
}

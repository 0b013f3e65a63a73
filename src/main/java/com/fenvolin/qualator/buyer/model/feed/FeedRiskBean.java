/*
 * Texts and links for a risk notice, along with a customer service phone number.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class FeedRiskBean implements Serializable {

    public String customPhone;      //客服电话
    public String customText;       //顶部文案

    public String publishText;      //确定文案
    public String publishUrl;       //确定按钮对应的链接

    public String violationText;    //底部文案
    public String violationUrl;     //底部文案对应链接

    public String getTelPhone(){
        // Prefixes the phone number with the tel: scheme to form a URI; a null phone gives the
        // text tel:null.
        return "tel:" + customPhone;
    }
}

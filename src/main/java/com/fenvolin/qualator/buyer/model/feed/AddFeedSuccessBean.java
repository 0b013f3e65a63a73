/*
 * Three public string fields with no logic; the id is text.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class AddFeedSuccessBean {
    public String feedId;    //吐槽ID
    public String headUrl;  //分享图
    public String html5Url;  //跳转H5页URL
}

/*
 * Image section of a description, holding only the image address in url.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

public class DescriptionImgBean extends BaseDescriptionBean {
    public DescriptionImgBean() {

    }

    public String url;
}

/*
 * Text section of a description, carrying its content in text.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

public class DescriptionTxtBean extends BaseDescriptionBean {

    public DescriptionTxtBean() {

    }

    public String text;
}

/*
 * Video section of a description, with a type code, the video address and a cover image.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

public class DescriptionVideoBean extends BaseDescriptionBean {
    //视频类型
    public int videoType;
    //视频地址
    public String videoUrl;
    //缩略图
    public String faceImg;

    public DescriptionVideoBean() {

    }
}

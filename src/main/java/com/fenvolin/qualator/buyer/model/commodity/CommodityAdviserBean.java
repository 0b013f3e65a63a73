/*
 * Serializable adviser record attached to a product: user id, name, image url, numeric level,
 * description, comment text, comment page url, product id and type. All are public fields with no
 * logic, so fields never set stay null or 0.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;

public class CommodityAdviserBean implements Serializable{


    /**
     * 导购人的userId
     */
    public String counselorUserId;
    /**
     * 导购名字
     */
    public String counselorName;
    /**
     * 导购图片url
     */
    public String counselorImg;
    /**
     * 导购等级
     */
    public int counselorLevel;
    /**
     * 导购等级描述
     */
    public String counselorDesc;
    /**
     * 导购评语
     */
    public String counselorCommnet;
    /**
     * 导购评论h5页面
     */
    public String counselorCommentH5Url;

    /**
     * 对应哪个产品
     */
    public String spuId;

    /**
     * 导购机器人类型
     */
    public String counselorType;
}

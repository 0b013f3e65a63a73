/*
 * Serializable description of a posted video: its id, description, tag, duration, size, thumbnail,
 * address and linked item id, all kept as strings.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.qualator.buyer.request.BaseVapRequest;

import java.io.Serializable;

public class PostVideoRequest extends BaseVapRequest implements Serializable {

    // 视频ID
    public String vid;
    // 描述
    public String description;
    // 标签
    public String tag;
    // 视频时长
    public String duration;
    // 视频大小
    public String size;
    //视频缩略图
    public String thumbnail;
    //视频地址
    public String url;
    //商品id
    public String itemId;
}

package com.jalnelix.android.wdb.goods.bean.description;


/**
 * Video of the description; videoType "3" marks the original video (type 11).
 */
public class DescriptionVideoBean extends BaseDescriptionBean {
    public String videoId;
    public String videoUrl;
    public String faceUrl;
    public String videoType;
}

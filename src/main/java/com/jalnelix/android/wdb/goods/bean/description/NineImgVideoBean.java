package com.jalnelix.android.wdb.goods.bean.description;

import java.io.Serializable;

/**
 * One cell of a nine-picture grid: a picture (type 1) or a video with its cover (type 2).
 */
public class NineImgVideoBean implements Serializable {
    public int type;
    public String picUrl;
    public String videoId;
    public String videoCoverImg;
}

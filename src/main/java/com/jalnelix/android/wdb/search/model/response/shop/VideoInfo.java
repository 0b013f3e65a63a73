package com.jalnelix.android.wdb.search.model.response.shop;

import java.io.Serializable;

/**
 * A video of a shop shown beside its hot goods in the shop results.
 */
public class VideoInfo implements Serializable {
    public String id;
    public String videoId;
    public String imgUrl;
    public String authorId;
    public String adsk;
    public String spoor;
}

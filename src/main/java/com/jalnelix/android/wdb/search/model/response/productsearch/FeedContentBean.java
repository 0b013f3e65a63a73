/*
 * Content of one feed entry: text, images, video and link fields, with feedType telling which of
 * the constant kinds it is.
 */
package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

public class FeedContentBean implements Serializable {
  /**
   * Values for feedType. A field that is never set is 0, which reads as the picture-and-text kind.
   */
  public static final int PIC_TEXT_TYPE = 0;
  public static final int VIDEO_TYPE = 61;
  public static final int GET_TYPE = 101;

  public int feedType;
  public String feedId;
  public String vid;
  public String feedContent;
  public String pic;
  public String gifUrl;
  public String videoUrl;
  public long viewCount;
  public List<ImageDo> feedImg;
  public boolean isLike;
  public int likeCount;
  public BuyerTipsBean buyerExper;
  public String skipUrl;
  public String jumpUrl;
  public String redirectUrl;
  public String thumbnail;
  public String shareH5Url;

  public static class ImageDo implements Serializable{
    public String url;
  }
}

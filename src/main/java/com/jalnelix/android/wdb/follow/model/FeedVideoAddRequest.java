package com.jalnelix.android.wdb.follow.model;

import android.text.TextUtils;

import java.io.Serializable;

public class FeedVideoAddRequest implements Serializable {

  /**
   * 视频封面图地址
   */
  public String cover_url;
  /**
   * 视频时长
   */
  public String duration;
  /**
   * 视频范围
   */
  public String scope;
  /**
   * 视频大小
   */
  public String size;
  /**
   * 视频id
   */
  public String vid;

  public String gifUrl;

  /**
   * Reports only whether each field is empty, as true or false, never the field values themselves.
   */
  @Override
  public String toString() {
    String s = "";
    s += "cover_url:" + TextUtils.isEmpty(cover_url) + "\n";
    s += "duration:" + TextUtils.isEmpty(duration) + "\n";
    s += "scope:" + TextUtils.isEmpty(scope) + "\n";
    s += "size:" + TextUtils.isEmpty(size) + "\n";
    s += "vid:" + TextUtils.isEmpty(vid) + "\n";
    s += "gifUrl:" + TextUtils.isEmpty(gifUrl) + "\n";
    return s;
  }
}

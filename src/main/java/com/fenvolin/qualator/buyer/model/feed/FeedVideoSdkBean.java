/*
 * Serializable video metadata; duration, size and scope are all kept as strings.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import java.io.Serializable;

public class FeedVideoSdkBean implements Serializable {
    public String uid;
    public String vid;         //视频id，唯一标识
    public String duration;    //视频播放时长（单位：秒），方便显示时长使用
    public String size;        //视频大小（单位：MByte）
    public String scope;       //权限，0：仅自己可见  >=1 为公开
    public String cover_url;   //视频封面地址
    public String first_frame; //视频首帧地址

    public String getFirstFrame() {
        if (TextUtils.isEmpty(this.first_frame)) {
            return null;
        } else if (!this.first_frame.startsWith("file://")) {
            this.first_frame = "file://" + this.first_frame;
        }
        return this.first_frame;
    }
}

/*
 * Serializable data holder with public fields and no logic, carrying a generated video's paths,
 * cover image, duration and dimensions between callers.
 */
package com.jalnelix.android.lib.media.ugckit.video.bean;

import java.io.Serializable;

/**
 * 封面图片、视频及时长信息实体类
 */
public class MediaGenerateResult implements Serializable {
    public String videoFilePath;     //生成的视频路径
    public String originalVideoFilePath;  //原生成视频
    public String thumbnailImagePath;//生成的封面图路径
    public long thumbnailImageTime;  //生成图片的帧的时刻
    /**
     * Duration is kept as text, not a number.
     */
    public String duration;          //视频的时长
    public int videoWidth;           //视频的宽度
    public int videoHeight;          //视频的高度
    /**
     * Defaults to false until a caller sets it.
     */
    public boolean isLocalCover;
}

package com.jalnelix.android.lib.media.upload.bean;

/**
 * A plain holder; every field is a String, including duration and size.
 */
public class UploadVideoBean {
    public String duration;//视频时长
    public String size; //视频大小
    public String videoFilePath;//视频文件地址
    public String vid;//视频id
    public String gifUrl;//视频gif图
    /**
     * 可见范围选择
     */
    public String scope;
    /**
     * 视频的封面图
     */
    public String cover_url;
}

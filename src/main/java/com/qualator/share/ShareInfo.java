package com.qualator.share;

import android.graphics.Bitmap;

/**
 * 一次分享的内容，由分享页交给 ShareHandler。
 */
public class ShareInfo {
    /** 打点：来源、附加信息、请求 id */
    public String reportType;
    public String reportMore;
    public String requestId;

    public String title;
    public String content;
    public String jumpUrl;
    public String imageUrl;
    public Bitmap bitmap;
    public Bitmap thumbnail;
    public String imagePath;

    /** 小程序路径、原始 id、是否带 shareTicket */
    public String miniProgram;
    public String miniProgramId;
    public boolean miniProgramTicket;

    @Override
    public String toString() {
        return "ShareInfo{reportType=" + reportType + ", reportMore=" + reportMore + ", requestId=" + requestId
                + ", title=" + title + ", content=" + content + ", jumpUrl=" + jumpUrl + ", imageUrl=" + imageUrl
                + ", imagePath=" + imagePath + ", miniProgram=" + miniProgram + ", miniProgramId=" + miniProgramId
                + ", miniProgramTicket=" + miniProgramTicket + "}";
    }
}

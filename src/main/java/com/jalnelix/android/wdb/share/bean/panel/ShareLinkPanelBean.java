package com.jalnelix.android.wdb.share.bean.panel;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 链接分享面板 (panelType 1)。
 */
public class ShareLinkPanelBean extends SharePanelBean {

    public LinkPanel content;

    public static class LinkPanel implements Serializable {
        public String title;
        public String content;
        public String url;
        /** 原始链接，复制链接时优先于 url */
        public String originalUrl;
        public String imageUrl;
        public String videoUrl;
        /** 以 '_' 分隔的渠道 id */
        public String scene;
        /** 不弹面板直接分享的渠道 */
        public String directScene;
        /** 小程序路径和原始 id */
        public String path;
        public String userName;
        public int miniProgramType;
        /** 缩略图，只在内存中传递 */
        @JSONField(serialize = false, deserialize = false)
        public transient Bitmap image;
    }
}

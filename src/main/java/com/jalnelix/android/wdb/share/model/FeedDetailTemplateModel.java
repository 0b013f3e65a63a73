package com.jalnelix.android.wdb.share.model;

import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;

/**
 * 动态详情海报 (postType 6)。
 */
public class FeedDetailTemplateModel extends SharePosterBean {

    public FeedDetailTemplateBean content;

    public static class FeedDetailTemplateBean implements Serializable {
        public String headerUrl;
        public String nickName;
        public String tagName;
        public String descStr;
        public String bigImageUrl;
        public String contentStr;
        /** 1 图片动态，2 视频动态 */
        public int type;
    }
}

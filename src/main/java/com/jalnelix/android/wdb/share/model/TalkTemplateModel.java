package com.jalnelix.android.wdb.share.model;

import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;

/**
 * 话题小组海报 (postType 9)。
 */
public class TalkTemplateModel extends SharePosterBean {

    public TemplateOneBean content;

    public static class TemplateOneBean implements Serializable {
        public String groupImgUrl;
        public String userLogo;
        public String userName;
        public String userDescription;
    }
}

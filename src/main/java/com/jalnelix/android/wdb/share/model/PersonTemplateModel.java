package com.jalnelix.android.wdb.share.model;

import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;

/**
 * 个人主页海报 (postType 8)。
 */
public class PersonTemplateModel extends SharePosterBean {

    public TemplateOneBean content;

    public static class TemplateOneBean implements Serializable {
        public String userBgImgUrl;
        public String userLogo;
        public String userName;
        public String creatorTalent;
        public String userNote;
        public int userFansCount;
    }
}

package com.jalnelix.android.wdb.share.model;

import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子海报 (postType 7)。
 */
public class CircleTemplateModel extends SharePosterBean {

    public CircleTemplateBean content;

    public static class CircleTemplateBean implements Serializable {
        public String bgImg;
        public String logo;
        public String circleName;
        public String desc;
        /** 已格式化的数字文字 */
        public String articleNum;
        public String memberNum;
        public int topicNum;
        /** 最多显示 4 个 */
        public List<String> tags;
    }
}

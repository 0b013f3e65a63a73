package com.jalnelix.android.wdb.share.bean.poster;

import java.io.Serializable;

/**
 * 默认海报 (postType 0)：一张图。
 */
public class SharePosterDefault extends SharePosterBean {

    public DefaultBean content;

    public static class DefaultBean implements Serializable {
        public String img;
        /** 1 时保存原图 */
        public int downloadOriginImage;
    }
}

/*
 * Poster data whose content carries an image url plus an in-memory Bitmap that exists only while
 * the app runs.
 */
package com.jalnelix.android.wdb.share.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;

public class ShotTemplateModel extends SharePosterBean {

    public ShotTemplateModelBean content;

    public static class ShotTemplateModelBean implements Serializable {
        public String url;
        /**
         * Excluded from fastjson output and, by transient, from Java serialization, so after
         * either round trip only url survives and shotBitmap is null.
         */
        @JSONField(serialize = false)
        public transient Bitmap shotBitmap;
    }
}

package com.jalnelix.android.wdb.business.tool;

import android.graphics.Bitmap;

/**
 * What a publish page shares of the post it published: who shares it, its text and picture, its
 * page, and the report fields (source, feed id, extra).
 */
public class ShareHelper {

    public static class ShareParams {
        public String title;
        public String nickName;
        public String content;
        public String imageUrl;
        public Bitmap bitmap;
        public String url;
        public String linkUrl;
        public String source;
        public String feedId;
        public String extra;
    }
}

/*
 * Response carrying one shared-link entry with cover image, URL, title and description.
 */
package com.jalnelix.live.pull.bean.result;

import java.io.Serializable;

/**
 * 直播列表-外链
 */
public class SharedLinkBean extends BaseLiveBean {

    /**
     * Created eagerly so callers can read link fields without a null check unless it is replaced
     * with null.
     */
    public SharedLinkData data = new SharedLinkData();

    @Override
    public String toString() {
        // Delegates to SharedLinkData.toString, so the nested fields appear in the same line.
        return "SharedLinkBean{" +
                "data=" + data +
                '}';
    }

    /**
     * Serializable so it can go through Java serialization; all four fields are plain Strings left
     * null until set.
     */
    public static final class SharedLinkData implements Serializable {
        public String coverUrl; // 缩略图
        public String url; // 链接
        public String title; // 标题
        public String description; // 描述

        @Override
        public String toString() {
            return "SharedLinkData{" +
                    "coverUrl='" + coverUrl + '\'' +
                    ", url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}

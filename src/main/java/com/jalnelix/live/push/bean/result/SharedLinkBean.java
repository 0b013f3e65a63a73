/*
 * Result holding the share card for a stream: cover, link, title and description. data starts as
 * an empty object, so each field reads null until it is filled in.
 */
package com.jalnelix.live.push.bean.result;

import java.io.Serializable;

/**
 * 获取推流分享信息
 */
public class SharedLinkBean extends BaseLiveBean {


    public SharedLinkData data = new SharedLinkData();

    public static final class SharedLinkData implements Serializable {
        public String coverUrl;
        public String url;
        public String title;
        public String description;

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


    /**
     * Output includes the nested data through its own toString.
     */
    @Override
    public String toString() {
        return "SharedLinkBean{" +
                "data=" + data +
                '}';
    }
}

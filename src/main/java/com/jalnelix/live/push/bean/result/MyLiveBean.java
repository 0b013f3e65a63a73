/*
 * Result holding the current user's list of lives; data starts as an empty list, and each entry
 * stores its times as long values and its status as an int, both 0 when absent.
 */
package com.jalnelix.live.push.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的直播列表
 */
public class MyLiveBean extends BaseLiveBean {


    public List<MyLiveData> data = new ArrayList<>();

    public static final class MyLiveData implements Serializable{
        public long beginTime;
        public int id;
        public String title;
        public String coverUrl;
        public String description;
        public long endTime;
        public String url;
        public int status;
        public String playbackUrl;


        @Override
        public String toString() {
            // Prints every field of the entry except playbackUrl.
            return "MyLiveData{" +
                    "beginTime=" + beginTime +
                    ", id=" + id +
                    ", title='" + title + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", description='" + description + '\'' +
                    ", endTime=" + endTime +
                    ", url='" + url + '\'' +
                    ", status=" + status +
                    '}';
        }



    }




    @Override
    public String toString() {
        // Prints the fields inherited from BaseLiveBean (time, error code and message, success
        // flag, total count), but not the data list itself.
        return "MyLiveBean{" +
                "currentTime=" + currentTime +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", success=" + success +
                ", totalCount=" + totalCount +
                '}';
    }
}

/*
 * Result describing one live room; data starts as an empty LiveInfoData whose items list is also
 * pre-filled, so both levels stay non-null until replaced.
 */
package com.jalnelix.live.push.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取直播间信息
 */
public class LiveInfoBean extends BaseLiveBean {


    public LiveInfoData data = new LiveInfoData();

    public static final class LiveInfoData implements Serializable {
        public int accessNum;
        public String anchorId;
        public String anchorName;
        public String anchorPic;
        /**
         * Begin and end times are Strings here, unlike the long times in MyLiveBean.
         */
        public String beginTime;
        public String coverUrl;
        public String description;
        public String endTime;
        /**
         * Counts are primitive ints, so they read 0 when the server leaves them out.
         */
        public int favourNum;
        public int id;
        /**
         * items holds the parsed goods entries as a list, while itemIds keeps ids as a single
         * String; the two are stored separately and nothing here keeps them in step.
         */
        public List<GoodsBean.GoodsData> items = new ArrayList<>();
        public String itemIds;
        public String playbackUrl;
        public int status;
        public String title;
        public String url;

        @Override
        public String toString() {
            // Prints every field, but in a different order from the declarations, with id and
            // title near the front.
            return "LiveInfoData{" +
                    "accessNum=" + accessNum +
                    ", id=" + id +
                    ", anchorId='" + anchorId + '\'' +
                    ", anchorName='" + anchorName + '\'' +
                    ", anchorPic='" + anchorPic + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", items=" + items +
                    ", url='" + url + '\'' +
                    ", playbackUrl='" + playbackUrl + '\'' +
                    ", beginTime='" + beginTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", status=" + status +
                    ", favourNum=" + favourNum +
                    ", itemIds='" + itemIds + '\'' +
                    '}';
        }
    }
}

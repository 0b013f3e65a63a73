/*
 * Response holding a single LiveInfoData describing one live session: anchor details, title,
 * description, cover, status, live and playback URLs, start and end times as Strings, goods, like
 * count and rank. LiveMainDataBean reuses LiveInfoData for both its playing and playback lists.
 */
package com.jalnelix.live.pull.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表-直播信息
 */
public class LiveInfoBean extends BaseLiveBean {
    /**
     * A single object, not a list, created eagerly so callers can read data fields without a null
     * check unless it is overwritten with null.
     */
    public LiveInfoData data = new LiveInfoData();

    public static final class LiveInfoData implements Serializable {
        public int accessNum;
        public int id;
        public String anchorId;
        public String anchorName;
        public String anchorPic;
        public String title;
        public String description;
        public String coverUrl;
        /**
         * Plain int; the shown code gives no meaning to particular values.
         */
        public int status;
        public String url;
        public String playbackUrl;
        /**
         * String here, whereas LiveForecastData stores the same times as long.
         */
        public String beginTime;
        public String endTime;
        /**
         * Starts empty; goods entries reuse GoodsBean.GoodsData.
         */
        public List<GoodsBean.GoodsData> items = new ArrayList<>();
        public int favourNum;
        public String itemIds;
        public int rank; // 当前排名

        @Override
        public String toString() {
            // rank is not included in this output.
            return "LiveInfoData{" +
                    "accessNum=" + accessNum +
                    ", id=" + id +
                    ", anchorId='" + anchorId + '\'' +
                    ", anchorName='" + anchorName + '\'' +
                    ", anchorPic='" + anchorPic + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", status=" + status +
                    ", url='" + url + '\'' +
                    ", playbackUrl='" + playbackUrl + '\'' +
                    ", beginTime='" + beginTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", items=" + items +
                    ", favourNum=" + favourNum +
                    ", itemIds='" + itemIds + '\'' +
                    '}';
        }
    }
}

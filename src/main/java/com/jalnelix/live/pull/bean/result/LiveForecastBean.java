/*
 * Response for the forecast list: a list of LiveForecastData entries, each describing one live
 * session with anchor, title, cover, status, URLs, start and end times, goods and counters. It
 * mirrors LiveInfoData and RecommendData field for field, except that beginTime and endTime here
 * are long rather than String, so values cannot be copied between these types without conversion.
 * LiveMainDataBean reuses LiveForecastData for its forecast section.
 */
package com.jalnelix.live.pull.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表-预告
 */
public class LiveForecastBean extends BaseLiveBean {
    /**
     * Initialised empty, so an absent list in the response still gives zero entries instead of
     * null.
     */
    public List<LiveForecastData> data = new ArrayList<>();

    public static final class LiveForecastData implements Serializable {
        public int accessNum; // 访问数
        public int id; // 直播ID
        public String anchorId; // 主播ID
        public String anchorName; // 主播名称
        public String anchorPic; // 主播头像
        public String title; // 直播标题
        public String description; // 直播描述
        public String coverUrl; // 封面图
        public int status; // 状态
        public String url;
        public String playbackUrl; // 回放地址
        /**
         * Numeric here, unlike the String begin and end times in LiveInfoData and RecommendData.
         */
        public long beginTime; // 开始时间
        public long endTime; // 结束时间
        /**
         * Full goods objects for this session; itemIds below carries the goods IDs as one String.
         */
        public List<GoodsBean.GoodsData> items = new ArrayList<>();
        public int favourNum; // 点赞数
        public String itemIds; // 商品ID
        public int rank; // 当前排名

        @Override
        public String toString() {
            // The output is labelled LiveInfoData rather than LiveForecastData, the long times are
            // wrapped in quotes, and rank is not printed, so logs do not show it.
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

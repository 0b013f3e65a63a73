/*
 * Response for the combined main page: one LiveMainData grouping banners, forecast entries,
 * playing sessions, playback sessions and one recruit entry. The forecast list reuses
 * LiveForecastData while playing and playback both reuse LiveInfoData, so the two kinds of session
 * share a type and differ only by the list they sit in.
 */
package com.jalnelix.live.pull.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表-直播间总列表
 */

public class LiveMainDataBean extends BaseLiveBean {

    /**
     * Created eagerly, and every list and the recruit object inside it are too, so a partly filled
     * response still yields empty sections instead of nulls.
     */
    public LiveMainData data = new LiveMainData();

    public static final class LiveMainData implements Serializable {
        public List<BannerData> banner = new ArrayList<>();
        public List<LiveForecastBean.LiveForecastData> forecast = new ArrayList<>();
        /**
         * Same element type as playback; only the list distinguishes live sessions from replays.
         */
        public List<LiveInfoBean.LiveInfoData> playing = new ArrayList<>();
        public List<LiveInfoBean.LiveInfoData> playback = new ArrayList<>();
        /**
         * A single object, not a list; the field is named enroll while its type is RecruitData.
         */
        public RecruitData enroll = new RecruitData();

        /**
         * Same three fields as RecruitData, but a separate type.
         */
        public static final class BannerData implements Serializable {
            public String pic; // 图片
            public String title; // 标题
            public String url; // 跳转地址

            @Override
            public String toString() {
                return "BannerData{" +
                        "pic='" + pic + '\'' +
                        ", title='" + title + '\'' +
                        ", url='" + url + '\'' +
                        '}';
            }
        }

        public static final class RecruitData implements Serializable {
            public String pic; // 图片
            public String title; // 标题
            public String url; // 跳转地址

            @Override
            public String toString() {
                // The printed label differs from the class name, so search logs for that label.
                return "EnroolData{" +
                        "pic='" + pic + '\'' +
                        ", title='" + title + '\'' +
                        ", url='" + url + '\'' +
                        '}';
            }
        }
    }
}

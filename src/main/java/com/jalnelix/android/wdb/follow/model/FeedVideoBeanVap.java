package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedVideoBeanVap extends BaseFollowCardFeedBean<FeedVideoBeanVap.VideoContent> {


    public static class VideoContent extends BaseFeedContent {
        public String url;
        @JSONField(name = "vid")
        public String videoId;
        @JSONField(name = "status")
        public int riskState = 3;
        public String duration;
        public String size;
        public String thumbnail;
        public java.util.List<FollowCommodityBean> itemInfoList;

        /** The video is on the app's own video service (it has a video id), not an outside link. */
        public boolean isWdVieoUrl() {
            return !TextUtils.isEmpty(videoId);
        }

        /**
         * 是h5播放链接返回 true
         */
        public boolean isH5Url() {
            // True when url is empty or has none of the listed video extensions; a.mp4 gives
            // false.
            return TextUtils.isEmpty(url) ? true : TextUtils.isEmpty(getFileFormat(url));
        }

        private static String getFileFormat(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return "";
            }
            String fileFormat = "";
            try {
                String end = "avi|mpeg|3gp|mp4";
                // Matches the extension anywhere in the string, not only at the end.
                Pattern pat = Pattern.compile("[\\.](" + end + ")");// 正则判断
                Matcher mc = pat.matcher(fileName);// 条件匹配
                // Keeps the last match; x.avi.mp4 yields .mp4.
                while (mc.find()) {
                    fileFormat = mc.group();// 截取文件名后缀名
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileFormat;
        }

        public boolean isInAuditing() {
            return riskState == 3;
        }

        public boolean isAuditFail() {
            return riskState == 5;
        }

        /**
         * 是否可以播放
         */
        public boolean canPlayVideo() {
            // Statuses 3 and 5 block playback; every other value allows it.
            return !isInAuditing() && !isAuditFail();
        }
    }
}

package com.jalnelix.android.wdb.share;

import java.io.Serializable;

/**
 * 分享给站内好友的内容，经 Intent 传给 IM 的分享页，所以字段都可序列化。
 */
public class JalneLixShare implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String picUrl;
    public final FixTag tag;
    public final String content;
    public final String jumpUrl;

    private JalneLixShare(Builder builder) {
        this.picUrl = builder.picUrl;
        this.tag = builder.tag;
        this.content = builder.content;
        this.jumpUrl = builder.jumpUrl;
    }

    /** 卡片上的标签("商品"、"店铺"等)和副标题 */
    public static class FixTag implements Serializable {

        private static final long serialVersionUID = 1L;

        public String tag;
        public String subContent;

        public FixTag(String tag, String subContent) {
            this.tag = tag;
            this.subContent = subContent;
        }

        public static FixTag getShopTag() {
            return new FixTag("店铺", "进来逛逛这家店吧！");
        }

        public static FixTag getProductTag(String title) {
            return new FixTag("商品", title);
        }

        public static FixTag getShareTag(String tag, String subContent) {
            return new FixTag(tag, subContent);
        }
    }

    public static final class Builder {
        private String picUrl;
        private FixTag tag;
        private String content;
        private String jumpUrl;

        public Builder setPicUrl(String picUrl) {
            this.picUrl = picUrl;
            return this;
        }

        public Builder setTag(FixTag tag) {
            this.tag = tag;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
            return this;
        }

        public JalneLixShare build() {
            return new JalneLixShare(this);
        }
    }
}

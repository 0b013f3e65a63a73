/*
 * Carries one share payload, serialized whole when it is passed between screens. The picture URL,
 * tag, text, jump link and circle flag are set once through Builder2 and are final. The recipient
 * uid, name and avatar are not touched by the builder and stay writable after construction, so one
 * instance can be built first and have its recipient filled in later.
 */
package com.jalnelix.android.lib.share.nav;

import java.io.Serializable;

/**
 * 分享的bean
 *
 */
public class JalneLixShare implements Serializable {

    private static final long serialVersionUID = -2986182530994871694L;

    /**
     * 送达人uid
     */
    public long toUid;

    /**
     * 送达人昵称
     */
    public String toName;

    /**
     * 送达人头像
     */
    public String toAvatar;

    /**
     * 分享的内容的图片Url
     */
    public final String picUrl;

    /**
     * 标签
     */
    public final FixTag tag;

    /**
     * 分享内容的文字
     */
    public final String content;

    /**
     * 跳转的link
     */
    public final String jumpUrl;

    public final boolean imageCircle;

    /**
     * Copies the five builder values; the recipient fields keep their defaults of 0 and null until
     * assigned.
     */
    private JalneLixShare(Builder2 builder) {
        this.picUrl = builder.picUrl;
        this.tag = builder.tag;
        this.content = builder.content;
        this.jumpUrl = builder.jumpUrl;
        this.imageCircle = builder.imageCircle;
    }

    /**
     * Travels inside JalneLixShare through Intent extras, so it must stay Serializable along with
     * every field it holds.
     */
    public static class FixTag implements Serializable {

        private static final long serialVersionUID = -7196315261800401324L;

        public String tag;

        public String subContent;

        public FixTag(String tag, String subContent) {
            this.tag = tag;
            this.subContent = subContent;
        }

        public static FixTag getShopTag() {
            return new FixTag("店铺", "进来逛逛这家店吧！");
        }

        public static FixTag getGroupTag() {
            return new FixTag("分享加入小组", "邀请你加入");
        }

        /**
         * The product title becomes the tag's subContent, where the shop and group tags use fixed
         * Chinese text.
         */
        public static FixTag getProductTag(String title) {
            return new FixTag("商品", title);
        }

    }

    /**
     * Each setter returns the builder so calls can be chained. Fields left unset stay null or
     * false, because build copies whatever was set without any checks.
     */
    public static final class Builder2 {
        public String picUrl;
        public FixTag tag;
        public String content;
        public String jumpUrl;
        public boolean imageCircle;

        public Builder2 setImageCircle(boolean circle) {
            this.imageCircle = circle;
            return this;
        }

        public Builder2 setPicUrl(String picUrl) {
            this.picUrl = picUrl;
            return this;
        }

        public Builder2 setTag(FixTag tag) {
            this.tag = tag;
            return this;
        }

        public Builder2 setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder2 setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
            return this;
        }

        public JalneLixShare build() {
            return new JalneLixShare(this);
        }

    }

}

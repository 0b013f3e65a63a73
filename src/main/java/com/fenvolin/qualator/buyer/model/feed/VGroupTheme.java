/*
 * Group-buy theme with times, price, picture, guide text, title and link. It counts as empty when
 * every listed field is unset; equality rests on four text fields plus id, and the hash is taken
 * from id.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;

public class VGroupTheme {
    /**
     * 创建者
     */
    public String creator;
    /**
     * 团购结束时间
     */
    public long endTime;
    /**
     * 团购创建时间
     */
    public long gmtCreate;
    /**
     * 团购修改时间
     */
    public long gmtModified;
    /**
     * 团购条目价格
     */
    public long groupItemPrice;
    /**
     * 团购条目照片
     */
    public String groupItemPic;
    /**
     * Id
     */
    public long id;
    /**
     * 团购计划id
     */
    public long scheduleId;
    /**
     * 团购sort
     */
    public int sort;
    /**
     * 团购状态
     */
    public int status;
    /**
     * 团购开始时间
     */
    public long startTime;

    /**
     * 团购引导语
     */
    public String groupoGuideStrip;


    /**
     * 团购标题
     */
    public String grouponTitle;

    /**
     * 团购 open url
     */
    public String groupoUrl;

    public boolean isEmpty() {
        // Strings must be null, not just empty, and numbers must be zero; sort is not checked, so
        // a theme with only sort set still counts as empty.
        if (creator == null && 0 == endTime && 0 == gmtCreate && 0 == gmtModified && 0 == groupItemPrice && 0 == id && groupItemPic == null && groupoGuideStrip == null && grouponTitle == null && grouponTitle == null && groupoUrl == null && 0 == scheduleId && 0 == startTime && 0 == status) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == null || o == null || !(o instanceof VGroupTheme)) {
            return false;
        }

        VGroupTheme other = (VGroupTheme) o;

        // TextUtils.equals treats two nulls as equal; times, price, creator, status and schedule
        // id are ignored.
        return TextUtils.equals(this.groupoGuideStrip, other.groupoGuideStrip)
                && TextUtils.equals(this.groupItemPic, other.groupItemPic)
                && TextUtils.equals(this.grouponTitle, other.grouponTitle)
                && TextUtils.equals(this.groupoUrl, other.groupoUrl)
                && this.id == other.id;
    }

    @Override
    public int hashCode() {
        // Hashes id only, which stays consistent with equals because equal themes share id.
        return HashCodeUtil.hashCode(Long.valueOf(this.id));
    }
}

/*
 * Seller note schedule entry. isEmpty tells a default-constructed instance apart, and equality
 * rests on four display strings plus id.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;

/**
 * 卖家笔记
 */
public class FeedSellerNoteTheme {
    public String      sellNoteGuideStrip;//推荐语
    public long        scheduleId;//日程id
    public long        gmtCreate;//创建时间
    public long        startTime;//开始时间
    public String      creator;//创建人
    public long        endTime;//结束时间
    public String      sellNoteTitle;//标题
    public long        id;//日程id
    public int         status;//状态
    public int         sort;//排序
    public String      sellNoteUrl;//跳转链接
    public String      sellNotePic;//封面图片
    public long        gmtModified;//最后修改时间


    public boolean isEmpty() {
        // True only when every field still holds its default, meaning null strings and zero
        // numbers; any single set field makes the entry non-empty.
        return creator == null && 0 == endTime && 0 == gmtCreate && 0 == gmtModified && 0 == id
                && 0 == scheduleId && sellNoteGuideStrip == null && sellNotePic == null
                && sellNoteTitle == null && sellNoteTitle == null && sellNoteUrl == null
                && sort == 0 && 0 == startTime && status == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == null || o == null || !(o instanceof FeedSellerNoteTheme)) {
            return false;
        }
        FeedSellerNoteTheme theme = (FeedSellerNoteTheme) o;
        // Compares the guide text, picture, title, URL and id. scheduleId, the times, creator,
        // status and sort are ignored, so two entries that differ only in those fields are equal.
        return TextUtils.equals(sellNoteGuideStrip, theme.sellNoteGuideStrip)
                && TextUtils.equals(sellNotePic, theme.sellNotePic)
                && TextUtils.equals(sellNoteTitle, theme.sellNoteTitle)
                && TextUtils.equals(sellNoteUrl, theme.sellNoteUrl)
                && id == theme.id;
    }

    @Override
    public int hashCode() {
        // Hashes only id, which equals also compares, so equal objects share a hash.
        return HashCodeUtil.hashCode(id);
    }
}

/*
 * Serializable image record that pairs an original uri with its compressed copy, its uploaded CDN
 * address and its pixel size.
 */
package com.fenvolin.qualator.buyer.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class CompressItem implements Serializable {
    public String uri;//原图
    public String compressUri;//压缩图

    public String cdnUrl;//最新上传cdn
    public int imgWidth;//图片宽
    public int imgHeight;//图片高

    @NonNull public long draftTag;//草稿箱标记，保证唯一性
}

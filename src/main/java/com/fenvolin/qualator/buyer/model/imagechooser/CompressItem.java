/*
 * Serializable image record with a source URI, a compressed URI, a CDN URL, pixel width and
 * height, and a numeric draft tag.
 */
package com.fenvolin.qualator.buyer.model.imagechooser;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class CompressItem implements Serializable{
    public String uri;
    public String compressUri;
    public String cdnUrl;
    public int imgWidth;
    public int imgHeight;
    @NonNull
    public long draftTag;
}

/*
 * Image that adds a description, a list position and a long-image flag to CompressItem. Every
 * constructor ends in the five-argument one, which stamps draftTag with the current time in
 * milliseconds.
 */
package com.fenvolin.qualator.buyer.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ImageItem extends CompressItem implements Serializable {

    public String desc;
    public int position;
    public boolean isLongBitmap;

    public ImageItem(@NonNull String path) {
        this(path, "");
    }

    public ImageItem(@NonNull String path, String cdnUrl) {
        this(path, cdnUrl, 0, 0, 0);
    }

    public ImageItem(@NonNull String path, String cdnUrl, int width, int height, int position) {
        this.uri = path;
        this.cdnUrl = cdnUrl;
        // A zero width or height is skipped and leaves the inherited field, which is also 0 on a
        // new object.
        if (width != 0) {
            this.imgWidth = width;
        }
        if (height != 0) {
            this.imgHeight = height;
        }
        this.position = position;
        this.draftTag = System.currentTimeMillis();
    }

    /**
     * Copies this item's fields into the given item; draftTag is not copied, so the target keeps
     * its own tag.
     */
    public void copy(ImageItem item) {
        item.compressUri = this.compressUri;
        item.uri = this.uri;
        item.desc = this.desc;
        item.cdnUrl = this.cdnUrl;
        item.isLongBitmap = this.isLongBitmap;
        item.imgWidth = this.imgWidth;
        item.imgHeight = this.imgHeight;
        item.position = this.position;
    }
}

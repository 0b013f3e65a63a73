/*
 * Image record that adds a description and a long-bitmap flag to CompressItem. The two shorter
 * constructors chain into the four-argument one, so new ImageItem(u) becomes (u, "", 0, 0).
 */
package com.fenvolin.qualator.buyer.model.imagechooser;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ImageItem extends CompressItem implements Serializable{
    public String desc;
    public boolean isLongBitmap;

    public ImageItem(@NonNull String uri) {
        this(uri, "");
    }

    public ImageItem(@NonNull String uri, String cdnUri) {
        this(uri, cdnUri, 0, 0);
    }

    public ImageItem(@NonNull String uri, String cdnUri, int imgWidth, int imgHeight) {
        super();
        this.uri = uri;
        this.cdnUrl = cdnUri;
        // A zero width or height is skipped, and the field keeps its default value of zero.
        if(imgWidth !=0){
            this.imgWidth = imgWidth;
        }
        if(imgHeight != 0){
            this.imgHeight = imgHeight;
        }
        // Each construction stamps draftTag with the current time in milliseconds.
        this.draftTag = System.currentTimeMillis();
    }
    /**
     * Writes this item's fields into the given item; draftTag is not copied, so the target keeps
     * its own tag.
     */
    public void copy(com.fenvolin.qualator.buyer.model.imagechooser.ImageItem item) {
        item.compressUri = compressUri;
        item.uri = uri;
        item.desc = desc;
        item.cdnUrl = cdnUrl;
        item.isLongBitmap = isLongBitmap;
        item.imgWidth = imgWidth;
        item.imgHeight = imgHeight;
    }
}

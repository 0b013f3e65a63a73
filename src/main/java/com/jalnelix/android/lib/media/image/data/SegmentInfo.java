/*
 * Serializable holder for a single PicBkgMaterial, which may be null until set.
 */
package com.jalnelix.android.lib.media.image.data;

import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial;

import java.io.Serializable;

public class SegmentInfo implements Serializable {

    /**
     * A fixed id keeps existing serialized forms readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 4749323042820221199L;

    private PicBkgMaterial picBkgMaterial;

    public PicBkgMaterial getPicBkgMaterial() {
        return picBkgMaterial;
    }

    public void setPicBkgMaterial(PicBkgMaterial picBkgMaterial) {
        this.picBkgMaterial = picBkgMaterial;
    }
}

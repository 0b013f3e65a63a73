package com.jalnelix.android.lib.media.image.data;

import java.io.Serializable;

/**
 * The measured size of a picture being edited: its decoded width and height, the bounds of the
 * edited file and the EXIF rotation.
 */
public class EditBitmapInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int width;
    public int height;
    public int outWidth;
    public int outHeight;
    public int rotation;
}

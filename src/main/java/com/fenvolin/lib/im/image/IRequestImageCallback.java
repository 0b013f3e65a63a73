package com.fenvolin.lib.im.image;

import android.graphics.Bitmap;

/**
 * 取一张图片的位图
 */
public interface IRequestImageCallback {

    void onSuccess(Bitmap bitmap);

    void onFail();
}

package com.fenvolin.lib.im.image;

/**
 * 图片显示的进度与结果；只关心其中几种的实现覆写对应方法
 */
public interface ImageLoadListener {

    default void onLoadingProgress(int progress) {
    }

    default void onLoadingComplete() {
        onLoadSuccess();
    }

    default void onLoadingFailed() {
        onLoadFailed();
    }

    default void onLoadSuccess() {
    }

    default void onLoadFailed() {
    }
}

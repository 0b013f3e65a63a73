package com.fenvolin.lib.im.ui;

/**
 * 选图页交给预览页的图片路径（路径可能很多，不走 intent）；预览结束时清空
 */
public class PreviewImageHolder {

    private static String[] sImages;

    public static void setImages(String[] images) {
        sImages = images;
    }

    public static String[] getImages() {
        return sImages;
    }

    public static void clear() {
        sImages = null;
    }
}

package com.fenvolin.net.upload;

/**
 * An image uploaded as WebP to the image upload url.
 */
public class WebpImgMediaType extends ImageMediaType {
    @Override
    public String getContentType() {
        return "image/webp";
    }

    @Override
    public String getExtend() {
        return ".webp";
    }
}

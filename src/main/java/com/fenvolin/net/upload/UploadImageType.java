package com.fenvolin.net.upload;

/**
 * The format an image is uploaded as; it picks the media type (upload url, content type, extension).
 */
public enum UploadImageType {
    JPG, WEBP, GIF
}

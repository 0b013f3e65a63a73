package com.fenvolin.net.upload;

/**
 * Fixed defaults that seed the mutable image and audio URLs in UploadConfig.
 */
class UploadConstants {
    public static final String IMAGE_UPLOAD_URL = "https://upload.example/image";
    public static final String AUDIO_UPLOAD_URL = "https://upload.example/audio";
}

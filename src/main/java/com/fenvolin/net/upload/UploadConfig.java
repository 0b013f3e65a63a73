/*
 * Mutable static defaults for the image, GIF and audio upload URLs; GifImgMediaType copies the GIF
 * one when constructed.
 */
package com.fenvolin.net.upload;

import com.qualator.framework.annotation.Export;

@Export
public class UploadConfig {
    public static String IMG_UPLOAD_URL = UploadConstants.IMAGE_UPLOAD_URL;
    public static String IMG_GIF_UPLOAD_URL = "https://media.api.example/upload/v2/direct?scope=wddecorate&fileType=image";
    public static String AUDIO_UPLOAD_URL = UploadConstants.AUDIO_UPLOAD_URL;
}

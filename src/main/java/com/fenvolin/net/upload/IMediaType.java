/*
 * Contract for one kind of media upload: target URL, form key, content type, file extension, and
 * parsing the server's JSON reply into a result.
 */
package com.fenvolin.net.upload;

import org.json.JSONObject;

interface IMediaType {

    interface IMediaResult {
    }

    public String getUploadUrl();

    public void setUploadUrl(String url);

    public String getFormKey();

    public String getContentType();

    public String getExtend();

    public IMediaResult parseUrl(JSONObject result);

    /**
     * Shared instances made once; UploadDataHelper builds new ones for a custom URL instead of
     * changing these.
     */
    static final ImageMediaType IMAGE_MEDIA_TYPE = new ImageMediaType();
    static final ImageMediaType IMAGE_MEDIA_TYPE_WEBP = new WebpImgMediaType();
    static final ImageMediaType IMAGE_MEDIA_TYPE_GIF = new GifImgMediaType();
    static final AudioMediaType AUDIO_MEDIA_TYPE = new AudioMediaType();
}

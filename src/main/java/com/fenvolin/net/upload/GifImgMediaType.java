/*
 * Describes GIF uploads: its own upload URL, "image/gif" type and ".gif" extension, and parsing of
 * the server's JSON "url" into one https address used for both the full-size and small image.
 */
package com.fenvolin.net.upload;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

public class GifImgMediaType extends ImageMediaType {
    /**
     * Copied from UploadConfig when the instance is built, so later config changes do not reach
     * existing instances such as the shared IMAGE_MEDIA_TYPE_GIF.
     */
    private String mUploadUrl = UploadConfig.IMG_GIF_UPLOAD_URL;

    @Override
    public String getUploadUrl() {
        return mUploadUrl;
    }

    @Override
    public void setUploadUrl(String url) {
        mUploadUrl = url;
    }

    @Override
    public String getContentType() {
        return "image/gif";
    }

    @Override
    public String getExtend() {
        return ".gif";
    }

    @Override
    public IMediaResult parseUrl(JSONObject result) {
        if (null == result) {
            return null;
        } else {
            ImageMediaResult mediaResult = new ImageMediaResult();
            String url = result.optString("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                url = uri.buildUpon().scheme("https").build().toString();
            }
            mediaResult.bigUrl = url;
            mediaResult.smallUrl = url;
            return mediaResult;
        }
    }
}

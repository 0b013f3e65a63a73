package com.fenvolin.net.upload;

import org.json.JSONObject;

/**
 * An image uploaded as JPEG to the image upload url; the answer's url is the image's address.
 */
public class ImageMediaType implements IMediaType {
    private String mUploadUrl = UploadConfig.IMG_UPLOAD_URL;

    /**
     * The addresses of an uploaded image: full size and thumbnail.
     */
    public static class ImageMediaResult implements IMediaResult {
        public String bigUrl;
        public String smallUrl;
    }

    @Override
    public String getUploadUrl() {
        return mUploadUrl;
    }

    @Override
    public void setUploadUrl(String url) {
        mUploadUrl = url;
    }

    @Override
    public String getFormKey() {
        return "file";
    }

    @Override
    public String getContentType() {
        return "image/jpeg";
    }

    @Override
    public String getExtend() {
        return ".jpg";
    }

    @Override
    public IMediaResult parseUrl(JSONObject result) {
        if (result == null) {
            return null;
        }
        ImageMediaResult mediaResult = new ImageMediaResult();
        mediaResult.bigUrl = result.optString("url");
        mediaResult.smallUrl = result.optString("thumbUrl", mediaResult.bigUrl);
        return mediaResult;
    }
}

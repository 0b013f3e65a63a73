package com.fenvolin.net.upload;

import org.json.JSONObject;

/**
 * An audio file uploaded to the audio upload url; the answer's url is the audio's address.
 */
public class AudioMediaType implements IMediaType {
    private String mUploadUrl = UploadConfig.AUDIO_UPLOAD_URL;

    /**
     * The address of an uploaded audio file.
     */
    public static class AudioMediaResult implements IMediaResult {
        public String audioUrl;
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
        return "audio/amr";
    }

    @Override
    public String getExtend() {
        return ".amr";
    }

    @Override
    public IMediaResult parseUrl(JSONObject result) {
        if (result == null) {
            return null;
        }
        AudioMediaResult mediaResult = new AudioMediaResult();
        mediaResult.audioUrl = result.optString("url");
        return mediaResult;
    }
}

package com.jalnelix.android.lib.video.base.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The uploaded video as the upload server answers it, plus the fields the client adds (duration,
 * size, local path). toJSON is what the editor hands back to its caller.
 */
public class UploadVideoBean {
    public String duration;
    public String size;
    public String videoFilePath;
    public String vid;
    /** Where the uploaded video plays. */
    public String videoUrl;
    public String gifUrl;
    public String scope;
    public String cover_url;

    private boolean uploadCoverSuccess;

    @JSONField(serialize = false)
    public boolean isUploadCoverSuccess() {
        return uploadCoverSuccess;
    }

    public void setUploadCoverSuccess(boolean uploadCoverSuccess) {
        this.uploadCoverSuccess = uploadCoverSuccess;
    }

    public String toJSON() {
        return JSON.toJSONString(this);
    }
}

package com.jalnelix.android.lib.media.upload.bean;

import java.util.Map;

/**
 * The upload state of one asset: whether it went up, what the server gave back for it (urls, ids,
 * sizes) and whether it was added to the media center.
 */
public class UploadItem {
    public boolean success;
    public Map<String, Object> data;
    public boolean mediaCenterAdded;
}

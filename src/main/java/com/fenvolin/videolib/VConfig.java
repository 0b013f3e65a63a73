package com.fenvolin.videolib;

import java.util.Map;

/**
 * What the host app hooks into the video library: told when an upload ends, and asked to sync an uploaded video's
 * details to its own server before the video is handed back. Neither is set unless the host sets it.
 */
public class VConfig {

    private static final VConfig INSTANCE = new VConfig();

    public UploadVideoCallback mUploadVideoCallback;
    public SyncVideoListener mSyncVideoListener;

    public static VConfig getInstance() {
        return INSTANCE;
    }

    public interface UploadVideoCallback {
        void onSuccess();

        void onFail(int code);
    }

    public interface SyncVideoListener {
        void syncVideoInfo(Map<String, String> videoInfo, SyncVideoCallback callback);
    }

    public interface SyncVideoCallback {
        void onSuccess();

        void onFail();
    }
}

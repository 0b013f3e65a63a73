/*
 * Handles the saveVideo action by passing video_url to VideoDownloader.download along with a
 * listener. Only two listener methods answer JS. onDownloadedLocal returns result "0" with the
 * local URI under sandBox_url. onFail maps code -3 to onNoReadWhiteAccess and any other code to
 * onFail with no message. Progress and path notifications are received but left empty.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.manager.VideoDownloader;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.IExtCallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Downloads a video URL via VideoDownloader and returns the local URI on success.
 * Uses IExtCallback so that failure code -3 can be reported via onNoReadWhiteAccess.
 */
@JSBridgeInject
public class VideoDownloadPlugin implements IPlugin<IExtCallback> {

    private static final String TAG = "VideoDownloadPlugin";

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("saveVideo");
        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject params, IExtCallback callback) {
        if ("saveVideo".equals(action)) {
            saveVideo(params, callback);
        }
    }

    /**
     * Starts the download; the listener reports the local URI or the failure.
     */
    private void saveVideo(JSONObject request, final IExtCallback callback) {
        // optString gives an empty string for an absent key, so a missing URL stops here before
        // any download starts.
        String videoUrl = request.optString("video_url");
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        VideoDownloader.download(videoUrl, true, new VideoDownloader.Listener2() {
            @Override
            public void onDownloading(int percent) {
            }

            @Override
            public void onDownloaded(String path) {
            }

            @Override
            public void onDownloadedLocal(Uri localUri) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", "0");
                    // The Uri object is stored as it is, and JSONObject serializes it through
                    // toString, giving the URI text.
                    json.put("sandBox_url", localUri);
                    callback.onSuccess(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("error happen!");
                }
            }

            @Override
            public void onFail(int code, String message) {
                try {
                    if (code == -3) {
                        // Both arguments are passed as null; the extended callback decides what JS
                        // receives for this case.
                        callback.onNoReadWhiteAccess(null, null);
                    } else {
                        callback.onFail(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("error happen!");
                }
            }
        });
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}

/*
 * Opens WebViewVideoPlayer for the page's "videoPlay" call and answers once the player returns.
 * playVideo stores the callback and starts the player for a result with request code 8000.
 * onActivityResult answers that stored callback only for RESULT_OK with that code. Any other
 * result, such as RESULT_CANCELED, leaves the page unanswered, and the host must forward results
 * through IActivityPlugin for any answer to arrive.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.wdb.webview.video.WebViewVideoPlayer;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5_Native .method videoPlay
 * 跳转视频播放页面
 */
@JSBridgeInject
public class VideoPlayPlugin extends AbsPlugin implements IActivityPlugin {

    /**
     * Only one pending callback is kept; a second play before the first returns replaces it.
     */
    private ICallback pendingCallback;
    /**
     * Marks results from the player so onActivityResult can tell them apart from other activity
     * results.
     */
    private static final int REQUEST_CODE_VIDEO_PLAY = 8000;

    public VideoPlayPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("videoPlay");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        if ("videoPlay".equals(identifier)) {
            playVideo(params, callback);
        }
    }

    private void playVideo(JSONObject params, ICallback callback) {
        String url = params.optString("url", "");
        String title = params.optString("title", "");

        // An absent or empty url fails at once and the player is not started.
        if (TextUtils.isEmpty(url)) {
            callback.onFail("url is empty");
            return;
        }

        // Defaults are no speed play, portrait orientation and a start position of 0.
        int isSpeedPlay = params.optInt("speedPlay", 0);
        int orientation = params.optInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        long from = params.optLong("position", 0);

        // The callback is stored before starting, so it is in place when the result comes back.
        pendingCallback = callback;

        Intent intent = WebViewVideoPlayer.getStartIntent(getActivity(), Uri.parse(url), title, orientation, isSpeedPlay, from);
        getActivity().startActivityForResult(intent, REQUEST_CODE_VIDEO_PLAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIDEO_PLAY) {
            // Missing extras read as false and 0, so a result without "playSuccess" is reported as
            // a failure.
            boolean playSuccess = data.getBooleanExtra("playSuccess", false);
            String errorMsg = data.getStringExtra("errorMsg");
            long currentPosition = data.getLongExtra("currentPosition", 0);
            if (playSuccess) {
                JSONObject object = new JSONObject();
                try {
                    object.put("currentPosition", currentPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pendingCallback.onSuccess(object);
            } else {
                // errorMsg is null when the player set no message.
                pendingCallback.onFail(errorMsg);
            }
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}

/*
 * Plays audio for the page through MixedAudioPlayer.playMixed, given a path and an optional
 * bgmPath, with play, pause, resume and stop commands from the JS bridge. Each play replaces the
 * player with a fresh one and then attaches session hooks: screen kept on, an interrupt receiver
 * and a web lifecycle listener. releasePlayback ends a session: for stopAudio it answers the
 * callback. After an interruption or a page pause or stop, it pushes code 501 to the page's
 * playAudioErrorListener. Playback end and loop restarts go to the same listener with codes 200
 * and 201.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.AudioReportUtils;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.InterruptAudioReceiver;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.player.MixedAudioPlayer;

public class MediaAudioPlugin extends AbsPlugin {
    /**
     * Created in the constructor and replaced on each play; release does not clear it, so it stays
     * non-null.
     */
    private MixedAudioPlayer player;
    /**
     * While non-null, detachSession clears the screen flag and unregisters the receiver.
     */
    private InterruptAudioReceiver interruptReceiver;
    private WDBJSBridge bridge;


    public MediaAudioPlugin(Context context, WDBJSBridge bridge) {
        super(context);
        this.player = new MixedAudioPlayer();
        this.bridge = bridge;
    }


    @Override
    public String module() {
        return "MediaAudio";
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("playAudio");
        identifiers.add("pauseAudio");
        identifiers.add("stopAudio");
        identifiers.add("resumeAudio");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject paramsObject, ICallback jsCallback) {
        if (identifier.equals("playAudio")) {
            startPlayback(paramsObject, jsCallback);
        } else if (identifier.equals("stopAudio")) {
            releasePlayback(jsCallback, "stopAudio");
        } else if (identifier.equals("pauseAudio")) {
            pausePlayback(jsCallback);
        } else if (identifier.equals("resumeAudio")) {
            resumePlayback(jsCallback);
        }
    }


    private void startPlayback(JSONObject paramsObject, ICallback jsCallback) {
        try {
            // A missing or empty path fails the callback before the player is touched, so any
            // current playback goes on.
            if (!paramsObject.has("path") || TextUtils.isEmpty(paramsObject.getString("path"))) {
                sendFailure(jsCallback);
                return;
            }
            String path = paramsObject.getString("path");
            String bgmPath = paramsObject.optString("bgmPath", "");
            // Defaults are loop true, seek 0 and no bgmPath.
            boolean isLoop = paramsObject.optBoolean("loop", true);
            int seek = paramsObject.optInt("seek", 0);

            // The old session's hooks are removed and its player released before the new player is
            // built.
            if (player != null) {
                detachSession();
                player.release();
                player = null;
                player = new MixedAudioPlayer();
            } else {
                player = new MixedAudioPlayer();
            }
            // The boolean result decides the callback. The PlaybackCallback events go to the page
            // later on their own.
            boolean result = player.playMixed(getContext(), path, isLoop, bgmPath, seek, new MixedAudioPlayer.PlaybackCallback() {

                @Override
                public void onPlaybackEnd() {
                    JSONObject callbackObject = new JSONObject();
                    try {
                        // Code 200 tells the page playback ended.
                        callbackObject.put("code", 200);
                        bridge.callH5("MediaAudio", "playAudioErrorListener", callbackObject, null);
                        AudioReportUtils.reportPlay(1, "stop");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoopRestarted() {
                    JSONObject callbackObject = new JSONObject();
                    try {
                        // Code 201 tells the page a loop restarted.
                        callbackObject.put("code", 201);
                        bridge.callH5("MediaAudio", "playAudioErrorListener", callbackObject, null);
                        AudioReportUtils.reportPlay(-1, "reStart");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Hooks are attached even when playMixed fails, so a later stop or lifecycle event
            // still removes them.
            attachSession();
            if (result) {
                AudioReportUtils.reportPlay(0, "firstStart");
                sendSuccess(jsCallback);
            } else {
                AudioReportUtils.reportPlay(0, "firstFail");
                sendFailure(jsCallback);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            sendFailure(jsCallback);
        }

    }

    private void pausePlayback(ICallback jsCallback) {
        // A pause that returns false is reported as a failure, the same as having no player.
        if (player != null && player.pause()) {
            sendSuccess(jsCallback);
            AudioReportUtils.reportPlay(1, "pause_success");
        } else {
            sendFailure(jsCallback);
            AudioReportUtils.reportPlay(1, "pause_fail");
        }
    }

    private void resumePlayback(ICallback jsCallback) {
        // A resume that returns false is reported as a failure, the same as having no player.
        if (player != null && player.resume()) {
            sendSuccess(jsCallback);
            AudioReportUtils.reportPlay(0, "resume_success");
        } else {
            sendFailure(jsCallback);
            AudioReportUtils.reportPlay(0, "resume_fail");
        }
    }

    private void releasePlayback(ICallback jsCallback, String extraMsg) {
        // result is true only when release itself reports true.
        boolean result = player != null && player.release();

        // With a callback, from stopAudio, the caller is answered. Without one, from an interrupt
        // or lifecycle event, the page gets code 501 with the reason; for example, onPause sends
        // extraErrorMsg "pause".
        if (jsCallback != null) {
            if (result) {
                sendSuccess(jsCallback);
            } else {
                sendFailure(jsCallback);
            }
            AudioReportUtils.reportPlay(1, result ? "release_success" : "release_fail");
        } else {
            if (bridge != null) {
                try {
                    JSONObject callbackObject = new JSONObject();
                    callbackObject.put("code", 501);
                    if (!TextUtils.isEmpty(extraMsg)) {
                        callbackObject.put("extraErrorMsg", extraMsg);
                    }
                    bridge.callH5("MediaAudio", "playAudioErrorListener", callbackObject, null);
                    AudioReportUtils.reportPlay(1, extraMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after both branches, so a stop always removes the session hooks.
        detachSession();
    }

    private void attachSession() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Uses registerForPlay; an interruption releases playback with reason "interrupt".
            interruptReceiver = InterruptAudioReceiver.registerForPlay(getActivity(), new InterruptAudioReceiver.InterruptListener() {
                @Override
                public void onInterrupt() {
                    // 收到系统广播暂停或播放结束  置闲并释放播放器
                    releasePlayback(null, "interrupt");
                }
            });
        }
        // Registers the shared lifeCycle instance, which detachSession removes by the same
        // reference.
        if (bridge != null && bridge.getLoader() != null) {
            bridge.getLoader().addWebLifeCycle(lifeCycle);
        }
    }

    private void detachSession() {
        if (interruptReceiver != null && getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            interruptReceiver.release();
            getActivity().unregisterReceiver(interruptReceiver);
            interruptReceiver = null;
        }
        if (bridge != null && bridge.getLoader() != null) {
            bridge.getLoader().removeWebLifeCycle(lifeCycle);
        }
    }

    /**
     * Page pause and stop each release playback and notify the page; resume and destroy do
     * nothing.
     */
    WebLifeCycle lifeCycle = new WebLifeCycle() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
            releasePlayback(null, "pause");
        }

        @Override
        public void onStop() {
            releasePlayback(null, "onStop");
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onDestroy(boolean forceDestroy) {

        }
    };

    /**
     * The failure payload carries only result -1, with no message.
     */
    private void sendFailure(ICallback callback) {
        if (callback != null) {
            try {
                JSONObject callbackObject = new JSONObject();
                callbackObject.put("result", -1);
                callback.onFail(callbackObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The success payload carries only result 0.
     */
    private void sendSuccess(ICallback callback) {
        if (callback != null) {
            try {
                JSONObject callbackObject = new JSONObject();
                callbackObject.put("result", 0);
                callback.onSuccess(callbackObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}

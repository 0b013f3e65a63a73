/*
 * Records audio for the page into an MP3 file in the cache, optionally over a background track,
 * and reports through the JS bridge. startRecording builds an AudioRecordRecorder and an optional
 * AudioPlayer, then starts recording either at once or when the track is prepared. It then
 * attaches session hooks: screen kept on, an interrupt receiver and a web lifecycle listener.
 * finishRecording ends a session on stopAudioRecord, on track completion, on an interruption, and
 * when the page pauses or stops. It returns the file path to a caller callback or, with no
 * callback, pushes a code to the page's audioErrorListener. The recorder and player fields hold
 * the current session and are cleared when it ends.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.AudioPlayer;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.AudioReportUtils;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.InterruptAudioReceiver;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.listener.RecordErrorListener;
import melrelor.recorder2.AudioRecordRecorder;

public class AudioRecordPlugin extends AbsPlugin {

    /**
     * 录制者
     */
    private AudioRecordRecorder recorder;
    /**
     * bgm播放器
     */
    private AudioPlayer player;

    /**
     * Set by attachSession and cleared by detachSession. While it is non-null, detachSession
     * clears the screen-on flag and unregisters the receiver.
     */
    private InterruptAudioReceiver interruptReceiver;

    /**
     * Used to push unsolicited events to the page through callH5 and to reach the loader for
     * lifecycle registration.
     */
    private WDBJSBridge bridge;

    public AudioRecordPlugin(Context context, WDBJSBridge bridge) {
        super(context);
        this.bridge = bridge;
    }

    @Override
    public String module() {
        return "MediaAudio";
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("startAudioRecord");
        identifiers.add("stopAudioRecord");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject paramsObject, ICallback jsCallback) {
        if (identifier.equals("startAudioRecord")) {
            startRecording(paramsObject, jsCallback);
        } else if (identifier.equals("stopAudioRecord")) {
            // A callback is passed, so finishRecording answers it with the path or a failure, and
            // the stop code 0 is never sent to the page.
            stopRecording(jsCallback, 0);
        }

    }


    private void startRecording(final JSONObject paramsObject, final ICallback callback) {
        try {
            // Recordings go under a singRecord folder in the app cache. The mkdir result is not
            // checked; if the folder is absent, createTempFile throws IOException, which the outer
            // catch sends to the callback.
            File tempDir = new File(getContext().getCacheDir(), "singRecord");
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }

            // createTempFile gives each session a unique name under singRecord ending in .mp3, so
            // repeated recordings do not overwrite each other.
            File tempMp3 = File.createTempFile("singRecord", ".mp3", tempDir);
            if (!tempMp3.exists()) {
                tempMp3.createNewFile();
            }

            // Defaults are 44100 Hz, 2 channels and a bit rate of 96000. They also apply when a
            // key is missing from a non-null params object, and the "encoding" key supplies the
            // bit rate.
            int sampleRate = 44100;
            int channel = 2;
            int bitRate = 96000;
            String bgmPath = "";
            if (paramsObject != null) {
                sampleRate = paramsObject.optInt("sampleRate", 44100);
                channel = paramsObject.optInt("channel", 2);
                bitRate = paramsObject.optInt("encoding", 96000);
                bgmPath = paramsObject.optString("bgmPath", "");
                paramsObject.optInt("seek", 0);
            }

            // Starting while a session exists releases the old recorder and its hooks, then tells
            // the page code 501 through audioErrorListener. Only a JSONException there aborts the
            // new start.
            if (recorder != null) {
                recorder.release();
                detachSession();
                try {
                    JSONObject callbackObject = new JSONObject();
                    callbackObject.put("code", 501);
                    bridge.callH5("MediaAudio", "audioErrorListener", callbackObject, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Headset state is read once, per start, and passed as the recorder's first argument;
            // any failure leaves it false.
            boolean isHeadsetOn = false;
            try {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    isHeadsetOn = audioManager.isWiredHeadsetOn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            recorder = new AudioRecordRecorder(isHeadsetOn, false, sampleRate, channel, bitRate, tempMp3.getAbsolutePath());
            // Recorder errors reach the page as audioErrorListener events with code 501 and the
            // message, not through the start callback.
            recorder.setErrorListener(new RecordErrorListener() {
                @Override
                public void onError(int i, String message) {
                    //录制失败回调
                    if (bridge != null) {
                        try {
                            JSONObject callbackObject = new JSONObject();
                            callbackObject.put("code", 501);
                            if (!TextUtils.isEmpty(message)) {
                                callbackObject.put("extraErrorMsg", message);
                            }
                            bridge.callH5("MediaAudio", "audioErrorListener", callbackObject, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            // The prepare result is only reported; the start goes on either way, and start16 later
            // decides the callback.
            boolean isInit = recorder.prepare();
            AudioReportUtils.reportInitRecord(isInit ? 0 : -1);

            // Any earlier track player is stopped and released before a new one may be created.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }

            // With an existing track file, recording starts only from onPrepared, after
            // player.resume. A missing or empty bgmPath starts recording at once.
            if (!TextUtils.isEmpty(bgmPath) && new File(bgmPath).exists()) {
                player = new AudioPlayer();
                boolean result = player.playAsync(bgmPath, false, new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //准备成功后，prepared回调，这时回调出去
                        if (player != null) {
                            player.resume();
                            onRecorderStarted(callback);
                        } else {
                            sendFailure(callback, "audioPlayer != null");
                        }
                    }
                });
                // When playAsync returns false, the start callback gets a failure right away.
                if (!result) {
                    sendFailure(callback, "audioPlayer prepare fail");
                }
                // When the track ends, recording is finished with code 200. There is no callback,
                // so the path goes to audioErrorListener.
                player.setCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //伴唱播放完成，发送消息
                        finishRecording(null, 200, "AudioPlayer onCompletion");
                    }
                });
            } else {
                onRecorderStarted(callback);
            }
            // Hooks are attached even when the start fails or is still waiting for the track, so a
            // later finish removes them.
            attachSession();

        } catch (IOException e) {
            e.printStackTrace();
            sendFailure(callback, e.getMessage());
        }
    }

    /**
     * start16 decides the answer: true sends result 0, false sends "startRecorder error". Both
     * outcomes are reported.
     */
    private void onRecorderStarted(final ICallback callback) {
        boolean isStart = recorder.start16();
        AudioReportUtils.reportRecord(isStart ? 0 : -1);

        if (isStart) {
            sendSuccess(callback);
        } else {
            sendFailure(callback, "startRecorder error");
        }
    }

    private void stopRecording(ICallback callback, int code) {
        finishRecording(callback, code, null);
    }

    /**
     * Only a recorder in state 200 yields a file from finish. In any other state it is only
     * released and filePath stays null, so a callback gets "filePath == null" followed by the
     * records text.
     */
    private void finishRecording(ICallback callback, int stopCode, String records) {
        String filePath = null;
        try {
            // With no recorder, a callback gets a failure, and a null callback gets nothing; the
            // finally block still runs detachSession.
            if (recorder == null) {
                sendFailure(callback, "mediaRecorder == null");
                return;
            }
            if (recorder.getState() == 200) {
                filePath = recorder.finish();
                recorder.release();
                if (player != null) {
                    player.release();
                    player = null;
                }
                AudioReportUtils.reportRecord(1);
            } else {
                recorder.release();
            }


            // With a callback, the caller gets result 0 with the path, or a failure. Without one,
            // the stop code goes to audioErrorListener; for example, a lifecycle pause sends code
            // 501 with extraErrorMsg "lifecycle pause" plus any path.
            if (callback != null) {
                JSONObject callbackObject = new JSONObject();
                callbackObject.put("result", 0);
                if (!TextUtils.isEmpty(filePath)) {
                    callbackObject.put("path", filePath);
                    callback.onSuccess(callbackObject);
                } else {
                    sendFailure(callback, "filePath == null " + records);
                }
            } else {
                JSONObject callbackObject = new JSONObject();
                callbackObject.put("code", stopCode);
                if (!TextUtils.isEmpty(filePath)) {
                    callbackObject.put("path", filePath);
                }
                if (!TextUtils.isEmpty(records)) {
                    callbackObject.put("extraErrorMsg", records);
                }
                bridge.callH5("MediaAudio", "audioErrorListener", callbackObject, null);
            }

            // Clearing the fields makes a second stop or a late lifecycle event take the recorder
            // == null branch.
            if (recorder != null) {
                recorder = null;
            }
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            // Includes JSONException from the puts above. With a null callback, sendFailure sends
            // nothing.
            sendFailure(callback, e.getMessage());
        } finally {
            // Runs on every exit, including the early return, so the screen flag, receiver and
            // lifecycle listener are removed.
            detachSession();
        }
    }

    private void detachSession() {
        // After the first call interruptReceiver is null, so a repeat call skips this block and
        // only removes the lifecycle listener again.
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

    private void attachSession() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // An interruption finishes with code 501 and then reports -1.
            interruptReceiver = InterruptAudioReceiver.registerForRecord(getActivity(), new InterruptAudioReceiver.InterruptListener() {
                @Override
                public void onInterrupt() {
                    // 收到系统广播暂停或播放结束  置闲并释放播放器
                    finishRecording(null, 501, "Audio InterruptAudioReceiver");
                    AudioReportUtils.reportRecord(-1);
                }
            });
        }

        if (bridge != null && bridge.getLoader() != null) {
            // Registers the shared lifeCycle instance; removal in detachSession must use the same
            // field to match.
            bridge.getLoader().addWebLifeCycle(lifeCycle);
        }
    }

    /**
     * Page pause and stop each end the recording with code 501 and their own reason text; resume
     * and destroy do nothing.
     */
    WebLifeCycle lifeCycle = new WebLifeCycle() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
            finishRecording(null, 501, "lifecycle pause");
        }

        @Override
        public void onStop() {
            finishRecording(null, 501, "lifecycle stop");
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onDestroy(boolean forceDestroy) {

        }
    };

    /**
     * Failure payload is result -1 plus msg; nothing is sent when the callback is null.
     */
    private void sendFailure(ICallback callback, String records) {
        if (callback != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("result", -1);
                object.put("msg", records);
                callback.onFail(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Success payload carries only result 0.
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

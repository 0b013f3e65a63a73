/*
 * Records rendered frames to a video file through EasyAR's Recorder and reports start, finish and
 * errors to a callback on the main thread. startRecording builds a configuration and recorder,
 * updateFrame feeds a GL texture per frame while recording, and stopRecording stops it; recorder
 * status events arrive through the camera manager's callback scheduler and are mapped by
 * dispatchRecorderEvent. State is guarded by the instance lock. Release and a reported error both
 * end the object for good: after either, no further recording can start.
 */
package melrelor.ar;

import android.os.Handler;
import android.os.Looper;

import cn.easyar.Recorder;
import cn.easyar.RecorderConfiguration;
import cn.easyar.TextureId;

import com.jalnelix.android.wdb.ar.sence.RecordVideoCallBack;

public class VideoRecorder {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Recorder recorder;
    /**
     * recording is true between a successful start and stopRecording; released and failed are
     * terminal and together make up isFinished.
     */
    private boolean recording;
    private boolean released;
    private boolean failed;
    private ArCameraManager cameraInfo;

    public VideoRecorder(ArCameraManager cameraManager) {
        this.cameraInfo = cameraManager;
    }

    public synchronized void startRecording(String path,final RecordVideoCallBack callBackBridge) {
        if (recording || isFinished()) {
            return;
        }
        try {
            if (!Recorder.isAvailable()) {
                throw new RecordVideoCallBack.RecorderUnavailableException();
            }
            // A camera manager state divisible by 180, such as 0 or 180, picks orientation 1,
            // while 90 or 270 picks 0.
            boolean isPortrait = cameraInfo.getState() % 180 == 0;
            RecorderConfiguration configuration = new RecorderConfiguration();
            configuration.setOutputFile(path);
            configuration.setZoomMode(1);
            configuration.setProfile(16);
            configuration.setVideoOrientation(isPortrait ? 1 : 0);
            final String filePath = path;
            // Any recorder left from an earlier session is disposed before a new one is created.
            disposeRecorder();
            // Status events reach dispatchRecorderEvent through the camera manager's scheduler, so
            // they are delivered only when that scheduler runs its callbacks.
            recorder = Recorder.create(configuration, cameraInfo.getCallbackScheduler(), (status, message) -> dispatchRecorderEvent(callBackBridge, filePath, status, message));
            recorder.start();
            notifyStart(callBackBridge);
        } catch (Exception e) {
            notifyError(e,callBackBridge);
        }
    }

    private void dispatchRecorderEvent(RecordVideoCallBack callBackBridge, String filePath, int status, String message) {
        RuntimeException recordEvent = null;
        // Three status codes map to distinct failure exceptions and one to a finished file; any
        // other status is ignored.
        if (status == 1025) {
            recordEvent = new RecordVideoCallBack.RecorderFileFailException(message);
        } else if (status == 514) {
            recordEvent = new RecordVideoCallBack.RecorderStartFailException(message);
        } else if (status == 4096) {
            recordEvent = new RecordVideoCallBack.RecorderRunningFailException(message);
        }

        if (recordEvent != null) {
            notifyError(recordEvent,callBackBridge);
        } else if (status == 1024) {
            notifyFinish(filePath,callBackBridge);
        }
    }


    public synchronized void stopRecording() {
        if (!isRecording()) {
            return;
        }
        try {
            // If stop throws, recording stays true and the error is only printed.
            recorder.stop();
            recording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isRecording() {
        return !isFinished() && recording;
    }

    public synchronized boolean isFinished() {
        return released || failed;
    }

    public synchronized void release() {
        if (isFinished()) {
            return;
        }
        released = true;
        disposeRecorder();
    }

    /**
     * Frames are dropped unless a recording is active.
     */
    public synchronized void updateFrame(int textureId, int width, int height) {
        if (!isRecording()) {
            return;
        }
        recorder.updateFrame(TextureId.fromInt(textureId), width, height);
    }

    private synchronized void disposeRecorder() {
        try {
            if (recorder != null) {
                recorder.dispose();
                recorder = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Only the first error is reported: it sets failed, after which later errors, finishes and
     * starts are all ignored.
     */
    private synchronized void notifyError(final Exception error, final RecordVideoCallBack callBack) {
        if (isFinished()) {
            return;
        }
        failed = true;
        disposeRecorder();
        // A null callback is tolerated; it is checked on the main thread when the posted task
        // runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                callBack.onRecordError(error);
            }
        });
    }

    private synchronized void notifyStart(final RecordVideoCallBack callBack) {
        if (recording || isFinished()) {
            return;
        }
        recording = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                callBack.onRecordStart();
            }
        });
    }

    /**
     * Finishing changes no state; it is skipped once the recorder is released or failed.
     */
    private synchronized void notifyFinish(final String filePath, final RecordVideoCallBack callBack) {
        if (isFinished()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                callBack.onRecordFinish(filePath);
            }
        });
    }

}

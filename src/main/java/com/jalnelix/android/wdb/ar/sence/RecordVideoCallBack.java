/*
 * Receives recording lifecycle events: start, finish with the output path, or an error. The nested
 * unchecked exceptions put the failure stage before the caller's text, for example "Recorder start
 * fail: " plus the message given.
 */
package com.jalnelix.android.wdb.ar.sence;

public interface RecordVideoCallBack {

    void onRecordStart();

    void onRecordFinish(String videoPath);

    void onRecordError(Exception exception);

    class RecorderRunningFailException extends RuntimeException  {
        public RecorderRunningFailException(String msg) {
            super("Recorder run fail: "+msg);
        }
    }

    class RecorderFileFailException extends RuntimeException  {
        public RecorderFileFailException(String msg) {
            super("Recorder file fail: "+msg);
        }
    }

    class RecorderStartFailException extends RuntimeException  {
        public RecorderStartFailException(String msg) {
            super("Recorder start fail: "+msg);
        }
    }

    class RecorderUnavailableException extends RuntimeException  {
        public RecorderUnavailableException() {
            super("Recorder  is unavailable");
        }
    }
}

/*
 * Records one voice clip at a time into a new file in the directory from StorageUtil.getAudioDir,
 * capped at 60 seconds. startRecording moves the status from normal to recording and stopRecording
 * moves it back; a call made in the wrong status does nothing. Recorder callbacks arrive through
 * the inner IMRecordListener and are forwarded to the one IMAudioRecordListener set by
 * setAudioRecordListener. discardRecording stops recording, reports a cancel and deletes the file.
 */
package com.fenvolin.im.audio;

import android.content.Context;
import android.widget.Toast;

import com.fenvolin.lib.media.audio.AudioRecordConfig;
import com.fenvolin.lib.media.audio.AudioRecordListener;
import com.fenvolin.lib.media.audio.AudioRecorder;
import com.fenvolin.lib.media.audio.AudioRecorderFactory;
import com.qualator.framework.annotation.Export;

import java.io.File;

@Export
public class IMAudioRecorder {
	
	private static final int MAX_RECORD_TIME = 60 * 1000;
	
	@Export
	private static enum RecordStatus {
		STATUS_NORMAL, STATUS_RECORDING
	}
	private RecordStatus mStatus = RecordStatus.STATUS_NORMAL;
	private AudioRecorder mRecorder;
	
	private File mAudioFile;
	
	public void startRecording(Context context) throws Exception {
		if (mStatus == RecordStatus.STATUS_NORMAL) {
			// Stops any recorder left over from before, so only one is active.
			if (mRecorder != null) {
				mRecorder.stop();
			}
			File dir = StorageUtil.getAudioDir(context);
            if (dir == null) {
            	// With no storage directory the user sees a toast, nothing is thrown, and the
            	// status stays normal.
            	Toast.makeText(context, "请插入sd卡", Toast.LENGTH_SHORT).show();
            } else {
        		makeDirectory(dir);
                // The file name is audio_ plus the current time in milliseconds, with no
                // extension. A createNewFile failure propagates to the caller.
                mAudioFile = new File(dir, createAudioFileName());
                mAudioFile.createNewFile();
        		AudioRecordConfig config = new AudioRecordConfig(2, 2, 0, 0);
        		mRecorder = new AudioRecorderFactory().createRecorder(context, config, mAudioFile, MAX_RECORD_TIME);
        		mRecorder.start();
        		mRecorder.setRecordListener(new IMRecordListener());
        		mStatus = RecordStatus.STATUS_RECORDING;
            }
		}
	}

	private static void makeDirectory(File dir) {
		try {
			if (!dir.exists()) {
				// mkdir creates only the last directory level and any failure is ignored here, so
				// it surfaces later at createNewFile.
				dir.mkdir();
			}
		} catch (Exception e) {
		}
	}

	private String createAudioFileName() {
		return "audio_" + System.currentTimeMillis();
	}

	public int getMaxAmplitude() {
		// Returns 0 when no recorder is active, e.g. after stopRecording.
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
	}

	public void discardRecording(Context context) {
		// Does nothing once stopRecording has cleared the recorder, so a clip that was already
		// stopped is kept.
		if (mRecorder != null) {
			// The internal listener is detached before stopping, so the stop is reported only as a
			// cancel.
			mRecorder.setRecordListener(null);
            stopRecording(context);
            if(mAudioRecordListener != null){
            	mAudioRecordListener.onRecordCancel();
            }
            if(mAudioFile != null && mAudioFile.exists()){
            	mAudioFile.delete();
            	
            }
        }
	}

	public void stopRecording(Context context) {
		if (mStatus == RecordStatus.STATUS_RECORDING) {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder = null;
			}
			mStatus = RecordStatus.STATUS_NORMAL;
		}
	}

	private IMAudioRecordListener mAudioRecordListener;
	
	public void setAudioRecordListener(IMAudioRecordListener listener){
		mAudioRecordListener = listener;
	}
	
	private void onIMRecordCompleted(int duration) {
		if(mAudioRecordListener != null){
			// A missing file turns a completion into an error.
			if(mAudioFile != null && mAudioFile.exists()){
				mAudioRecordListener.onRecordCompleted(mAudioFile, duration);
			}else{
				onIMRecordError("audio file doesn't exist");
			}
			
		}
	}

	private void onIMRecordProgress(int duration, int amplitude) {
		if(mAudioRecordListener != null){
			mAudioRecordListener.onRecordProgress(duration, amplitude);
		}
	}

	private void onIMRecordError(String error) {
		if(mAudioRecordListener != null){
			mAudioRecordListener.onRecordError(error);
		}
	}

	@Export
	private class IMRecordListener implements AudioRecordListener {

		@Override
		public void onRecordCompleted(int duration) {
			onIMRecordCompleted(duration);
		}

		@Override
		public void onRecordProgress(int duration, int amplitude) {
			onIMRecordProgress(duration, amplitude);
		}

		@Override
		public void onRecordError() {
			onIMRecordError("There is unknown exception");
		}
		
	}
	
	@Export
	public static interface IMAudioRecordListener{
		public void onRecordCompleted(File f, int duration);
		public void onRecordError(String error);
		/**
		 * The second argument receives the amplitude, not a total time, because onIMRecordProgress
		 * passes the duration and then the amplitude.
		 */
		public void onRecordProgress(int timeInSecond, int totalTimeInSecond);
		public void onRecordCancel();
	}
}

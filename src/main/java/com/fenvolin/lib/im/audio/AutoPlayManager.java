package com.fenvolin.lib.im.audio;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.fenvolin.lib.file.loader.LoadingErrorReason;
import com.fenvolin.lib.file.loader.LoadingFile;
import com.fenvolin.lib.file.loader.LoadingListener;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.base.AudioMsgContent;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.MainThreadUtils;

import java.io.File;

/**
 * Plays the voice messages of the chat on screen (the foreground instance). A tap plays a
 * message, or stops it when it is the one playing; a forced (continuous) play goes on with the
 * following received voice messages not heard yet. Playback goes to the earpiece in
 * communication mode, else to the speaker. A message's play status is mMsgPlayStatus.
 */
public class AutoPlayManager {

    public static final int STATUS_IDLE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_PLAYING = 4;

    /** The chat screen: refresh its list; beforePlay may refuse a play. */
    public interface AutoPlayUICallback {
        void uiCallback();

        boolean beforePlay();
    }

    /** A row's view of one message, told when that message's state changes. */
    public interface AutoPlayStatusChangeListener {
        void statusChange();
    }

    /** Events of the player of one file. */
    public interface IMAudioPlayerListener {
        void onIMPlayCompleted();

        void onIMPlayFocusChanged();

        void onImPlayRelease();

        void onIMPlayProgress(int current, int total);

        void onIMPlayError(String error);
    }

    private static AutoPlayManager sForeground;
    private static volatile boolean sCommunicationMode;

    private final Context mContext;
    private final IMConversation mConversation;
    private final AutoPlayUICallback mUICallback;
    private AudioPlayer mPlayer;
    private IMMessage mPlaying;
    private AutoPlayStatusChangeListener mPlayingListener;
    private boolean mContinuous;

    private AutoPlayManager(Context context, IMConversation conversation, int chatType, AutoPlayUICallback callback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConversation = conversation;
        mUICallback = callback;
        AudioCacheManager.init(mContext);
    }

    /** The manager of the chat now on screen; the one before it is released. */
    public static synchronized AutoPlayManager newInstance(Context context, IMConversation conversation, int chatType,
                                                           AutoPlayUICallback callback) {
        if (sForeground != null) {
            sForeground.release();
        }
        sForeground = new AutoPlayManager(context, conversation, chatType, callback);
        return sForeground;
    }

    public static synchronized AutoPlayManager getForegroundInstance() {
        return sForeground;
    }

    public static synchronized void cleanForegroundInstance() {
        if (sForeground != null) {
            sForeground.release();
        }
        sForeground = null;
    }

    public static boolean isInCommunicationMode() {
        return sCommunicationMode;
    }

    public static void setCommunicationMode(boolean communication) {
        sCommunicationMode = communication;
    }

    /** After the storage permission is granted the audio cache is set up again. */
    public static synchronized void resetInit() {
        AudioCacheManager.release();
        if (sForeground != null) {
            AudioCacheManager.init(sForeground.mContext);
        }
    }

    /** Makes sure the message's audio is on this device, fetching a received one once. */
    public void loadSource(final IMMessage message, final AutoPlayStatusChangeListener listener) {
        final AudioMsgContent content = audioOf(message);
        if (content == null || localFile(content) != null || content.mMsgPlayStatus == STATUS_LOADING) {
            return;
        }
        String url = content.getRemoteAudioPath();
        if (TextUtils.isEmpty(url) || AudioCacheManager.getFileLoader() == null) {
            return;
        }
        content.mMsgPlayStatus = STATUS_LOADING;
        AudioCacheManager.getFileLoader().load(url, new LoadingListener() {
            @Override
            public void onLoadingStarted(String u) {
            }

            @Override
            public void onLoadingFailed(String u, LoadingErrorReason reason) {
                finish(STATUS_FAILED, null);
            }

            @Override
            public void onLoadingCompleted(String u, LoadingFile file) {
                finish(STATUS_IDLE, file != null && file.hasFile() ? file.getFile() : null);
            }

            @Override
            public void onLoadingCanceled(String u) {
                finish(STATUS_IDLE, null);
            }

            private void finish(final int status, final File file) {
                MainThreadUtils.runOnMainThread(() -> {
                    if (file != null) {
                        content.setLocalAudioPath(file.getAbsolutePath());
                    }
                    content.mMsgPlayStatus = file == null && status == STATUS_IDLE ? STATUS_FAILED : status;
                    notifyChange(listener);
                });
            }
        });
    }

    /**
     * A tap on a voice message: stops it when it is playing, else plays it; force goes on with the
     * following unheard received voice messages.
     */
    public void onViewClick(IMMessage message, AutoPlayStatusChangeListener listener, boolean force) {
        if (message == null) {
            return;
        }
        if (message.equals(mPlaying)) {
            stop(message, listener);
            return;
        }
        mContinuous = force;
        play(message, listener);
    }

    /** Stops the message when it is the one playing. */
    public void stop(IMMessage message, AutoPlayStatusChangeListener listener) {
        if (mPlaying == null || (message != null && !message.equals(mPlaying))) {
            return;
        }
        mContinuous = false;
        stopCurrent();
        notifyChange(listener);
    }

    /** Stops whatever plays and frees the player. */
    public void release() {
        mContinuous = false;
        stopCurrent();
        notifyChange(null);
    }

    private void play(IMMessage message, AutoPlayStatusChangeListener listener) {
        AudioMsgContent content = audioOf(message);
        if (content == null || (mUICallback != null && !mUICallback.beforePlay())) {
            return;
        }
        File file = localFile(content);
        if (file == null) {
            ImLog.warn("audio not loaded yet: " + message.mServerMsgID);
            loadSource(message, listener);
            return;
        }
        stopCurrent();
        mPlaying = message;
        mPlayingListener = listener;
        content.mMsgPlayStatus = STATUS_PLAYING;
        content.setReaded(true);
        mPlayer = AudioPlayer.create(mContext, file, 2);
        mPlayer.setListener(new PlayerListener(message));
        mPlayer.setAudioMode(sCommunicationMode ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        try {
            mPlayer.play();
        } catch (RuntimeException e) {
            ImLog.error("play audio fail", e);
            stopCurrent();
            content.mMsgPlayStatus = STATUS_FAILED;
            mPlaying = null;
            mPlayer = null;
        }
        notifyChange(listener);
    }

    private void stopCurrent() {
        AudioPlayer player = mPlayer;
        IMMessage playing = mPlaying;
        mPlayer = null;
        mPlaying = null;
        if (player != null) {
            player.setListener(null);
            player.stop();
        }
        AudioMsgContent content = audioOf(playing);
        if (content != null && content.mMsgPlayStatus == STATUS_PLAYING) {
            content.mMsgPlayStatus = STATUS_IDLE;
        }
    }

    /** The next received voice message after this one that hasn't been heard. */
    private IMMessage nextUnheard(IMMessage message) {
        if (mConversation == null) {
            return null;
        }
        int index = mConversation.getMessageIndex(message);
        for (int i = index + 1; index >= 0 && i < mConversation.getMessageCount(); i++) {
            IMMessage next = mConversation.getMessage(i);
            AudioMsgContent content = audioOf(next);
            if (content != null && next.mMsgDirect == 2 && !content.isReaded()) {
                return next;
            }
        }
        return null;
    }

    private void notifyChange(AutoPlayStatusChangeListener listener) {
        if (listener != null) {
            listener.statusChange();
        }
        if (mPlayingListener != null && mPlayingListener != listener) {
            mPlayingListener.statusChange();
        }
        if (mUICallback != null) {
            mUICallback.uiCallback();
        }
    }

    private static AudioMsgContent audioOf(IMMessage message) {
        return message != null && message.mMsgContent instanceof AudioMsgContent
                ? (AudioMsgContent) message.mMsgContent : null;
    }

    private static File localFile(AudioMsgContent content) {
        String path = content.getLocalAudioPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private class PlayerListener implements IMAudioPlayerListener {
        private final IMMessage mMessage;

        PlayerListener(IMMessage message) {
            mMessage = message;
        }

        @Override
        public void onIMPlayCompleted() {
            MainThreadUtils.runOnMainThread(() -> {
                if (!mMessage.equals(mPlaying)) {
                    return;
                }
                boolean continuous = mContinuous;
                AutoPlayStatusChangeListener listener = mPlayingListener;
                stopCurrent();
                IMMessage next = continuous ? nextUnheard(mMessage) : null;
                if (next != null) {
                    play(next, listener);
                } else {
                    mContinuous = false;
                    notifyChange(listener);
                }
            });
        }

        @Override
        public void onIMPlayFocusChanged() {
            MainThreadUtils.runOnMainThread(() -> stop(mMessage, mPlayingListener));
        }

        @Override
        public void onImPlayRelease() {
        }

        @Override
        public void onIMPlayProgress(int current, int total) {
        }

        @Override
        public void onIMPlayError(String error) {
            MainThreadUtils.runOnMainThread(() -> {
                AudioMsgContent content = audioOf(mMessage);
                AutoPlayStatusChangeListener listener = mPlayingListener;
                if (mMessage.equals(mPlaying)) {
                    stopCurrent();
                }
                if (content != null) {
                    content.mMsgPlayStatus = STATUS_FAILED;
                }
                notifyChange(listener);
            });
        }
    }
}

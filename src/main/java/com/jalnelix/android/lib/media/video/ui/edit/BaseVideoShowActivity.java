/*
 * Drives preview playback for video show pages through the VideoEditor2 singleton, keeping a small
 * state machine in mCurrentState with the values 0, 1, 2, 3, 4 and 6. On creation it reads the
 * trim range and edit duration from the editor. The play, pause, resume, stop and previewAtTime
 * methods each check the current state, call the editor, store the new state, and then report it
 * through notifyPlayStateChange so subclasses can react. Editor preview events arrive through the
 * PreviewListener callbacks, which are registered in onResume and removed in onPause. mEditor is
 * assigned only in reportPageAppear, so it must run before onResume or any play method.
 */
package com.jalnelix.android.lib.media.video.ui.edit;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.video.ui.BaseVideoActivity;

import melrelor.editor.VideoEditor2;

/**
 * 视频展示页基类，公共功能：
 *   1、预览功能（预览某一帧、播放、暂停、停止等）
 *
 */
public abstract class BaseVideoShowActivity extends BaseVideoActivity implements VideoEditor2.PreviewListener {

    public static final int TYPE_EDIT_WDEFFECT = 0x8;

    /**
     * 控制的播放器
     */
    protected VideoEditor2 mEditor;


    /**
     * 当前播放状态 状态
     */
    protected int mCurrentState = 0;

    /**
     * 开始播放的时间点
     */
    protected long mRangeStart;

    /**
     *  播放结束的时间点
     */
    protected long mRangeEnd;

    /**
     * 编辑的总时长
     */
    protected long mDuration;

    /**
     * 预览某一帧位置
     */
    protected long mPreviewFrameTimeMs;

    /**
     * Set to true only in onPreviewFinished; previewAtTime, startPlay and resetPlay clear it.
     */
    public boolean isPreviewFinish = false;

    protected KeyguardManager keyguardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses return false from shouldPrepareOnCreate to defer reading the editor; they
        // must then call reportPageAppear themselves before mEditor is used.
        if (shouldPrepareOnCreate()) {
            reportPageAppear();
        }

        keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

    }


    /**
     * 进入当前Activity后获取相关TrimRange
     */
    protected void reportPageAppear() {
        // Caches the singleton and snapshots its trim range. Values read before the editor has a
        // template can be stale, so callers may run this again once the editor is ready.
        mEditor = VideoEditor2.getInstance();
        mRangeStart = mEditor.getStartTime();
        mRangeEnd = mEditor.getEndTime();
        mDuration = VideoEditor2.getInstance().getEditDuration();
    }


    protected void reportPageDisappear() {
        // Attaches the subclass's preview view to the editor; startPlayFromRange needs this before
        // playback starts.
        mEditor.setPreviewContainer(createVideoPreviewLayout());
    }


    protected void startPlayFromRange() {
        reportPageDisappear();
        startPlay(mRangeStart, mRangeEnd);
    }

    public abstract void notifyPlayStateChange(int playState);
    public abstract FrameLayout createVideoPreviewLayout();

    public void previewAtTime(long timeMs) {

        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // Activity 正在结束时就不预览了
        if (isFinishing()) {
            return;
        }

        // pausePlay acts only in state 1 or 2, so a frame preview made while stopped or already
        // paused leaves the engine untouched.
        pausePlay();

        isPreviewFinish = false;
        mEditor.seekTo(timeMs);
        DebugLogger.logDebugMessage("previewAtTime:" + timeMs);

        mPreviewFrameTimeMs = timeMs;

        // State 6 marks a single-frame preview. isPause counts it as paused, and playVideo resumes
        // from mPreviewFrameTimeMs.
        mCurrentState = 6;
    }


    public void playVideo() {
        DebugLogger.logDebugMessage("editer_ib_play clicked, mCurrentState = " + mCurrentState);
        // Acts as a play/pause toggle. State 0 or 4 starts the whole range, state 1 or 2 pauses,
        // state 3 resumes, and state 6 starts from the previewed frame.
        if (mCurrentState == 0 || mCurrentState == 4) {
            startPlay(mRangeStart, mRangeEnd);
        } else if (mCurrentState == 2 || mCurrentState == 1) {
            pausePlay();
        } else if (mCurrentState == 3) {
            resumePlay();
        } else if (mCurrentState == 6) {
            //只要播放，则每次都从当前所在的预览帧时间开始
            if (mPreviewFrameTimeMs < mRangeEnd && mPreviewFrameTimeMs > mRangeStart) {
                startPlay(mPreviewFrameTimeMs, mRangeEnd);
            } else {
                startPlay(mRangeStart, mRangeEnd);
            }

        }
    }


    public void restartPlay() {

        // stopPlay does nothing in state 0 or 4; startPlay then runs anyway and sets state 1.
        stopPlay();

        startPlay(mRangeStart, mRangeEnd);
    }

    /**
     * 开始播放
     *  @param start    代表视频原素材的播放起始点，单位：毫秒
     * @param end      代表视频原素材的播放终止点，单位：毫秒
     */
    public final void startPlay(long start, long end) {

        mEditor.startPreview(start, end);
        mCurrentState = 1;

        isPreviewFinish = false;

        notifyPlayStateChange(1);
    }

    /**
     * Has the same body as startPlay; onPreviewFinished uses it to loop the range.
     */
    public final void resetPlay(long start, long end) {
        mEditor.startPreview(start, end);
        mCurrentState = 1;

        isPreviewFinish = false;

        notifyPlayStateChange(1);
    }

    /**
     * 恢复播放
     */
    public final void resumePlay() {

        // Only state 3 is resumed; it calls stopPreview on the editor and moves to state 2.
        if (mCurrentState == 3) {

            mEditor.stopPreview();
            mCurrentState = 2;

            notifyPlayStateChange(2);
        }
    }

    /**
     * 暂停播放
     */
    public final void pausePlay() {

        if (mCurrentState == 2 || mCurrentState == 1) {

            mEditor.pauseEngine();
            mCurrentState = 3;

            notifyPlayStateChange(3);
        }
    }


    /**
     * 停止播放
     */
    public final void stopPlay() {
        // Every state except 0 and 4 moves to state 4, which calls resumeEngine on the editor.
        if (mCurrentState == 2 || mCurrentState == 1
                || mCurrentState == 6
                || mCurrentState == 3) {

            mEditor.resumeEngine();
            mCurrentState = 4;

            notifyPlayStateChange(4);
        }
    }

    public boolean isPause(){
        return mCurrentState == 3 || mCurrentState == 6;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEditor.addPreviewListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses before dropping the listener, so no progress callbacks arrive while the page is
        // in the background.
        pausePlay();
        VideoEditor2.getInstance().removePreviewListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPreviewProgress(int previewTimeMs) {
    }

    @Override
    public void onPreviewFinished() {
        // stopPlay reports state 4, then resetPlay restarts the same range and clears the flag at
        // once. The flag is therefore true only during the stop notification, and playback loops.
        isPreviewFinish = true;
        stopPlay();
        resetPlay(mRangeStart, mRangeEnd);

    }

    /**
     * Subclasses override this hook to skip the reportPageAppear call in onCreate.
     */
    protected boolean shouldPrepareOnCreate() {
        return true;
    }
}

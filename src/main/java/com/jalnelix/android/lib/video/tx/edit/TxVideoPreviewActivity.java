/*
 * Base for pages that preview the clip prepared earlier. It takes the TXVideoEditer and cut range
 * from the shared VideoEditManager, registers for its preview callbacks, and plays the range
 * inside a container that each subclass supplies. Play, pause, resume, stop and seek all move an
 * int playState whose codes are listed at the field, and every change except a seek is reported to
 * onPlayStateChanged. When a preview reaches its end, playback restarts from the cut start, and
 * pausing the activity pauses playback.
 */
package com.jalnelix.android.lib.video.tx.edit;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.jalnelix.android.lib.video.base.util.VideoCoreLogUtil;
import com.jalnelix.android.lib.video.tx.app.VideoLifeCycleActivity;

public abstract class TxVideoPreviewActivity  extends VideoLifeCycleActivity
        implements VideoEditManager.PreviewListener {

    protected VideoEditManager editManager;
    protected TXVideoEditer videoEditer;
    public long videoDuration;

    public long cutStartTime;
    public boolean previewFinished;
    protected long cutEndTime;
    protected long currentTime;
    protected KeyguardManager keyguardManager;

    // 播放状态 0:初始 1:播放中 2:恢复播放中 3:暂停 4:停止 6:定位预览
    protected int playState = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass can return false from shouldInitOnCreate to delay initEditor. Until it runs,
        // videoEditer is null, and playFromTime, pausePlayback and stopPlayback return early.
        if (shouldInitOnCreate()) {
            initEditor();
        }
        keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    }

    protected boolean shouldInitOnCreate() {
        return true;
    }

    /**
     * Reuses the editer the shared manager already holds, and creates and registers a new one only
     * when none exists. It then applies the manager's cut range to the editer.
     */
    protected void initEditor() {
        editManager = VideoEditManager.getInstance();
        editManager.addPreviewListener(this);
        videoEditer = editManager.getVideoEditer();
        if (videoEditer == null) {
            videoEditer = new TXVideoEditer(TxVideoPreviewActivity.this);
            editManager.setVideoEditer(videoEditer);
        }
        cutStartTime = editManager.getCutStartTime();
        cutEndTime = editManager.getCutEndTime();
        videoEditer.setCutFromTime(cutStartTime, cutEndTime);
        videoDuration = VideoEditManager.getInstance().getVideoDuration();
    }


    protected void initPreview() {
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = getVideoContainer();
        param.renderMode = TXVideoEditConstants.PREVIEW_RENDER_MODE_FILL_EDGE;
        videoEditer.initWithPreview(param);
    }

    public abstract FrameLayout getVideoContainer();

    /**
     * initPreview binds the editer to the subclass's container, so it must run before playback
     * starts over the cut range.
     */
    protected void startPreview() {
        initPreview();
        playFromTime(cutStartTime, cutEndTime);
    }

    public void previewAtTime(long startTime) {
        // isDestroyed exists only from API 17, so it is checked only on those versions; a
        // destroyed or finishing page skips the seek.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT && isDestroyed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        // pausePlayback acts only in state 1 or 2. The seek then moves to state 6 without
        // notifying onPlayStateChanged.
        pausePlayback();
        previewFinished = false;
        videoEditer.previewAtTime(startTime);
        VideoCoreLogUtil.i("previewAtTime:"+startTime);
        currentTime = startTime;
        playState = 6;
    }

    public void onPlayClicked() {
        VideoCoreLogUtil.i("editer_ib_play clicked, mCurrentState = " + playState);
        switch (playState) {
            case 0:
            case 4:
                playFromTime(cutStartTime, cutEndTime);
                break;
            case 1:
            case 2:
                pausePlayback();
                break;
            case 6:
                // After a seek, play resumes at currentTime only when it lies strictly inside the
                // range. With a cut of 1000 to 5000, 3000 plays from 3000, while 1000 or 5000
                // restart from 1000.
                if (currentTime < cutEndTime && currentTime > cutStartTime) {
                    playFromTime(currentTime, cutEndTime);
                } else {
                    playFromTime(cutStartTime, cutEndTime);
                }
                break;
            case 3:
                resumePlayback();
                break;
        }
    }

    public void replay() {
        stopPlayback();
        playFromTime(cutStartTime, cutEndTime);
    }

    /**
     * 播放：从指定时间开始播放
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */

    public final void playFromTime(long startTime, long endTime) {
        if (videoEditer == null) {
            return;
        }
        videoEditer.startPlayFromTime(startTime, endTime);
        playState = 1;
        previewFinished = false;
        onPlayStateChanged( 1);
    }

    /**
     * 恢复播放：继续播放
     */
    public final void resumePlayback() {
        // Resumes only from paused (3) and moves to state 2, which pause and stop treat like state
        // 1.
        if (playState == 3) {
            videoEditer.resumePlay();
            playState = 2;
            onPlayStateChanged( 2);
        }
    }

    /**
     * 暂停播放：暂停
     */
    public final void pausePlayback() {
        if (videoEditer == null) {
            return;
        }
        if (playState == 2 || playState == 1) {
            videoEditer.pausePlay();
            playState = 3;
            onPlayStateChanged(3);
        }
    }

    /**
     * 停止播放
     */
    public final void stopPlayback() {
        if (videoEditer == null) {
            return;
        }
        // Stop applies in states 1, 2, 3 and 6; in state 0 or 4 nothing happens.
        if (playState == 2 || playState == 1 || playState == 6 || playState == 3) {
            videoEditer.stopPlay();
            playState = 4;
            onPlayStateChanged(4);
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    public abstract void onPlayStateChanged(final int newState);

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoEditer != null) {
            videoEditer.setVideoGenerateListener(null);
        }
        // Unregisters so the shared manager stops calling into this destroyed page.
        VideoEditManager.getInstance().removePreviewListener(this);
    }


    @Override
    public void onPreviewFinished() {
        VideoCoreLogUtil.d("---------------onPreviewFinished-----------------");
        previewFinished = true;
        stopPlayback();
        playFromTime(cutStartTime, cutEndTime);
    }

}

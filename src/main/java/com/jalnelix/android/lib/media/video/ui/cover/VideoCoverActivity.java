/*
 * A full-screen page for choosing a video cover frame on top of the shared VideoEditor. onCreate
 * checks the editor, reads the trim window, mutes the music, builds the views and the frame strip,
 * and attaches the preview. Lifecycle and click handlers then move an integer playState through
 * playRange, pausePlayback, resumePlayback, stopPlayback and previewAtTime. Picking a cover seeks
 * to it and loops a short preview. Completing captures the frame and returns a
 * MediaGenerateResult, while back returns result code 0. onDestroy calls undoEdit and restores the
 * music volume.
 */
package com.jalnelix.android.lib.media.video.ui.cover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.media.base.util.Logger2;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.ugckit.utils.VideoUtTracker;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.ui.BaseVideoActivity;
import com.vidan.android.navtomain.ActivityStore;

import framework.editor.ChooseViewModel;
import framework.editor.VideoEditor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频封面编辑页
 */
public class VideoCoverActivity extends BaseVideoActivity implements View.OnClickListener, VideoEditor.PlaybackListener {

    private static final String TAG = "VideoCoverActivity";

    // UI
    private FrameLayout videoContainer;
    private TextView noticeText;
    private com.jalnelix.android.lib.media.video.ui.cover.view.CoverSelectView coverSelectView;
    private View backButton;
    private TextView completeButton;

    // data
    private int playState = 0;
    private VideoEditor editor;
    private long duration;
    /**
     * trimStart and trimEnd are absolute times. The cover strip callbacks and previewAtTime work
     * in offsets from trimStart.
     */
    private long trimStart;
    private long trimEnd;
    /**
     * These are the bounds of the current play range; playRange caps playEnd at trimEnd.
     */
    private long playStart;
    private long playEnd;
    /**
     * The offset last passed to previewAtTime, which onResume and togglePlay use as the restart
     * point.
     */
    private long previewTime;

    /**
     * The time the page appeared, used for the duration sent in the onDestroy page event.
     */
    private long pageStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdv_activity_video_cover);

        editor = VideoEditor.getInstance();
        editor.addProgressListener(this);

        // If the editor is not ready, the page reports error -2 and finishes before any trim field
        // is read.
        if (!editor.isReady()) {
            String errorMsg = getResources().getString(R.string.wdv_tc_video_effect_activity_status_is_abnormal_finish_editing);
            Toast.makeText(VideoCoverActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            setErrorResult(-2, errorMsg);
            finish();
            return;
        }
        trimStart = editor.getTrimStart();
        trimEnd = editor.getTrimEnd();
        duration = editor.getTrimmedDuration();

        playStart = trimStart;
        playEnd = trimEnd;

        // Music is muted for the preview; onDestroy sets the volume back to 1.
        editor.setMusicVolume(0f);

        initViews();

        initCoverSelect();

        // redoEdit runs before the preview is attached, and onDestroy calls undoEdit as its
        // counterpart.
        editor.redoEdit();
        initPlayer();
        pageStartTime = System.currentTimeMillis();
        VideoUtTracker.trackArgEvent("video_cover", "coverPageAppear");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action depends on which method last set the state. State 0 (the initial value) or 4
        // (from stopPlayback) replays the whole range. State 3 (from pausePlayback) continues.
        // State 6 (from previewAtTime) plays from the preview point, or from playStart when that
        // point lies on or beyond either trim bound.
        if (this.playState == 0 || this.playState == 4) {
            this.playRange(playStart, playEnd);
        } else if (this.playState == 3) {
            this.resumePlayback();
        } else if (this.playState == 6) {
            long progress = previewTime;
            if (previewTime >= trimEnd || previewTime <= trimStart) {
                progress = playStart;
            }
            this.playRange(progress, playEnd);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pausePlayback acts only from states 1 or 2, so a preview state of 6 survives into
        // onResume.
        this.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditor.getInstance().undoEdit();
        VideoEditor.getInstance().setMusicVolume(1f);
        VideoEditor.getInstance().removeProgressListener(this);
        // Any exception from checking or cancelling coverTask is printed, and cleanup goes on to
        // the tracking event.
        try {
            if (coverTask.getStatus() == AsyncTask.Status.RUNNING) {
                coverTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> footPrint = new HashMap<>();
        footPrint.put("duration", System.currentTimeMillis() - pageStartTime);
        footPrint.put("type", logTag);
        VideoUtTracker.trackPageEvent("video_cover", "coverPageDisappear", footPrint);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        completeButton = (TextView) findViewById(R.id.btn_complete);
        completeButton.setText("完成");
        completeButton.setOnClickListener(this);

        coverSelectView = (com.jalnelix.android.lib.media.video.ui.cover.view.CoverSelectView) findViewById(R.id.cover_select_view);

        videoContainer = (FrameLayout) findViewById(R.id.editer_fl_video);
        noticeText = (TextView) findViewById(R.id.cover_notice_text);
        String coverText = ChooseViewModel.getInstance().getCoverNoticeText();
        // A built-in notice is used when the shared model has no text.
        noticeText.setText(TextUtils.isEmpty(coverText) ? "选择带有视频标题的封面，更容易被推荐到热门！" : coverText);
    }

    private void initPlayer() {
        // start preview
        editor.attachPreview(videoContainer);
        playRange(playStart, playEnd);
    }

    private void initCoverSelect() {
        List<Bitmap> frameThumbs = VideoEditor.getInstance().getFramesInTrim();

        // The strip width is the screen width minus 90 dp, and the editor's start offset is passed
        // along with the trim bounds.
        coverSelectView.setThumbnails(frameThumbs, new com.jalnelix.android.lib.media.video.ui.cover.view.CoverSelectView.CoverSelectListener() {
            @Override
            public void onCoverChanged(long position) {
                // The preview runs from position for getPreviewDurationSeconds, capped at the
                // trimmed length. For example, a 3 s preview at position 8000 with a 2000–12000
                // trim gives end 11000, which is capped to 10000, so playRange(10000, 12000).
                long end = ChooseViewModel.getInstance().getPreviewDurationSeconds() * 1000 + position;
                if (end > trimEnd - trimStart) {
                    end = trimEnd - trimStart;
                }
                if (position < 0) {
                    position = 0;
                }
                VideoEditor.getInstance().setMusicStart(position);
                playRange(trimStart + position, trimStart + end);
                // previewAtTime adds trimStart back, so this seeks to trimStart + position.
                previewAtTime(position);
                // Playback restarts right after the seek, so the state is set to 2 here, replacing
                // the 6 set by previewAtTime.
                editor.startPlayback();
                playState = 2;
            }

            @Override
            public void onCoverConfirmed(long position) {
                // Confirming only pauses and seeks; the play range stays as the last change set
                // it.
                previewAtTime(position);
            }
        }, ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 90.0F), trimStart, trimEnd, VideoEditor.getInstance().getStartOffset());
    }

    /**
     * 确认发布
     */
    private void publishCover() {
        try {
            trackAction("push");
            // Stopping the editor first and then setting state 3 makes the pausePlayback call
            // inside previewAtTime do nothing. stopPlayback then flushes from state 6 and sets
            // state 4.
            editor.stopPlayback();

            playState = 3;

            previewAtTime(editor.getStartOffset());

            stopPlayback();
            // The result is built inside the delayed runnable, so the page finishes about a second
            // after the tap.
            editor.postCaptureDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaGenerateResult data = new MediaGenerateResult();
                    data.thumbnailImagePath = editor.getOutputPath();
                    // This is the same start offset the preview was seeked to just before.
                    data.thumbnailImageTime = editor.getStartOffset();
                    data.duration = editor.getTrimmedDuration() + "";
                    data.originalVideoFilePath = editor.getSourcePath();
                    Intent intent = new Intent();
                    intent.putExtra("result_data", data);
                    setResultData(RESULT_OK, intent);
                    VideoCoverActivity.this.finish();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * timeMs is an offset from trimStart, and the editor seeks to timeMs + trimStart. Calls on a
     * finishing activity are ignored, as are calls on a destroyed one on API 17 and up, where
     * isDestroyed exists.
     */
    public void previewAtTime(long timeMs) {
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            if (this.isDestroyed()) {
                return;
            }
        }

        if (this.isFinishing()) {
            return;
        }
        this.pausePlayback();
        editor.seekTo(timeMs + trimStart);

        Logger2.log("previewAtTime:" + timeMs);
        previewTime = timeMs;
        // State 6 makes onPlaybackProgress ignore updates until another handler changes the state.
        this.playState = 6;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With pause = true, this never pauses and never moves an out-of-window preview point back to
     * playStart; it only replays or resumes.
     */
    public void togglePlay(boolean pause) {
        Logger2.log("editer_ib_play clicked, mCurrentState = " + this.playState);

        if (this.playState == 0 || this.playState == 4) {
            // domaim to reset
            this.playRange(this.playStart, this.playEnd);
        } else if (!pause
                && (this.playState == 2 || this.playState == 1)) {
            // domain to pause
            this.pausePlayback();
        } else if (this.playState == 3) {
            // domain to play
            this.resumePlayback();
        } else if (this.playState == 6) {
            // domain to play
            long progress = previewTime;
            if (!pause && (previewTime >= trimEnd || previewTime <= trimStart)) {
                progress = playStart;
            }
            this.playRange(progress, playEnd);
        }
    }

    /**
     * Gives the range to the editor and records it, then sets state 1. playEnd is capped at
     * trimEnd, while the editor receives end as given.
     */
    public void playRange(long start, long end) {
        editor.setPlayRange(start, end);

        this.playState = 1;
        this.playStart = start;
        this.playEnd = Math.min(end, trimEnd);
    }

    /**
     * This acts only from state 3, so calling it while already playing does nothing.
     */
    public void resumePlayback() {
        if (this.playState == 3) {
            editor.startPlayback();
            this.playState = 2;
        }
    }

    /**
     * The state guard means repeated pauses reach the editor only once.
     */
    public void pausePlayback() {
        if (this.playState == 2 || this.playState == 1) {
            editor.stopPlayback();
            this.playState = 3;
        }
    }

    /**
     * From states 1, 2, 3 or 6 the editor is flushed and the state becomes 4, which onResume and
     * togglePlay answer by replaying the whole range.
     */
    public void stopPlayback() {
        if (this.playState == 2 || this.playState == 1 || this.playState == 6 || this.playState == 3) {
            editor.flushPlayback();
            this.playState = 4;
        }
    }

    @Override
    public void onPlaybackProgress(int time) {
        if (this.isFinishing()) {
            return;
        }
        if (this.playState == 6) {
            return;
        }

        // The preview loop ends getPreviewDurationSeconds after the editor's start offset. With 3
        // s and offset 5000, a progress of 8001 triggers onPlaybackEnd.
        long end = ChooseViewModel.getInstance().getPreviewDurationSeconds() * 1000 + VideoEditor.getInstance().getStartOffset();
        if (time > end) {
            onPlaybackEnd();
        }
    }

    @Override
    public void onPlaybackEnd() {
        if (this.isFinishing()) {
            return;
        }
        //到末尾后，回退到封面位置
        this.stopPlayback();

        previewAtTime(VideoEditor.getInstance().getStartOffset());
        editor.startPlayback();

        playState = 2;
    }

    AsyncTask<Void, Integer, Map<String, Bitmap>> coverTask;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            exitPage();
        } else if (id == R.id.btn_complete) {
            publishCover();
        } else if (id == R.id.iv_play_layout) {
            // The play toggle passes pause = false, so it can pause, and it can move an
            // out-of-window preview point back to playStart.
            togglePlay(false);
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Shared by the back button and the system back key: it stops playback and sets result code 0
     * before finishing.
     */
    private void exitPage() {
        trackAction("back");

        stopPlayback();
        setResultCode(0);
        finish();
    }

    @Override
    public String getPageName() {
        return "cover";
    }

    @Override
    public void finish() {
        super.finish();
        // finish and the launch overrides notify ActivityStore. startActivityIfNeeded records
        // before launching, and the other launch overrides record after.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}

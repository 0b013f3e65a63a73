/*
 * Shows a full-screen preview that plays the edited video through the shared VideoEditor2 engine.
 * On creation it reuses an engine that is already ready. Otherwise it loads the VideoAssetImpl
 * passed in the intent, either as a template when its source is 4 or from its path. On the
 * engine's ready callback it calls setupPlayer, sets the trim range and starts playback. Engine
 * progress callbacks move the seek bar, and dragging the seek bar pauses, seeks and then resumes
 * from the chosen point. setupPlayer fills startPlayTime and endPlayTime, which frame all progress
 * maths, and onDestroy tears the engine down.
 */
package com.jalnelix.android.lib.media.video.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.R;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.editor.VideoEditor2;
import melrelor.scene.TimelineBuilder;

/**
 * 视频预览页
 */
public class VideoPreviewActivity extends BaseVideoShowActivity implements
        View.OnClickListener, VideoEditor2.PreviewListener {
    /**
     * Edit duration in milliseconds, used to turn seek bar percentages into positions.
     */
    public long videoDuration = 0;

    /**
     * Set from the engine in setupPlayer; whether these are absolute timestamps or offsets depends
     * on the engine type, as onPreviewProgress shows.
     */
    public long startPlayTime = 0l;
    protected long endPlayTime = 0l;
    /**
     * Last seek position, used as the resume point when a drag ends.
     */
    protected long previewTime = 0;
    private FrameLayout playLayout;
    private SeekBar progressBar;
    private TextView durationText;
    private View pauseButton;
    private View pauseSmallButton;
    private Button closeButton;
    private VideoAssetImpl videoAsset;
    // 预览引擎
    protected VideoEditor2 player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are added before super.onCreate and setContentView so they are in place
        // when the window is created.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // 预览的时候，防止因屏幕闪屏问题而造成暂停播放
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 全屏操作
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        player = VideoEditor2.getInstance();
        // A missing extra leaves videoAsset null, which makes loadVideo fail and shows the load
        // error.
        videoAsset = (VideoAssetImpl) getIntent().getParcelableExtra("key_video_editer_assets");

        setContentView(R.layout.wdv_activity_preview);

        pauseButton = findViewById(R.id.pause_play);
        pauseSmallButton = findViewById(R.id.pause_play_small);
        closeButton = findViewById(R.id.button_close);
        playLayout = findViewById(R.id.play_layout);
        progressBar = findViewById(R.id.play_seek_bar);
        durationText = findViewById(R.id.play_txt_duration);
        // A ready engine is set up and played at once; otherwise loading is asynchronous and
        // playback starts in a ready callback.
        if (player.isReady()) {
            setupPlayer();
            startPlayFromRange();
        } else {
            if (!loadVideo()) {
                showLoadError();
            }
        }
    }

    @Override
    public FrameLayout createVideoPreviewLayout() {
        return (FrameLayout) findViewById(R.id.play_layout);
    }

    @Override
    public void notifyPlayStateChange(int newState) {
        // States 1, 2 and 6 hide the large pause button and select the small one; every other
        // state shows the large one.
        if (newState == 1 || newState == 2 || newState == 6) {
            pauseButton.setVisibility(View.GONE);
            pauseSmallButton.setSelected(true);
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            pauseSmallButton.setSelected(false);
        }
    }

    private void showLoadError() {
        // Sends result -2 with the message before the toast and before the activity closes.
        sendResult(-2, "未加载视频，请初始化");
        Toast.makeText(this, "未加载视频，请初始化", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void setupPlayer() {
        MusicModel model = MediaStoryBoard.getInstance().getMusicModel();
        // Seeks the engine, then re-applies any storyboard music before reading times, so the
        // range reflects the current edit.
        player.seekEngine();
        if (model != null){
            MediaStoryBoard.getInstance().applyMusic(model);
        }
        startPlayTime = player.getStartTime();
        endPlayTime = player.getEndTime();
        videoDuration = player.getEditDuration();
        // 增加回调
        player.addPreviewListener(this);
        durationText.setText(formatTime(videoDuration));
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        playLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // For a non-custom engine the range start resets to 0; the range end is always the edit
        // duration.
        if (!player.isCustomEngine()) {
            mRangeStart = 0;
        }
        mRangeEnd = player.getEditDuration();
    }

    private void loadTemplateAndPlay(final VideoAssetImpl asset) {
        long tempId = asset.getEditContext().getVideoInfo().getVideoTemplateId();
        // A positive template id fetches template details under category "12". Zero or less uses
        // the original template with the asset's random background music appended.
        if (tempId > 0) {
            MaterialBoxManager.getInstance()
                    .getMaterialDetail("12",
                            tempId,
                            new MaterialResourceCallback() {
                                @Override
                                public void onSuccess(Object item) {
                                    applyMaterial((TemplateMaterial) item);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    // A failed template fetch closes the preview.
                                    finish();
                                }

                                public void applyMaterial(final TemplateMaterial material) {
                                    if (material != null) {
                                        VideoEditor2.getInstance().
                                                setTemplate(asset.getAssets(), material);
                                        // Template playback uses rate 1, while the plain path in
                                        // loadVideo uses 6.
                                        VideoEditor2.getInstance().setPlaybackRate(1);

                                        VideoEditor2.getInstance().addReadyListener(new VideoEditor2.ReadyListener() {
                                            @Override
                                            public void readySuccess() {
                                                // setupPlayer must run before the trim range is set
                                                // and playback starts, because it reads the engine
                                                // times and registers the listeners.
                                                setupPlayer();
                                                long startEditTime = videoAsset.getEditContext().getVideoInfo().getStartEditTime();
                                                long endEditTime = videoAsset.getEditContext().getVideoInfo().getEndEditTime();
                                                player.setTrimRange(startEditTime, endEditTime);
                                                startPlayFromRange();

                                            }

                                            @Override
                                            public void readyFail() {
                                                finish();
                                            }
                                        });
                                    }
                                }
                            });
        } else {
            try {
                TemplateMaterial material = TemplateMaterial.getOriginalTempMaterial();
                // 解析模版的配乐内容，如果附带有配乐
                TimelineBuilder.appendAudioMaterial(material, asset.getRandomBgm());
                VideoEditor2.getInstance().setTemplate(asset.getAssets(), material);
                VideoEditor2.getInstance().setPlaybackRate(1);
                VideoEditor2.getInstance().addReadyListener(new VideoEditor2.ReadyListener() {
                    @Override
                    public void readySuccess() {
                        setupPlayer();
                        long startEditTime = videoAsset.getEditContext().getVideoInfo().getStartEditTime();
                        long endEditTime = videoAsset.getEditContext().getVideoInfo().getEndEditTime();
                        player.setTrimRange(startEditTime, endEditTime);
                        startPlayFromRange();
                    }

                    @Override
                    public void readyFail() {
                        finish();
                    }
                });


            } catch (Exception ex) {
                // An exception here is only printed, so the activity stays open without playback
                // starting.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Returns false only when there is no asset. Otherwise it returns true as soon as loading has
     * started, before the engine is ready.
     */
    private boolean loadVideo() {
        if (videoAsset == null) {
            return false;
        }
        // 首先检测当前播放引擎状态
        player.getDuration();
        final String savePath = videoAsset.getPath();

        final long startTime = videoAsset.getEditContext().getVideoInfo().getStartEditTime();
        final long endTime = videoAsset.getEditContext().getVideoInfo().getEndEditTime();

        // Source 4 goes through template loading; any other source initializes the engine from the
        // asset path.
        if (videoAsset.getFrom() == 4) {
            loadTemplateAndPlay(videoAsset);
        } else {
            VideoEditor2.getInstance().initEngine(savePath);
            VideoEditor2.getInstance().setPlaybackRate(6);
            VideoEditor2.getInstance().addReadyListener(new VideoEditor2.ReadyListener() {
                @Override
                public void readySuccess() {
                    // 添加当前引擎渲染回调
                    setupPlayer();
                    player.setTrimRange(startTime, endTime);
                    startPlayFromRange();
                }

                @Override
                public void readyFail() {
                    finish();
                }
            });
        }
        return true;
    }

    @Override
    public void previewAtTime(long millisecond) {
        // Playback is paused before seeking. previewTime keeps the seek position so
        // onStopTrackingTouch can resume from it.
        pausePlay();
        //播放引擎锚定到特定位置
        player.seekTo(millisecond);
        previewTime = millisecond;
        // Marks the seeking state, which notifyPlayStateChange treats like playing for the
        // buttons.
        mCurrentState = 6;
        notifyPlayStateChange(mCurrentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the activity lifecycle: it resumes here and pauses in onPause.
        resumePlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared engine is destroyed first, then this activity is removed as a preview
        // listener.
        VideoEditor2.getInstance().destroyEngine();
        VideoEditor2.getInstance().removePreviewListener(this);
    }

    /**
     * 返回当前播放进度
     */
    @Override
    public void onPreviewProgress(int ms) {
        // A custom engine reports absolute timestamps. For example, with start 2000, end 12000 and
        // ms 7000, the progress is (5000*100)/10000 = 50. A timestamp outside the range counts as
        // finished.
        if (VideoEditor2.getInstance().isCustomEngine()) {
            // 返回当前进度
            // custom返回当前时间戳，需要作时间戳校正，转换为进度播放
            if (ms > endPlayTime || ms < startPlayTime) {
                onPreviewFinished();
            } else {
                progressBar.setProgress((int) ((ms - startPlayTime) * 100
                        / (endPlayTime - startPlayTime)));
            }
        } else {
            // 返回预览的播放进度，假如到达指定播放时间，如果是裁剪情况下，那就提早结束
            if (ms >= (endPlayTime - startPlayTime)) {
                onPreviewFinished();
            } else {
                progressBar.setProgress((int) (ms * 100 / (endPlayTime - startPlayTime)));
            }
        }
    }

    /**
     * 结束回调
     */
    @Override
    public void onPreviewFinished() {
        // Only a custom engine loops by restarting the range; for other engines finishing does
        // nothing here.
        if (VideoEditor2.getInstance().isCustomEngine()) {
            // 预览重复播放
            startPlay(startPlayTime, endPlayTime);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_layout) {
            // States 1 and 2 pause on tap; every other state resumes.
            if (mCurrentState == 1
                    || mCurrentState == 2) {
                pausePlay();
            } else {
                resumePlay();
            }
        } else if (v.getId() == R.id.button_close) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Playback stops after super.finish, and ActivityStore is told about the task last.
        super.finish();
        stopPlay();
        ActivityStore.detectAppTask(this);
    }

    private String formatTime(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        // Minutes are not wrapped into hours, so 125000 ms gives "02:05" and 3600000 ms gives
        // "60:00"; negative input shows "00:00".
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags seek. Progress is a percentage of videoDuration, so 40 with
                // 15000 ms seeks to 6000.
                previewAtTime(progress * videoDuration / 100);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Seeks to the current thumb position as soon as a drag begins, before any movement.
            previewAtTime(seekBar.getProgress() * videoDuration / 100);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Resumes from the last seek position, passing the trim span as the second argument.
            startPlay(previewTime, endPlayTime - startPlayTime);
        }
    };

    @Override
    public String pageName() {
        // Fixed page name for this screen.
        return "preview";
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each way of starting another activity is recorded with ActivityStore, here after the
        // start.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the start is recorded before super is called, so it is recorded even if no activity
        // is started.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}

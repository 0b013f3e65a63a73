/*
 * Lets the user pick a time window of a video and turn it in 90-degree steps, then clips it and
 * optionally rotates it with chained FFmpeg commands. onCreate reads the intent and video
 * metadata, builds a horizontal thumbnail strip that a background thread fills through
 * MainHandler, lays a range seek bar over the strip and prepares looped playback. Scrolling the
 * strip sets scrollPos, and the bar's thumbs give offsets inside the visible window. Both feed
 * leftProgress and rightProgress, which drive seeking, the scan line and the final clip. The flag
 * startReady decides whether a finished seek or playback restarts the video.
 */
package com.fenvolin.videolib.process;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.videolib.Log;
import com.fenvolin.videolib.R;
import com.fenvolin.videolib.VHelper;
import com.fenvolin.videolib.ffmpeg.IFFMpegCallback;
import com.fenvolin.videolib.ffmpeg.cmd.CMDClip;
import com.fenvolin.videolib.ffmpeg.cmd.CMDRotate;
import com.fenvolin.videolib.mediaview.TextureVideoView;
import com.fenvolin.videolib.preview.VideoPreviewActivity;
import com.fenvolin.videolib.process.utils.ExtractVideoInfoUtils;
import com.fenvolin.videolib.process.utils.PictureUtils;
import com.fenvolin.videolib.process.utils.UIUtils;
import com.fenvolin.videolib.recorder.BaseRecorderActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 编辑界面
 *
 */
public class VideoEditActivity extends BaseRecorderActivity {

    private static final String TAG = VideoEditActivity.class.getSimpleName();

    private TextureVideoView video;
    /**
     * Video length in milliseconds, taken from the extractor's length string.
     */
    private long duration;
    private RecyclerView recycler;
    private VideoEditAdapter adapter;
    private String path, outputDirPath;
    /**
     * Horizontal margin in pixels (35dp). It pads the seek bar, is the edge spacing of the strip
     * and is the scan line's starting offset.
     */
    private int LEFT_RIGHT_MARGIN;
    /**
     * Rotation the user added, in degrees. It is always a multiple of 90, and the rotation end
     * listener keeps it in [0, 360).
     */
    private int videoDegree = 0;
    private CMDClip cmdClip;
    private CMDRotate cmdRotate;
    private RangeSeekBar rangebar;
    private LinearLayout layout_rangebar;
    /**
     * Number of thumbnails that fit across the visible width, so each thumbnail is maxWidth / 10
     * pixels wide.
     */
    private static final int MAX_COUNT_RANGE = 10;
    /**
     * Fallback limits only; initData replaces both with intent extras. They are static, so every
     * instance shares them.
     */
    private static long minCutDuration = 2 * 1000L;
    private static long maxCutDuration = 10 * 1000L;
    private View back, ok;
    private TextView text_select;
    private TextView dialogTextView;

    private MediaPlayer player;
    /**
     * When true, a finished seek or a finished playback restarts the video. It is false while a
     * thumb is dragged or the strip is scrolling.
     */
    private boolean startReady;

    private RecyclerView.OnScrollListener mOnScrollListener;
    /**
     * Strip offset last acted on. It is compared with the new offset so that moves smaller than
     * the touch slop are ignored.
     */
    private int lastScrollX;
    /**
     * Milliseconds hidden to the left of the visible window by scrolling. It is added to the bar
     * values to get absolute times.
     */
    private long scrollPos = 0;
    private int scaledTouchSlop;

    private ValueAnimator animator;
    private ImageView scan;

    /**
     * Delivers extracted thumbnails to the adapter on the main thread. The weak reference lets a
     * finished activity be collected while frames are still arriving.
     */
    private static class MainHandler extends Handler{

        private final WeakReference<VideoEditActivity> mActivity;

        MainHandler(VideoEditActivity activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            VideoEditActivity activity = mActivity.get();
            // Only messages with what 0 carry a frame. They are dropped once the activity or its
            // adapter is gone.
            if (activity != null && msg.what == 0 && activity.adapter != null) {
                VideoEditInfo info = (VideoEditInfo) msg.obj;
                activity.adapter.addItemVideoInfo(info);
            }
        }
    }

    private final MainHandler mUIHandler = new MainHandler(this);

    private ExtractFrameWorkThread extractFrameWorkThread;
    private RangeSeekBar.OnRangeSeekBarChangeListener mOnRangeSeekBarChangeListener;

    private ExtractVideoInfoUtils mExtractVideoInfoUtil;
    private float averagePxMs;//每毫秒多少像素
    private float averageMsPx;//每像素多少毫秒
    /**
     * Absolute start and end of the selected clip in the video, in milliseconds.
     */
    private long leftProgress, rightProgress;
    private ValueAnimator rotateAnim;
    private ImageView rotate;
    
    /**
     * videoW and videoH are the upright display size. maxWidth is the screen width minus both
     * margins, the pixel width of the visible window.
     */
    private int videoW, videoH, videoRotation, maxWidth;

    private String videoFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the selection loops.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_edit);
        // Order matters: initView needs maxWidth and duration from initData, initEditVideo needs
        // the recycler from initView, and initPlay needs the video view.
        initData();
        initView();
        initEditVideo();
        initPlay();
        Log.e("tag", "can_write:" + Environment.getExternalStorageDirectory().canWrite());
    }

    private void initData() {
        path = getIntent().getStringExtra("video_path");
        videoFrom = getIntent().getStringExtra("video_from");
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "视频文件不存在", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        LEFT_RIGHT_MARGIN = UIUtils.dip2px(this, 35);
        // Intent extras, read as ints, override the library-wide cut limits.
        minCutDuration = getIntent().getIntExtra("min_duration", VHelper.minRecordCutDurationMs);
        maxCutDuration = getIntent().getIntExtra("max_duration", VHelper.maxRecordCutDurationMs);

        mExtractVideoInfoUtil = new ExtractVideoInfoUtils(path);

        duration = Long.valueOf(mExtractVideoInfoUtil.getVideoLength());

        videoRotation = mExtractVideoInfoUtil.getVideoDegree();
        videoW = mExtractVideoInfoUtil.getVideoWidth();
        videoH = mExtractVideoInfoUtil.getVideoHeight();
        // For 90 or 270 degrees the stored size is sideways, so width and height are swapped in
        // place with XOR. For example, 1920x1080 with rotation 90 becomes videoW 1080, videoH
        // 1920.
        if (videoRotation == 90 || videoRotation == 270) {
            videoW ^= videoH;
            videoH ^= videoW;
            videoW ^= videoH;
        }

        // For example, a 1080px screen with a 105px margin (35dp at density 3) gives 870px.
        maxWidth = UIUtils.getScreenWidth(this) - LEFT_RIGHT_MARGIN * 2;

        scaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the preview started after a gallery clip succeeds. Its result is passed
        // straight back to this screen's caller.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void initView() {
        layout_rangebar = findViewById(R.id.layout_range_seekbar);
        text_select = findViewById(R.id.text_select_duration);
        rotate = findViewById(R.id.view_rotate);
        video = findViewById(R.id.video_view);

        scan = findViewById(R.id.image_scan);

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Item width is one tenth of the visible width, e.g. 870 / 10 = 87px, so ten thumbnails
        // fill the window.
        adapter = new VideoEditAdapter(this, (maxWidth / MAX_COUNT_RANGE));
        recycler.setAdapter(adapter);

        recycler.addOnScrollListener(mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, seek to the new start. startReady lets the seek-complete
                // listener resume playback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    seekToClosedPosition(leftProgress);
                    startReady = true;
                } else {
                    startReady = false;
                    if (video != null && video.isPlaying()) {
                        videoPause();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollX = getScrollXDistance();
                // Ignores movement smaller than the touch slop since the last handled offset.
                if (Math.abs(lastScrollX - scrollX) < scaledTouchSlop) {
                    return;
                }
                // An offset of minus the margin means the strip sits at its very start. Otherwise
                // pixels become milliseconds: with averageMsPx 11.49 and scrollX 330, (105 + 330)
                // * 11.49 ≈ 5000 ms.
                if (scrollX == -LEFT_RIGHT_MARGIN) {
                    scrollPos = 0;
                } else {
                    scrollPos = (long) (averageMsPx * (LEFT_RIGHT_MARGIN + scrollX));
                    leftProgress = rangebar.getSelectedMinValue() + scrollPos;
                    rightProgress = rangebar.getSelectedMaxValue() + scrollPos;
                    seekToClosedPosition(leftProgress);
                }
                lastScrollX = scrollX;
            }
        });
        back = findViewById(R.id.back);
        ok = findViewById(R.id.ok);

        int newDuration;
        // The label shows the window length in whole seconds, capped at maxCutDuration. For
        // example, a 7.6 s video shows 8s.
        if (duration > maxCutDuration) {
            newDuration = Math.round(maxCutDuration / 1000f);
        } else {
            newDuration = Math.round(duration / 1000f);
        }

        text_select.setText("已选择" + newDuration + "s");

        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoRotate();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {//裁剪
            @Override
            public void onClick(View v) {
                // The progress dialog stays open until the clip command reports success or an
                // error.
                dialogTextView = showProgressDialog();
                dialogTextView.setText("视频编译中");
                clipAndRotate(new IFFMpegCallback() {
                    @Override
                    public void onSuccess(String outPath) {
                        closeProgressDialog();
                        // Clips chosen from the gallery go to the preview screen for a result.
                        // Otherwise the output path is returned to the caller at once.
                        if (videoFrom.equals("gallery_select")) {
                            Intent intent = new Intent(VideoEditActivity.this, VideoPreviewActivity.class);
                            intent.putExtra("video_path", outPath);
                            intent.putExtra("video_from", "gallery_select");
                            startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("video_path", outPath);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(final int code) {
                        Log.e(TAG, "CMDRotate run error! code " + code);
                        // The toast and the dialog close are posted with runOnUiThread, so the UI
                        // calls run on the main thread whichever thread reports the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoEditActivity.this, "视频编译错误码：" + code, Toast.LENGTH_SHORT).show();
                                closeProgressDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 裁剪和旋转
     */
    private void clipAndRotate(IFFMpegCallback callback) {
        // Cuts from leftProgress to rightProgress of the source file.
        cmdClip = CMDClip.newCMD(path, null, leftProgress, rightProgress);
        // A rotate step is built only when the user's rotation is not a multiple of 360. The
        // source rotation is added and reduced mod 360, e.g. user 90 plus source 90 gives 180.
        if (videoDegree % 360 != 0) {
            cmdRotate = CMDRotate.asMiddleCMD((videoDegree + mExtractVideoInfoUtil.getRotation()) % 360);
        }
        // The rotate step is chained after the clip, and the callback receives the final result.
        cmdClip.next(cmdRotate).run(callback);
    }

    /**
     * 初始化底部展示Video的RecyclerView
     */
    private void initEditVideo() {
        int size;
        int extractW;
        boolean isOverlength;
        // A short video spreads 10 thumbnails over the visible width. A longer one gets
        // proportionally more, e.g. 30000 ms with a 10000 ms cap gives 30 thumbnails and a 2610px
        // strip.
        if (this.duration <= maxCutDuration) {
            size = MAX_COUNT_RANGE;
            extractW = maxWidth;
            isOverlength = false;
        } else {
            size = (int) (this.duration * 1f / (maxCutDuration * 1f) * MAX_COUNT_RANGE);
            extractW = (maxWidth / MAX_COUNT_RANGE) * size;
            isOverlength = true;
        }
        recycler.addItemDecoration(new EditSpacingItemDecoration(LEFT_RIGHT_MARGIN, size));
        // 初始化裁剪控件
        if (isOverlength) {
            // For long videos the bar spans only the visible window; the rest is reached by
            // scrolling, which adds scrollPos.
            rangebar = new RangeSeekBar(this, 0L, maxCutDuration);
            rangebar.setSelectedMaxValue(maxCutDuration);
        } else {
            rangebar = new RangeSeekBar(this, 0L, this.duration);
            rangebar.setSelectedMaxValue(this.duration);
        }
        rangebar.setSelectedMinValue(0L);
        rangebar.setPadding(LEFT_RIGHT_MARGIN, 0, LEFT_RIGHT_MARGIN, 0);
        // The bar keeps at least this many milliseconds between the thumbs.
        rangebar.setMinCutTime(minCutDuration);
        // Reports values during the drag, not only on release, so the frame preview follows the
        // thumb.
        rangebar.setNotifyWhileDragging(true);
        rangebar.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
                if (isMin) {
                    // For the minimum thumb the label shows the minimum cut length in whole
                    // seconds, e.g. 2000 ms shows 2s.
                    text_select.setText("已选择" + minCutDuration / 1000 + "s");
                } else {
                    text_select.setText("已选择" + Math.round((maxValue - minValue) / 1000f) + "s");
                }
                // Bar values are relative to the visible window, and scrollPos turns them into
                // positions in the whole video.
                leftProgress = scrollPos + minValue;
                rightProgress = scrollPos + maxValue;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        startReady = false;
                        videoPause();
                        break;
                    case MotionEvent.ACTION_UP:
                        // seek 完成后由 OnSeekCompleteListener 自动播放
                        seekToClosedPosition(leftProgress);
                        startReady = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        startReady = false;
                        // While dragging, seek to whichever thumb is held, so the video shows the
                        // frame at that edge.
                        seekToClosedPosition(pressedThumb == RangeSeekBar.Thumb.MIN ? leftProgress : rightProgress);
                        break;
                }
            }
        });

        layout_rangebar.addView(rangebar);

        // Milliseconds per strip pixel, e.g. 30000 / 2610 ≈ 11.49. Scrolling uses it to turn pixel
        // offsets into time.
        averageMsPx = this.duration * 1.0f / extractW * 1.0f;
        outputDirPath = PictureUtils.getSaveEditThumbnailDir(this);
        // Thumbnail width equals the adapter item width, and the height is 50dp. The thread
        // extracts size frames spread from 0 to the full duration.
        int key = (UIUtils.getScreenWidth(this) - 2 * LEFT_RIGHT_MARGIN) / MAX_COUNT_RANGE;
        extractFrameWorkThread = new ExtractFrameWorkThread(key, UIUtils.dip2px(this, 50), mUIHandler, path, outputDirPath, 0, this.duration, size);
        extractFrameWorkThread.start();

        // 初始化偏移
        leftProgress = 0;
        // The initial window starts at 0 and spans the cap or the whole video, matching the bar's
        // selected range.
        if (isOverlength) {
            rightProgress = maxCutDuration;
        } else {
            rightProgress = this.duration;
        }
        // 计算每毫秒多少像素值
        averagePxMs = (maxWidth * 1.0f / (rightProgress - leftProgress));
    }

    private void initPlay() {
        // Lets the first seek completion, from onResume, start playback.
        startReady = true;
        video.setVideoPath(path);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // When playback reaches the end, it restarts from the selection start unless the user
            // is dragging or scrolling.
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (startReady) {
                    videoStart();
                }
            }
        });
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player is kept so seeks can use the precise seek mode. Each completed seek
                // restarts playback while startReady holds, which makes the selection loop.
                player = mp;
                if (player != null) {
                    player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (startReady) {
                                videoStart();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * API 26 及以上跳转到最近的帧
     */
    private void seekToClosedPosition(long leftProgress) {
        if (player != null) {
            // SEEK_CLOSEST lands on the exact frame instead of a nearby sync frame. Older devices
            // and an unprepared player fall back to the view's millisecond seek.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                player.seekTo(leftProgress, MediaPlayer.SEEK_CLOSEST);
            } else {
                video.seekTo((int) leftProgress);
            }
        } else {
            video.seekTo((int) leftProgress);
        }
    }

    private int getScrollXDistance() {
        // Estimates the strip's horizontal offset by assuming equal item widths. For example,
        // position 3, width 87 and left -20 give 3 * 87 + 20 = 281.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemWidth = firstVisibleChildView.getWidth();
        return (position) * itemWidth - firstVisibleChildView.getLeft();
    }

    private void startScanAnim() {
        if (scan.getVisibility() == View.GONE) {
            scan.setVisibility(View.VISIBLE);
        }
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scan.getLayoutParams();
        // Moves the scan line's left margin from the selection start pixel to its end pixel, in a
        // line, over the selection length in ms. For example, 0..10000 ms at 0.087 px/ms gives 105
        // to 975 px over 10 s.
        animator = ValueAnimator.ofInt((int) (LEFT_RIGHT_MARGIN + (leftProgress - scrollPos) * averagePxMs), (int) (LEFT_RIGHT_MARGIN + (rightProgress - scrollPos) * averagePxMs))
                .setDuration((rightProgress - scrollPos) - (leftProgress - scrollPos));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer) animation.getAnimatedValue();
                scan.setLayoutParams(params);
            }
        });
        animator.start();
    }


    private void videoRotate() {
        if (rotateAnim != null) {
            // Taps are ignored while a quarter turn is animating; one animator is reused for every
            // turn.
            if (rotateAnim.isStarted() || rotateAnim.isRunning()) {
                return;
            }
        } else {
            rotateAnim = ValueAnimator.ofFloat(0, 1);
        }
        final float scaleV, scaleH;
        // Going from upright to sideways, the scale moves from 1 to w/h, and back the other way.
        // For example, with 1080x1920 the ratio is 0.5625, so scaleH is -0.4375 and the view
        // shrinks to fit as it turns.
        if (videoDegree % 180 == 0) {
            scaleV = 1f;
            scaleH = videoW * 1f / videoH - 1f;
        } else {
            scaleV = videoW * 1f / videoH;
            scaleH = 1f - scaleV;
        }
        rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Rotation runs from the current videoDegree to 90 degrees past it.
                video.setRotation(videoDegree + 90 * f);
                video.setScaleX(scaleH * f + scaleV);
                video.setScaleY(scaleH * f + scaleV);
            }
        });
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The degree wraps to 0 at 360. Listeners are removed because each call adds new
                // ones to the shared animator.
                videoDegree += 90;
                if (videoDegree >= 360) {
                    videoDegree = 0;
                }
                rotateAnim.removeAllListeners();
                rotateAnim.removeAllUpdateListeners();
            }
        });
        rotateAnim.setDuration(500);
        rotateAnim.start();
    }

    private Handler handler = new Handler();
    /**
     * Reposts itself every updateFrequency ms to check the loop end, until removeCallbacks stops
     * it.
     */
    private Runnable videoProgressRunnable = new Runnable() {
        @Override
        public void run() {
            videoProgressUpdate();
            handler.postDelayed(videoProgressRunnable, updateFrequency);
        }
    };
    private int updateFrequency = 500;//视频播放更新频率

    private void videoStart() {
        // The scan line is restarted from the selection start. Pending progress checks are removed
        // before posting, so only one check loop runs.
        video.start();
        stopScanAnim();
        startScanAnim();
        handler.removeCallbacks(videoProgressRunnable);
        handler.post(videoProgressRunnable);
    }

    private void videoPause() {
        // Progress checks stop only when the video was playing; the scan line is hidden and
        // cancelled either way.
        if (video != null && video.isPlaying()) {
            video.pause();
            handler.removeCallbacks(videoProgressRunnable);
        }
        if (scan.getVisibility() == View.VISIBLE) {
            scan.setVisibility(View.GONE);
        }
        stopScanAnim();
    }

    //更新进度，视频播放截取
    private void videoProgressUpdate() {
        long progress = video.getCurrentPosition();
        // Once playback passes the selection end, seek back to its start; the seek-complete
        // listener resumes play. The 500 ms polling lets playback run up to that far past the end.
        if (progress >= rightProgress) {
            seekToClosedPosition(leftProgress);
        }
    }

    private void stopScanAnim() {
        scan.clearAnimation();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the screen, seek to the selection start and play again.
        if (video != null) {
            seekToClosedPosition(leftProgress);
            videoStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video != null && video.isPlaying()) {
            videoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any clip in progress, the animations and playback. It releases the extractor,
        // stops frame extraction, drops pending handler messages and deletes the thumbnail
        // directory.
        if (cmdClip != null) {
            cmdClip.cancel();
        }
        if (animator != null) {
            animator.cancel();
        }
        if (rotateAnim != null) {
            rotateAnim.cancel();
            rotateAnim.removeAllUpdateListeners();
        }
        if (video != null) {
            video.stopPlayback();
        }
        if (mExtractVideoInfoUtil != null) {
            mExtractVideoInfoUtil.release();
        }
        recycler.removeOnScrollListener(mOnScrollListener);

        if (null != extractFrameWorkThread) {
            extractFrameWorkThread.stopExtract();
        }
        mUIHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(outputDirPath)) {
            PictureUtils.deleteFile(new File(outputDirPath));
        }
    }

}

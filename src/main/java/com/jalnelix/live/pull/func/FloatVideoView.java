/*
 * Shows a live stream in a small draggable overlay window that floats above other content and
 * snaps to a side of the screen when released. show sizes the window through initLayoutParams,
 * configures the PLVideoView in startPlayback and adds the view through the WindowManager; hide
 * stops playback and removes it. onTouchEvent moves the window by rewriting layoutParams, using
 * startX/startY as the position where the last drag ended. A touch that ends exactly where it
 * began is treated as a tap and opens PullStreamActivity. layoutParams, the screen sizes and the
 * start offsets are shared state that show must set before any touch arrives.
 */
package com.jalnelix.live.pull.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pili.pldroid.player.widget.PLVideoView;
import com.jalnelix.live.base.tools.DensityUtil;
import com.jalnelix.live.pull.LiveConfig;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.activity.PullStreamActivity;
import com.jalnelix.live.pull.func.player.PlayerOptionsFactory;

public class FloatVideoView extends FrameLayout {
    /**
     * Gap kept between the window and the screen edges, and also the starting right offset; 8dp is
     * converted to pixels once when the class loads.
     */
    private static final int edgeMargin = DensityUtil.dp2px(LiveConfig.getContext(), 8.0F);
    /**
     * Starting distance of the window from the bottom edge, because with BOTTOM gravity y counts
     * upward from the bottom.
     */
    private static final int initialOffsetY = DensityUtil.dp2px(LiveConfig.getContext(), 56.0F);

    private WindowManager.LayoutParams layoutParams;
    private Context appContext;

    private View loadingView;
    PLVideoView videoView;
    private ImageView closeButton;
    WindowManager windowManager;

    private int statusBarHeight = 0;
    private int screenHeight = 0;
    private int screenWidth = 0;
    private int floatWidth = 0;
    private int floatHeight = 0;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private int downRawX = 0;
    private int downRawY = 0;
    /**
     * Window offsets at the end of the last drag; each move adds the finger's displacement to
     * these rather than to the live layoutParams, so the window does not run ahead of the finger.
     */
    private int startX = 0;
    private int startY = 0;

    String videoPath;
    /**
     * Bound to the main looper so the messages posted by restartLoadingTimer are handled on the UI
     * thread by HandlerCallback.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new HandlerCallback(this));

    public FloatVideoView(Context context) {
        super(context);
        init(context);
    }

    public FloatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        appContext = context.getApplicationContext();
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // When the system dimen lookup fails or gives zero, 50 px is used so the top-edge clamp in
        // onTouchEvent still keeps a gap below the status bar.
        if (statusBarHeight <= 0) {
            statusBarHeight = 50;
        }
        LayoutInflater.from(context).inflate(R.layout.live_pull_layout_float_video, this, true);
        windowManager = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        bindViews();
    }

    private void bindViews() {
        videoView = (PLVideoView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading);
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(new CloseClickListener(this));

        setupErrorListener();
    }

    /**
     * Reads the display size on every show, so a rotation between shows is picked up. TYPE_TOAST
     * lets the view be added without an Activity window, and FLAG_NOT_FOCUSABLE with
     * FLAG_NOT_TOUCH_MODAL let touches outside the overlay, and key input, reach whatever lies
     * beneath. Example: on a 1080x1920 display the window is 270x384 px.
     */
    private void initLayoutParams() {
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.RGB_565;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With RIGHT|BOTTOM gravity, x and y are distances from the right and bottom edges, which
        // is why onTouchEvent subtracts finger movement instead of adding it.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.width = screenWidth / 4;
        params.height = screenHeight / 5;
        params.windowAnimations = android.R.style.Animation_Translucent;
        params.x = edgeMargin;
        params.y = initialOffsetY;

        this.layoutParams = params;
        floatWidth = params.width;
        floatHeight = params.height;
        startX = params.x;
        startY = params.y;
    }

    private void startPlayback(String path) {
        videoPath = path;
        videoView.setAVOptions(PlayerOptionsFactory.create());
        loadingView.setVisibility(VISIBLE);
        // The player shows and hides loadingView while it buffers; it is made visible first so a
        // spinner shows until the first frames arrive.
        videoView.setBufferingIndicator(loadingView);
        videoView.setDisplayAspectRatio(1);
        videoView.setVideoPath(path);
    }

    /**
     * Any window already attached is removed first, so repeated calls never add the view twice; an
     * empty path returns after that removal and leaves the overlay hidden.
     */
    public void show(String path) {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
        if (TextUtils.isEmpty(path) || videoView == null) {
            return;
        }

        initLayoutParams();
        startPlayback(path);
        videoView.start();
        // Added last, so the layout params from initLayoutParams are in place before the first
        // touch can arrive.
        windowManager.addView(this, layoutParams);
    }

    public void hide() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // removeView requires that show has added this view first.
        windowManager.removeView(this);
    }

    private void setupErrorListener() {
        videoView.setOnErrorListener(new PlayerErrorListener(this));
    }

    /**
     * Shows the loading view and drops every pending message and callback so only one timer is
     * outstanding, then posts message 1024 to HandlerCallback after 500 ms.
     */
    final void restartLoadingTimer() {
        loadingView.setVisibility(VISIBLE);
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(handler.obtainMessage(1024), 500L);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Offsets grow as the finger moves left or up because they are measured from the
                // right and bottom edges. Example: startX 24 and the finger moves from raw x 900
                // to 800, so x becomes 900 - 800 + 24 = 124, which is 100 px further from the
                // right edge.
                layoutParams.x = downRawX - (int) event.getRawX() + startX;
                layoutParams.y = downRawY - (int) event.getRawY() + startY;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            }
            case MotionEvent.ACTION_UP: {
                float x = event.getRawX();
                float y = event.getRawY();
                // Counts as a tap only when the integer raw position is exactly the same as at
                // ACTION_DOWN; a drift of even one pixel counts as a drag.
                if (downRawX == (int) x && downRawY == (int) y) {
                    // 没有移动,当做是点击事件
                    Intent intent = new Intent(appContext, PullStreamActivity.class);
                    intent.putExtra("live_pull_stream_address", "rtmp://live.hkstv.hk.lxdns.com/live/hks");
                    intent.putExtra("liveId", 261);
                    // 非Activity的上下文需要设置flag
                    if (!(appContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    appContext.startActivity(intent);
                }

                // Release in the upper half: if the window's top lies above the status bar plus
                // margin, y (measured from the bottom) is reduced by the overlap, which moves the
                // window down. In the lower half y is only held at least edgeMargin from the
                // bottom.
                if (y <= (screenHeight / 2)) {
                    // 移动到上半部分
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    if (location[1] < edgeMargin + statusBarHeight) {
                        layoutParams.y -= (edgeMargin + statusBarHeight - location[1]);
                    }
                } else {
                    layoutParams.y = (layoutParams.y < edgeMargin) ? edgeMargin : layoutParams.y;
                }

                // 吸附到最近的左右边缘
                if (x < screenWidth/ 2) {
                    layoutParams.x = screenWidth - floatWidth - edgeMargin;
                } else {
                    layoutParams.x = edgeMargin;
                }

                // Stored so the next drag starts from the snapped position, not from where the
                // finger left the window.
                startX = layoutParams.x;
                startY = layoutParams.y;
                windowManager.updateViewLayout(this, layoutParams);

                break;
            }
            default:
                break;
        }

        // Consumes every touch event so MOVE and UP keep arriving after DOWN.
        return true;
    }
}

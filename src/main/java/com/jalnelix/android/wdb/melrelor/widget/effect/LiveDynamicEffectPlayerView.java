/*
 * Plays a local effect video into a transparent TextureView child, keeping the view hidden until a
 * first frame arrives. play() checks the file, bumps the generation and shows the view at alpha 0.
 * It then waits until the view is measured and a SurfaceTexture exists. Surface, layout and size
 * callbacks all funnel into schedulePlayStart, which posts at most one start per generation, and
 * startPlayer binds a new DynamicPlayer to that surface. Player callbacks are reposted to the main
 * thread and ignored once their player or generation is no longer current; onMeasure sizes the
 * frame from the render height settings and optional content size.
 */
package com.jalnelix.android.wdb.melrelor.widget.effect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.ugckit.video.player.DynamicPlayer;
import com.jalnelix.android.lib.media.ugckit.video.player.PlayerConfig;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftUtils;

import java.io.File;

public class LiveDynamicEffectPlayerView extends FrameLayout {

    private static final String LOG_TAG = "wdzb";
    /**
     * Gap between releasing the player at the end of a clip and calling onEffectEnd; a play()
     * within these 100 ms changes the generation and suppresses that end callback.
     */
    private static final long COMPLETE_DELAY_MS = 100L;

    public enum PlaybackState {
        IDLE,
        PREPARING,
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED,
        ERROR
    }

    /**
     * isCurrent compares sources by reference, so a new VideoSource with the same path counts as a
     * different request. The one-argument constructor leaves duration, width and height at 0.
     */
    public static final class VideoSource {
        public final String path;
        public final int duration;
        public final int width;
        public final int height;
        public VideoSource(String path) { this(path, 0, 0, 0); }
        public VideoSource(String path, int duration, int width, int height) {
            this.path = path;
            this.duration = duration;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Listener calls are made on the main thread: public entry points repost themselves there, and
     * player callbacks are forwarded with post.
     */
    public interface PlayerListener {
        void onEffectStart(VideoSource source);
        default void onEffectReady(VideoSource source) {}
        void onEffectEnd(VideoSource source);
        void onEffectError(VideoSource source, Exception exception);
    }

    private TextureView textureView;

    /**
     * Checked by isCurrent and used to restart pending playback; playSource is what onEffectReady
     * reports. Both are cleared together on stop, reset, end and error.
     */
    private VideoSource source;
    private VideoSource playSource;

    /**
     * At most one live player; releasePlayer nulls this field only when it releases this exact
     * instance.
     */
    private DynamicPlayer player;
    private SurfaceTexture surfaceTexture;

    private PlayerListener listener;

    // Incremented on every play/stop/reset so stale callbacks can be ignored.
    private int generation;
    /**
     * Generation that already has a start runnable posted, or -1; it stops surface, layout and
     * size callbacks from posting duplicate starts for one request.
     */
    private int scheduledGeneration = -1;
    /**
     * Generation whose first frame has already been shown. Setting it to -1 makes the next drawn
     * frame reveal the view and fire onEffectReady again.
     */
    private int firstFrameGeneration = -1;
    /**
     * True after construction and reset, false once play accepts a source. stop leaves it false,
     * but stop also clears source, so isCurrent still fails afterwards.
     */
    private boolean idle = true;
    private boolean surfaceAvailable;
    private PlaybackState state = PlaybackState.IDLE;
    /**
     * 0 means half of the measured height, MATCH_PARENT means the full height, and a positive
     * value is an exact pixel height.
     */
    private int renderHeightPx;
    private int viewWidth;
    /**
     * Expected content size passed to EffectSizeUtil. It starts from the source metadata and is
     * replaced by the decoded size once the player reports it.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * 0 means the texture's own size is used. These values set both the buffer size and the player
     * dimensions.
     */
    private int renderWidthOverride;
    private int renderHeightOverride;
    private boolean widthLimitEnabled;
    /**
     * Last measure-spec sizes, kept for the width-limit computation and for logging.
     */
    private int viewHeight;

    public LiveDynamicEffectPlayerView(Context context) {
        this(context, null);
    }

    public LiveDynamicEffectPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveDynamicEffectPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Hidden until play; a GONE view is not drawn, so its TextureView gets no surface before
        // then.
        setVisibility(GONE);

        setClickable(false);
        setFocusable(false);
        setClipChildren(true);

        textureView = new TextureView(context);
        // Non-opaque so that transparent areas of the effect show the content behind the view.
        textureView.setOpaque(false);

        // Bottom gravity pins the texture to the bottom edge whenever it is measured smaller than
        // the frame.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM
        );

        addView(textureView, lp);
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public void setRenderHeightPx(int renderHeightPx) {
        // Negative values clamp to 0, which selects the half-height default; use
        // setRenderFullHeight for MATCH_PARENT.
        this.renderHeightPx = Math.max(0, renderHeightPx);

        requestLayout();
    }

    public void setRenderFullHeight(boolean fullHeight) {
        // Passing false returns to the half-height default, not to any earlier explicit height.
        this.renderHeightPx = fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        requestLayout();
    }

    /**
     * Requests no layout and restarts nothing. New values apply at the next startPlayer or surface
     * size change.
     */
    public void setRenderSizeOverride(int width, int height) {
        this.renderWidthOverride = Math.max(0, width);
        this.renderHeightOverride = Math.max(0, height);
    }


    public void setVideoWidthLimitEnabled(boolean enabled) {
        this.widthLimitEnabled = enabled;
        requestLayout();
    }

    /**
     * A start needs three things: a current request, a measured view and a surface. Each missing
     * piece is re-triggered elsewhere. Example: when called before the first layout, the size is
     * 0, so a runnable is posted; its scheduled start returns while a layout is pending, and
     * onLayout schedules again because player is still null.
     */
    public void play(final VideoSource source) {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    play(source);
                }
            });
            return;
        }

        // A null source is passed through to onEffectError as null.
        if (source == null || TextUtils.isEmpty(source.path)) {
            notifyError(source, new IllegalArgumentException("Effect localPath is empty"));
            return;
        }

        final File file = new File(source.path);
        // Rejected requests touch no field except state, which notifyError sets to ERROR; any
        // current player is left running.
        if (!file.exists() || file.length() <= 0L) {
            notifyError(source, new IllegalArgumentException("Effect file is unavailable: " + source.path));
            return;
        }

        this.source = source;
        this.playSource = source;
        // Only half the metadata width is used as content width; for example 1440x1280 becomes
        // content 720x1280.
        this.contentWidth = source.width / 2;
        this.contentHeight = source.height;
        requestLayout();
        state = PlaybackState.PREPARING;
        // Alpha 0 keeps the view invisible even though it is VISIBLE, until
        // onSurfaceTextureUpdated sees the first frame.
        setAlpha(0f);
        idle = false;

        // Bumping the generation invalidates runnables and player callbacks left over from earlier
        // requests.
        final int requestGeneration = ++generation;
        Log.i(LOG_TAG, "effect play requested generation=" + requestGeneration
                + ", view=" + getWidth() + "x" + getHeight()
                + ", surfaceAvailable=" + surfaceAvailable
                + ", textureAvailable=" + textureView.isAvailable()
                + ", attached=" + isAttachedToWindow()
                + ", path=" + source.path);
        setVisibility(VISIBLE);

        // Posting lets the pending layout pass run first, so the start is scheduled after
        // measurement.
        if (getWidth() <= 0 || getHeight() <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(source, requestGeneration)) {
                        Log.i(LOG_TAG, "effect waiting for measurement generation=" + requestGeneration
                                + ", view=" + getWidth() + "x" + getHeight());
                        schedulePlayStart(source, requestGeneration, "measured");
                    }
                }
            });
            return;
        }

        // No start is posted here; onSurfaceTextureAvailable resumes the request, because source
        // is set and idle is false.
        if (!surfaceAvailable || surfaceTexture == null) {
            Log.i(LOG_TAG, "effect waiting for surface generation=" + requestGeneration);
            return;
        }

        schedulePlayStart(source, requestGeneration, "play");
    }

    /**
     * Unlike reset, ends in STOPPED with idle still false, and also resets alpha.
     */
    public void stop() {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
            return;
        }

        source = null;
        playSource = null;
        state = PlaybackState.STOPPED;
        generation++;
        scheduledGeneration = -1;
        releaseCurrent();
        setVisibility(GONE);
        setAlpha(0f);
    }

    /**
     * Hides the view and clears firstFrameGeneration, so the next frame drawn into the texture
     * makes the view visible and fires onEffectReady again. The texture child is toggled invisible
     * and back to visible.
     */
    public void refreshTexture() {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshTexture();
                }
            });
            return;
        }

        setAlpha(0f);
        firstFrameGeneration = -1;
        textureView.setVisibility(INVISIBLE);
        textureView.setVisibility(VISIBLE);
    }

    public void pause() {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
            return;
        }

        // State becomes PAUSED only if the player's pause did not throw; without a player the call
        // does nothing.
        if (player != null) {
            try {
                player.pause();
                state = PlaybackState.PAUSED;
            } catch (Exception e) {
                Log.w(LOG_TAG, "pause failed", e);
            }
        }
    }

    public void resume() {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            });
            return;
        }

        // Requires the view to be VISIBLE, so a view hidden by stop, reset, end or error is not
        // restarted.
        if (player != null && getVisibility() == VISIBLE) {
            try {
                player.start();
                state = PlaybackState.PLAYING;
            } catch (Exception e) {
                Log.w(LOG_TAG, "resume failed", e);
            }
        }
    }

    /**
     * Returns to the initial IDLE state and is also run on detach; alpha is left as is, since play
     * sets it to 0 again.
     */
    public void reset() {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
            return;
        }

        source = null;
        playSource = null;
        idle = true;
        state = PlaybackState.IDLE;
        generation++;
        scheduledGeneration = -1;

        releaseCurrent();
        setVisibility(GONE);
    }

    private final TextureView.SurfaceTextureListener surfaceListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    surfaceTexture = surface;
                    surfaceAvailable = true;

                    Log.i(LOG_TAG, "effect surface available size=" + width + "x" + height
                            + ", surface=" + System.identityHashCode(surface)
                            + ", generation=" + generation);

                    if (source != null && !idle) {
                        schedulePlayStart(source, generation, "surface-available");
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    // Uses the same override-or-view rule as startPlayer, so the buffer keeps
                    // matching the player's render size.
                    surface.setDefaultBufferSize(
                            renderWidthOverride > 0 ? renderWidthOverride : width,
                            renderHeightOverride > 0 ? renderHeightOverride : height);
                    Log.i(LOG_TAG, "effect surface size changed size=" + width + "x" + height
                            + ", generation=" + generation);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Log.i(LOG_TAG, "effect surface destroyed surface="
                            + System.identityHashCode(surface) + ", generation=" + generation);
                    releaseCurrent();
                    surfaceTexture = null;
                    surfaceAvailable = false;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    // Runs for every frame; only the first frame of each generation, with a player
                    // and an active source, gets past this check.
                    if (player == null || playSource == null || idle
                            || firstFrameGeneration == generation) {
                        return;
                    }
                    firstFrameGeneration = generation;
                    setAlpha(1f);
                    Log.i(LOG_TAG, "effect first texture frame generation=" + generation);
                    if (listener != null) {
                        listener.onEffectReady(playSource);
                    }
                }
            };

    /**
     * Posting on textureView runs the start after any pending layout. The runnable resets
     * scheduledGeneration first, so if it returns while waiting for a surface or layout, a later
     * surface, layout or size callback can schedule again.
     */
    private void schedulePlayStart(
            final VideoSource source,
            final int requestGeneration,
            final String reason) {
        if (!isCurrent(source, requestGeneration) || scheduledGeneration == requestGeneration) {
            return;
        }

        scheduledGeneration = requestGeneration;
        Log.i(LOG_TAG, "effect start scheduled generation=" + requestGeneration
                + ", reason=" + reason);
        textureView.post(new Runnable() {
            @Override
            public void run() {
                scheduledGeneration = -1;
                if (!isCurrent(source, requestGeneration)) {
                    Log.i(LOG_TAG, "effect scheduled start ignored generation=" + requestGeneration
                            + ", currentGeneration=" + generation);
                    return;
                }
                if (!surfaceAvailable || surfaceTexture == null || !textureView.isAvailable()) {
                    Log.i(LOG_TAG, "effect scheduled start waiting for surface generation="
                            + requestGeneration);
                    return;
                }
                // A layout still pending would change the texture size, so the start is skipped;
                // onLayout reschedules it because player is still null.
                if (isLayoutRequested()) {
                    return;
                }
                startPlayer(source, requestGeneration);
            }
        });
    }

    /**
     * A render size of 0 returns without an error and waits for onLayout or onSizeChanged. Any
     * exception calls notifyError and then stop, so the final state is STOPPED, not ERROR.
     */
    private void startPlayer(final VideoSource source, final int requestGeneration) {
        try {
            // Example: with no overrides and a 720x1280 texture, the render size is 720x1280; a
            // 540x960 override takes precedence.
            final int width = renderWidthOverride > 0 ? renderWidthOverride : textureView.getWidth();
            final int height = renderHeightOverride > 0 ? renderHeightOverride : textureView.getHeight();
            Log.i(LOG_TAG, "effect dimensions display=" + getWidth() + "x" + getHeight()
                    + ", texture=" + textureView.getWidth() + "x" + textureView.getHeight()
                    + ", render=" + width + "x" + height
                    + ", renderOverride=" + renderWidthOverride + "x" + renderHeightOverride);
            if (width <= 0 || height <= 0) {
                Log.i(LOG_TAG, "effect start waiting for layout generation=" + requestGeneration
                        + ", view=" + width + "x" + height);
                return;
            }

            // Only one player may render into the surface, so the previous one is released before
            // a new one is created.
            releaseCurrent();
            surfaceTexture.setDefaultBufferSize(width, height);

            final DynamicPlayer currentPlayer = new DynamicPlayer(width, height);
            currentPlayer.setEnableGL_BLEND(false);
            player = currentPlayer;
            // A new player must reveal the view again on its own first frame.
            firstFrameGeneration = -1;

            Log.i(LOG_TAG, "effect player loading generation=" + requestGeneration
                    + ", render=" + width + "x" + height
                    + ", surface=" + System.identityHashCode(surfaceTexture));
            currentPlayer.loadRes(new PlayerConfig.Builder2()
                    .setSurfaceTexture(surfaceTexture)
                    .setPath(source.path)
                    .setAutoPlay(true)
                    .setMuted(false)
                    .setListener(createPlayerListener(currentPlayer, source, requestGeneration))
                    .build());

        } catch (Exception e) {
            notifyError(source, e);
            stop();
        }
    }

    /**
     * The listener captures this player and generation. Each UI-side step is posted to the main
     * thread and checks that this player is still the current one, so callbacks from a released
     * player do nothing.
     */
    private DynamicPlayer.PlayerListener createPlayerListener(
            final DynamicPlayer currentPlayer,
            final VideoSource source,
            final int requestGeneration) {
        return new DynamicPlayer.PlayerListener() {

            @Override
            public void onPrepare(int videoLen, final int videoWidth, final int videoHeight) {
                Log.i(LOG_TAG, "effect prepared generation=" + requestGeneration
                        + ", decoded=" + videoWidth + "x" + videoHeight
                        + ", duration=" + videoLen
                        + ", display=" + getWidth() + "x" + getHeight()
                        + ", texture=" + textureView.getWidth() + "x" + textureView.getHeight());
                // A mismatch with the metadata is only logged; playback continues.
                if (!PurpleVGiftUtils.matchesFilter(source.duration, source.width, source.height,
                        videoLen, videoWidth, videoHeight)) {
                    Log.w(LOG_TAG, "effect metadata differs from decoded video: expected="
                            + source.width + "x" + source.height + "/" + source.duration
                            + ", actual=" + videoWidth + "x" + videoHeight + "/" + videoLen);
                }
                post(() -> applyDecodedSize(currentPlayer, requestGeneration, videoWidth, videoHeight));
            }

            private void applyDecodedSize(
                    DynamicPlayer expectedPlayer,
                    int expectedGeneration,
                    int videoWidth,
                    int videoHeight) {
                // Applies only while this player and generation are still current and the decoded
                // size is positive.
                if (player != expectedPlayer || generation != expectedGeneration
                        || idle || videoWidth <= 0 || videoHeight <= 0) {
                    return;
                }
                // Example: source 1440x1280 gives content 720x1280. A decoded 720x1280 causes no
                // relayout; a decoded 1440x1280 replaces it and requests a layout.
                if (contentWidth == videoWidth && contentHeight == videoHeight) {
                    return;
                }

                contentWidth = videoWidth;
                contentHeight = videoHeight;
                requestLayout();
            }

            @Override
            public void onPlayStart() {
                state = PlaybackState.PLAYING;
                Log.i(LOG_TAG, "effect player start callback generation=" + requestGeneration);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == currentPlayer && listener != null) {
                            listener.onEffectStart(source);
                        }
                    }
                });
            }

            @Override
            public void onPlayEnd() {
                Log.i(LOG_TAG, "effect player end callback generation=" + requestGeneration);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != currentPlayer) {
                            return;
                        }

                        // Releasing and clearing source here keeps the layout and surface
                        // callbacks from restarting the finished clip.
                        releaseAndHide(currentPlayer);
                        state = PlaybackState.COMPLETED;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Fires only if no play, stop or reset has bumped the generation
                                // during the delay.
                                if (!idle && generation == requestGeneration && listener != null) {
                                    listener.onEffectEnd(source);
                                }
                            }
                        }, COMPLETE_DELAY_MS);
                    }
                });
            }

            @Override
            public void onPlayError(final Exception e) {
                Log.e(LOG_TAG, "effect player error callback generation=" + requestGeneration, e);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != currentPlayer) {
                            return;
                        }

                        // State is set to ERROR before notifyError, which sets it again and calls
                        // onEffectError.
                        releaseAndHide(currentPlayer);
                        state = PlaybackState.ERROR;
                        notifyError(source, e);
                    }
                });
            }
        };
    }

    /**
     * Does not bump the generation; clearing source alone makes isCurrent fail for any pending
     * runnables.
     */
    private void releaseAndHide(DynamicPlayer target) {
        releasePlayer(target);

        source = null;
        playSource = null;
        setVisibility(GONE);
    }

    private void releaseCurrent() {
        releasePlayer(player);
    }

    private void releasePlayer(DynamicPlayer target) {
        if (target == null) {
            return;
        }

        // Releasing a stale player leaves the current player field untouched.
        if (player == target) {
            player = null;
        }
        try {
            Log.i(LOG_TAG, "effect player release generation=" + generation);
            // Release failures are logged and swallowed, so cleanup continues.
            target.release();
        } catch (Exception e) {
            Log.w(LOG_TAG, "release failed", e);
        }
    }

    private void notifyError(final VideoSource source, final Exception exception) {
        final PlayerListener currentListener = listener;
        // Set before the callback, so the listener already sees ERROR through getPlaybackState.
        state = PlaybackState.ERROR;
        Log.w(LOG_TAG, "effect playback failed", exception);

        if (currentListener != null) {
            currentListener.onEffectError(source, exception);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int targetHeight;

        if (renderHeightPx == ViewGroup.LayoutParams.MATCH_PARENT) {
            targetHeight = viewHeight;
        } else if (renderHeightPx > 0) {
            targetHeight = renderHeightPx;
        } else {
            targetHeight = viewHeight > 0 ? viewHeight / 2 : 0;
        }

        EffectSizeUtil.Size2 contentSize = null;

        if (widthLimitEnabled) {
            contentSize = EffectSizeUtil.computeSize(viewWidth, viewHeight, targetHeight, contentWidth, contentHeight);
            targetHeight = contentSize.height;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentSize.width, MeasureSpec.EXACTLY);
        }

        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
        );

        if (contentSize != null) {
            textureView.measure(
                    MeasureSpec.makeMeasureSpec(contentSize.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentSize.height, MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The texture size is captured before layout so the log below fires only when the texture
        // size actually changed.
        int oldTextureWidth = textureView.getWidth();
        int oldTextureHeight = textureView.getHeight();

        super.onLayout(changed, left, top, right, bottom);

        if (widthLimitEnabled && (changed || oldTextureWidth != textureView.getWidth()
                || oldTextureHeight != textureView.getHeight())) {
            Log.i(LOG_TAG, "effect width limit layout generation=" + generation
                    + ", page=" + viewWidth + "x" + viewHeight
                    + ", content=" + contentWidth + "x" + contentHeight
                    + ", display=" + getWidth() + "x" + getHeight()
                    + ", texture=" + textureView.getWidth() + "x" + textureView.getHeight()
                    + ", textureTop=" + textureView.getTop()
                    + ", textureBottom=" + textureView.getBottom()
                    + ", landscape=" + (viewWidth > viewHeight));
        }

        // Retries a request that has no player yet, for example after a start skipped for a
        // pending layout or a zero size.
        if (source != null && !idle && player == null) {
            schedulePlayStart(source, generation, "layout");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(LOG_TAG, "effect view size changed from=" + oldw + "x" + oldh
                + " to=" + w + "x" + h + ", generation=" + generation);

        // Same retry as onLayout, for size changes; scheduledGeneration keeps both from posting
        // twice.
        if (w <= 0 || h <= 0 || source == null || idle || player != null) {
            return;
        }
        schedulePlayStart(source, generation, "view-size-changed");
    }

    private boolean isCurrent(VideoSource source, int requestGeneration) {
        // Requires the same source object and generation, and a non-idle view.
        return !idle && this.source == source && generation == requestGeneration;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets before detaching, so a reattached view stays GONE until play is called again.
        reset();
        super.onDetachedFromWindow();
    }
}

/*
 * Contract for a video display surface backed by either a TextureView or a SurfaceView, plus
 * shared sizing logic. Players register SurfaceCallback listeners to learn when the RenderTarget
 * is created, changed or resized, and attach a media player to that target. The view receives the
 * video's size, its rotation and one of the ASPECT_ modes. AspectRatioMeasurer holds the same
 * inputs and turns a pair of measure specs into a width and height. Set its mode, video size,
 * sample aspect ratio and rotation first, then call doMeasure and read getMeasuredWidth and
 * getMeasuredHeight.
 */
package com.jalnelix.android.lib.vdplayer;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;

import java.lang.ref.WeakReference;

/**
 * 视频显示容器
 * <p>
 * {@link android.view.TextureView}
 * <p>
 * {@link android.view.SurfaceView}
 */
public interface IVideoView {

    /**
     * Display modes passed to setAspectRatio and read by AspectRatioMeasurer.doMeasure. Any value
     * outside 0 to 7 takes the same path as ASPECT_FILL_PARENT.
     */
    int ASPECT_ORIGINAL      = 0;
    int ASPECT_FIT_PARENT    = 1;
    int ASPECT_FILL_PARENT   = 2;
    int ASPECT_FIXED_SIZE    = 3;
    int ASPECT_16_9          = 4;
    int ASPECT_4_3           = 5;
    int ASPECT_FIT_WIDTH     = 6;
    int ASPECT_FIT_HEIGHT    = 7;

    /**
     * 添加底层显示视图回调
     */
    void addCallback(SurfaceCallback callback);

    /**
     * 设置忽略 SurfaceView 销毁时的资源释放操作
     */
    void setIgnoreDestroy(boolean ignoreDestroy);

    /**
     * 移除底层显示视图回调
     */
    void removeCallback(SurfaceCallback callback);

    /**
     * 返回实际显示视图
     */
    View getView();

    /**
     * 底层视图是否可用
     *
     * @return isAvailable
     */
    boolean isAvailable();

    void setAspectRatio(int aspectRatio);

    /**
     * 设置播放器输出的视频原始宽高
     * @param videoWidth 输出视频的宽
     * @param videoHeight 输出视频的高
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * 设置播放器输出的视频方向
     * @param rotation 视频方向
     */
    void setVideoRotation(int rotation);

    /**
     * 底层显示视图回调接口
     */
    interface SurfaceCallback {

        void onSurfaceCreated(RenderTarget target);

        void onSurfaceChanged(RenderTarget target, int width, int height);

        void onSurfaceResized(RenderTarget target, int width, int height, int resizeType);
    }

    /**
     * 底层显示对象回调接口
     */
    interface RenderTarget {

        SurfaceHolder getSurfaceHolder();

        Surface getSurface();

        SurfaceTexture getSurfaceTexture();

        IVideoView getVideoView();

        void setMediaPlayer(IMediaPlayer mp);
    }

    /**
     * AspectRatio (设置视频显示保持宽高比) 视频尺寸计算
     */
    class AspectRatioMeasurer {

        /**
         * Held weakly so the measurer does not keep its view alive; getView returns null once the
         * view is collected.
         */
        private WeakReference<View> viewRef;
        private int aspectRatioMode = ASPECT_ORIGINAL;
        private int videoWidth;
        private int videoHeight;
        /**
         * Sample aspect ratio numerator and denominator. They scale the display ratio only when
         * both are positive, so the default zeros leave it unchanged.
         */
        private int sarNum;
        private int sarDen;
        /**
         * Results of the latest doMeasure, zero until it has run.
         */
        private int measuredWidth;
        private int measuredHeight;
        private int videoRotation;

        public AspectRatioMeasurer(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        public View getView() {
            return viewRef == null ? null : viewRef.get();
        }

        public void setAspectRatioMode(int aspectRatioMode) {
            this.aspectRatioMode = aspectRatioMode;
        }

        public void setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }

        public void setSampleAspectRatio(int sarNum, int sarDen) {
            this.sarNum = sarNum;
            this.sarDen = sarDen;
        }

        public void setVideoRotation(int videoRotation) {
            this.videoRotation = videoRotation;
        }

        /**
         * Computes measuredWidth and measuredHeight from the parent's specs. The chosen mode
         * matters only when both specs are AT_MOST. Exact or unspecified specs keep the video's
         * own width-to-height ratio and ignore the mode, the sample aspect ratio and the 16:9 and
         * 4:3 settings.
         */
        public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // For a video turned 90 or 270 degrees the specs are swapped. A parent offering 1080
            // by 1920 is then measured as 1920 by 1080, and the results are stored without
            // swapping back.
            if (videoRotation == 90 || videoRotation == 270) {
                int tempSpec = widthMeasureSpec;
                widthMeasureSpec = heightMeasureSpec;
                heightMeasureSpec = tempSpec;
            }
            // Starting values. Below, they survive only when no video size is known and the spec
            // is EXACTLY.
            int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
            int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
            if (aspectRatioMode != ASPECT_FIXED_SIZE) {
                if (videoWidth > 0 && videoHeight > 0) {
                    int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                    int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                    int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                    int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                        width = widthSpecSize;
                        height = heightSpecSize;
                        // Ratio of the available box, compared below with the display ratio to
                        // decide whether the video is relatively wider than the box.
                        float specAspectRatio = (float) width / (float) height;
                        float displayAspectRatio;
                        switch (aspectRatioMode) {
                            case ASPECT_16_9:
                                displayAspectRatio = (videoRotation == 90 || videoRotation == 270) ? (9.0f / 16.0f) : (16.0f / 9.0f);
                                break;
                            case ASPECT_4_3:
                                displayAspectRatio = (videoRotation == 90 || videoRotation == 270) ? (3.0f / 4.0f) : (4.0f / 3.0f);
                                break;
                            default:
                                // The frame ratio scaled by the sample aspect ratio. A 720 by 576
                                // frame with SAR 16/15 gives 1.25 * 16 / 15 = 1.333, a 4:3
                                // picture.
                                displayAspectRatio = (float) videoWidth / (float) videoHeight;
                                if (sarNum > 0 && sarDen > 0) {
                                    displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                                }
                                break;
                        }
                        boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                        switch (aspectRatioMode) {
                            // Keeps the box's height for a wider video and its width otherwise, so
                            // the result covers the box. A 16:9 video in a 1080 by 1920 box gets
                            // width 1920 * 1.778 = 3413 with height 1920.
                            case ASPECT_FIT_PARENT:
                                if (shouldBeWider) {
                                    width = (int) (height * displayAspectRatio);
                                } else {
                                    height = (int) (width / displayAspectRatio);
                                }
                                break;
                            // Keeps the box width and derives the height, which may exceed the
                            // box; FIT_HEIGHT does the reverse.
                            case ASPECT_FIT_WIDTH:
                                height = (int) (width / displayAspectRatio);
                                break;
                            case ASPECT_FIT_HEIGHT:
                                width = (int) (height * displayAspectRatio);
                                break;
                            // Fits inside the box: the same 16:9 video in a 1080 by 1920 box gets
                            // 1080 by 1080 / 1.778 = 607.
                            case ASPECT_ORIGINAL:
                            case ASPECT_16_9:
                            case ASPECT_4_3:
                                if (shouldBeWider) {
                                    height = (int) (width / displayAspectRatio);
                                } else {
                                    width = (int) (height * displayAspectRatio);
                                }
                                break;
                            // Like the fitting case, but also capped at the video's own size. A
                            // 1280 by 720 video in a 2000 by 2000 box stays 1280 by 720 instead of
                            // growing to 2000 by 1125.
                            case ASPECT_FILL_PARENT:
                            default:
                                if (shouldBeWider) {
                                    width = Math.min(videoWidth, width);
                                    height = (int) (width / displayAspectRatio);
                                } else {
                                    height = Math.min(videoHeight, height);
                                    width = (int) (height * displayAspectRatio);
                                }
                                break;
                        }
                    } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                        width = widthSpecSize;
                        height = heightSpecSize;
                        if (videoWidth * height < width * videoHeight) {
                            width = height * videoWidth / videoHeight;
                        } else if (videoWidth * height > width * videoHeight) {
                            height = width * videoHeight / videoWidth;
                        }
                    } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                        width = widthSpecSize;
                        height = width * videoHeight / videoWidth;
                        if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                            height = heightSpecSize;
                        }
                    } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                        if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                            width = widthSpecSize;
                        }
                    } else {
                        // No side is exact: start from the video size and scale down while keeping
                        // the ratio, first to fit an AT_MOST height and then an AT_MOST width. An
                        // UNSPECIFIED side imposes no limit.
                        width = videoWidth;
                        height = videoHeight;
                        if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                            height = heightSpecSize;
                            width = height * videoWidth / videoHeight;
                        }
                        if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                            width = widthSpecSize;
                            height = width * videoHeight / videoWidth;
                        }
                    }
                } else {
                    // Video size not known yet: take the exact size where one is given, otherwise
                    // 1 pixel, so almost no space is reserved until setVideoSize supplies real
                    // dimensions.
                    width = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY ? width : 1;
                    height = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY ? height : 1;
                }
            } else {
                // 固定尺寸：直接保留传入的测量参数
                width = widthMeasureSpec;
                height = heightMeasureSpec;
            }
            measuredWidth = width;
            measuredHeight = height;
        }

        public int getMeasuredWidth() {
            return measuredWidth;
        }

        public int getMeasuredHeight() {
            return measuredHeight;
        }
    }
}

/*
 * Plays a frame-by-frame animation on an ImageView by posting a Runnable to a Handler that swaps
 * in the next drawable resource after a fixed delay. The singleton container reads the frame ids
 * once from a typed array resource given through setResId, caches them, and hands them to each
 * FramesSequenceAnimation built by createProgressDialogAnim. Each animation holds its ImageView
 * only through a soft reference and, when the first frame is a bitmap, decodes later frames into
 * one reused mutable bitmap. start() and stop() toggle a run flag; the posted Runnable reposts
 * itself while the flag is set and the view still exists, and calls the stop listener when it
 * finds either one gone.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

@Deprecated
public class AnimationsContainer {

    /**
     * Called from the update Runnable, on the Handler's thread, when a run finds the flag cleared
     * or the ImageView reclaimed.
     */
    public interface OnAnimationStoppedListener {
        void AnimationStopped();
    }

    /**
     * Non-static inner class, so each instance is tied to an AnimationsContainer;
     * createProgressDialogAnim is the construction path shown here.
     */
    public class FramesSequenceAnimation {
        private int[] mFrames; // 帧图资源
        private int mIndex; // 当前帧图
        private volatile boolean mShouldRun; // 开始/停止动画的标志
        /**
         * Set true only inside the Runnable and false by stop() or by a run that ends the loop, so
         * start() can tell whether the update loop is already going.
         */
        private boolean mIsRunning;
        private SoftReference<ImageView> mSoftReferenceImageView; // 用于展示帧动画的图片,一个软引用，如果它的内存太低，允许系统自己回收它
        private Handler mHandler;
        private int mDelayMillis; // 延迟时间
        private OnAnimationStoppedListener mOnAnimationStoppedListener; // 停止接口
        private BitmapFactory.Options mBitmapOptions;
        private boolean invertedOrder = false;// 默认是false,从第一张图片到最末一张，然后从最末一张到第一张，如此循环
        private boolean supportReverse = true;//是否支持从最后一张到第一张的图片倒回来，默认开启
        /**
         * Reused decode target, sized from the drawable shown at construction; null when that
         * drawable is not a BitmapDrawable or after a failed decode, and then frames are set by
         * resource id.
         */
        private Bitmap mBitmap = null;

        public FramesSequenceAnimation(ImageView imageView, int[] drawableIds,
                                       int delayMillis) {
            mFrames = drawableIds;
            // Starts at -1 so that the first getNext() advances to index 0.
            mIndex = -1;
            mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
            mShouldRun = false;
            mIsRunning = false;
            mDelayMillis = delayMillis;
            if (mFrames != null && mFrames.length > 0)
                imageView.setImageResource(mFrames[0]);

            // Handler() binds to the Looper of the constructing thread, so the animation must be
            // built on a Looper thread, normally the UI thread, and every frame update runs there.
            mHandler = new Handler();

            // When frames exist this is frame 0; its width, height and config size the bitmap that
            // later frames are decoded into.
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                mBitmap = Bitmap.createBitmap(bitmapDrawable.getBitmap().getWidth(), bitmapDrawable.getBitmap().getHeight(), bitmapDrawable.getBitmap().getConfig());
                mBitmapOptions = new BitmapFactory.Options();
                // inBitmap with inMutable lets BitmapFactory reuse mBitmap's memory instead of
                // allocating a bitmap per frame; inSampleSize 1 decodes at full size.
                mBitmapOptions.inBitmap = mBitmap;
                mBitmapOptions.inMutable = true;
                mBitmapOptions.inSampleSize = 1;
            }
        }

        // 取下一帧图资源
        private int getNext() {
            // 0 means no frame; the Runnable skips any id that is not positive.
            if (mFrames == null || mFrames.length == 0) return 0;
            // Ping-pong order: mIndex climbs to mFrames.length, which is clamped to the last
            // frame, then the flag flips and it walks back to 0. With 3 frames the ids come out f0
            // f1 f2 f2 f2 f1 f0 f1 …
            if (supportReverse) {
                if (mIndex >= mFrames.length) {//判断当前图片播放到了哪个位置
                    invertedOrder = true;
                } else if (mIndex == 0) {
                    invertedOrder = false;
                }
                if (invertedOrder) {
                    --mIndex;
                } else {
                    ++mIndex;
                }

                if (mIndex == mFrames.length) {
                    return mFrames[mFrames.length - 1];
                }

                return mFrames[mIndex];
            } else {
                // Plain loop that wraps to 0 after the last frame, e.g. 0 1 2 0 1 2 with 3 frames.
                ++mIndex;
                if (mIndex >= mFrames.length) mIndex = 0;
                return mFrames[mIndex];
            }

        }

        // 用于播放动画的Runnable
        Runnable imgUpdaterRunnable = new Runnable() {
            public void run() {
                ImageView imageView = mSoftReferenceImageView.get();
                // 若是停止动画或图片已被回收
                if (!mShouldRun || imageView == null) {
                    // Returning without reposting ends the loop and fires the stop listener;
                    // stop() removes queued runs itself, so it does not pass through here.
                    mIsRunning = false;
                    if (mOnAnimationStoppedListener != null) {
                        mOnAnimationStoppedListener.AnimationStopped();
                    }
                    return;
                }
                mIsRunning = true;

                // 下一动作
                mHandler.postDelayed(this, mDelayMillis);

                // Hidden views keep ticking without advancing the index, so playback resumes where
                // it left off once shown.
                if (imageView.isShown()) {
                    int imageRes = getNext();
                    if (mBitmap != null && imageRes > 0) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            // mBitmap is released and cleared below, so this frame and every later
                            // one are set by resource id.
                            imageView.setImageResource(imageRes);
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                    } else if (imageRes > 0) {
                        imageView.setImageResource(imageRes);
                    }
                }
            }
        };

        public synchronized void start() {
            mShouldRun = true;

            // The loop already scheduled picks up the flag; posting again would run a second loop
            // on the same Runnable.
            if (mIsRunning)
                return;

            mHandler.post(imgUpdaterRunnable);
        }

        public synchronized void stop() {
            mIsRunning = false;
            mShouldRun = false;
            mHandler.removeCallbacks(imgUpdaterRunnable);
        }

        public void setOnAnimStopListener(OnAnimationStoppedListener listener) {
            mOnAnimationStoppedListener = listener;
        }

        /**
         * Shows frame i at once; getNext() continues from this index at the next tick, and in
         * reverse mode its direction flag stays as it was.
         */
        public void setFram(int i) {
            if (mFrames == null || mFrames.length == 0) return;
            ImageView imageView = mSoftReferenceImageView.get();
            if (imageView == null)
                return;

            if (mFrames != null && mFrames.length > i) {
                mIndex = i;
                imageView.setImageResource(mFrames[mIndex]);
            }

        }

        public boolean isSupportReverse() {
            return supportReverse;
        }

        public void setSupportReverse(boolean supportReverse) {
            this.supportReverse = supportReverse;
        }
    }


    /**
     * volatile together with the double-checked lock in getInstance() so other threads see a fully
     * built instance.
     */
    private static volatile AnimationsContainer mInstance = null;
    /**
     * Passed to each animation as its per-frame delay in milliseconds.
     */
    private int FPS = 17;
    /**
     * Id of a typed array resource listing the frame drawables; 0 means none set.
     */
    private int resId = 0;
    /* 加载动画 */
    private int[] mProgressAnimFrames;


    private AnimationsContainer() {
    }

    public static AnimationsContainer getInstance() {
        if (mInstance == null) {
            synchronized (AnimationsContainer.class) {
                if (mInstance == null) {
                    mInstance = new AnimationsContainer();
                }
            }
        }
        return mInstance;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView, Context context) {
        // With resId still 0 the frames stay null, and the animation built below never changes the
        // image.
        if (mProgressAnimFrames == null && resId != 0) {
            mProgressAnimFrames = getData(context, resId);
        }

        return new FramesSequenceAnimation(imageView, mProgressAnimFrames, FPS);
    }

    /**
     * Reads each entry as a drawable id; entries that are not resources become 0, which the
     * Runnable skips. The TypedArray is recycled before returning.
     */
    private int[] getData(Context context, int resId) {
        TypedArray array = context.getResources().obtainTypedArray(resId);
        int imageCount = array.length();
        int[] resIds = new int[array.length()];
        for (int i = 0; i < imageCount; i++) {
            resIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return resIds;
    }
}

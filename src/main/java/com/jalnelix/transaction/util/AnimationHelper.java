/*
 * Keeps one lazily created, process-wide instance that hands out ImageAnimator objects for an
 * ImageView. Each animator is built from the helper's frame array and its frame duration, which
 * starts at 16.
 */
package com.jalnelix.transaction.util;

import android.widget.ImageView;

@Deprecated
public class AnimationHelper {

    private static volatile AnimationHelper instance;
    private int frameDuration = 16;
    private int[] frames;

    public static AnimationHelper getInstance() {
        // The first check runs without the lock, so calls after creation never synchronize. The
        // second check inside the lock stops two racing threads from each building an instance.
        // The volatile field means other threads only see a fully constructed object.
        if (instance == null) {
            synchronized (AnimationHelper.class) {
                if (instance == null) {
                    instance = new AnimationHelper();
                }
            }
        }
        return instance;
    }

    private AnimationHelper() {
    }

    public ImageAnimator createAnimator(ImageView view) {
        return new ImageAnimator(view, frames, frameDuration);
    }

    public void setFrameDuration(int duration) {
    }

    public class ImageAnimator {

        public ImageAnimator(ImageView imageView, int[] frames, int duration) {
        }

        public synchronized void start() {
        }

        public synchronized void stop() {
        }

        private int getCurrentFrame() {
            return 0;
        }

        public void setListener(AnimationCallback listener) {
        }
    }

    public interface AnimationCallback {

        void onFinish();
    }


}

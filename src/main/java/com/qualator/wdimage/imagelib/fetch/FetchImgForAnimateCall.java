/*
 * Loads an image into the fetcher's Drawee view through a Fresco controller and forwards animation
 * events to an optional caller-supplied AnimationCall. fetchImage builds the controller from the
 * fetcher's request, low-res request, listener and autoplay flag. It adds an AnimationLoopListener
 * and a FetchResultLogger, then installs the controller on the view. When the final image is an
 * AnimatedDrawable2, the loop listener attaches an animation listener to it. That listener
 * forwards each event to the callback and counts passes over the last frame, stopping the drawable
 * once the fetcher's loop count is reached.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.qualator.wdimage.imagelib.widget.ImageRequest2;

public class FetchImgForAnimateCall implements FetchImageBehavior {

    /**
     * No-op implementation of AnimationCall, so callers can override only the events they care
     * about.
     */
    public static class BaseAnimationCall implements AnimationCall {

        @Override
        public void onAnimationStart(Animatable animatable) {
        }

        @Override
        public void onAnimationStop(Animatable animatable) {
        }

        @Override
        public void onAnimationFrame(Animatable animatable, int frameIndex) {
        }

        @Override
        public void onAnimationRepeat(Animatable animatable) {
        }

        @Override
        public void onAnimationReset(Animatable animatable) {
        }
    }

    /**
     * Receives events forwarded from an AnimatedDrawable2; the Animatable argument is that
     * drawable.
     */
    public interface AnimationCall {
        void onAnimationStart(Animatable animatable);

        void onAnimationStop(Animatable animatable);

        void onAnimationFrame(Animatable animatable, int frameIndex);

        void onAnimationRepeat(Animatable animatable);

        void onAnimationReset(Animatable animatable);
    }

    /**
     * May be null; every forwarding site checks it before calling.
     */
    private AnimationCall callback;

    public FetchImgForAnimateCall(AnimationCall callback) {
        this.callback = callback;
    }


    @SuppressWarnings("rawtypes")
    @Override
    public void fetchImage(WdFetcher fetcher) {
        // Without a view there is nothing to attach a controller to, so the fetch is skipped
        // without any callback.
        if (fetcher.getDraweeView() == null) {
            return;
        }
        ImageRequest request = fetcher.getImageRequest();
        // setOldController lets Fresco reuse the view's current controller where it can, instead
        // of allocating a new one.
        final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(fetcher.getDraweeView().getController())
                .setControllerListener(fetcher.getControllerListener())
                .setAutoPlayAnimations(fetcher.isAutoPlayAnimations())
                .setLowResImageRequest(fetcher.getLowResImageRequest())
                .setCallerContext(ImageRequest2.fromFetcher(fetcher))
                .build();

        final int loopCount = fetcher.getAnimationLoopCount();
        // A loop count of zero or less never stops the animation, leaving looping to the
        // animation's own settings; the listener is still added when there is a callback.
        if (loopCount > 0 || callback != null) {
            ((AbstractDraweeController) controller).addControllerListener(new AnimationLoopListener(loopCount));
        }
        // The logger is given the view, the image URI and the format URI, and is added after the
        // loop listener.
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(
                    new FetchResultLogger(fetcher.getDraweeView(), fetcher.getImgUri(), fetcher.getFormatUri())
            );
        }
        // Installing the controller is the last step, so every listener is registered before the
        // view can start the load.
        fetcher.getDraweeView().setController(controller);

    }

    /**
     * Non-static because its animation listener reads the enclosing callback; a new instance is
     * made per fetch, so the loop counter belongs to that request.
     */
    private class AnimationLoopListener extends BaseControllerListener {

        /**
         * Created once per loop listener and attached to each final AnimatedDrawable2; every
         * override calls super before forwarding to the callback.
         */
        private AnimationListener animationListener = new BaseAnimationListener() {
            @Override
            public void onAnimationStart(AnimatedDrawable2 drawable) {
                super.onAnimationStart(drawable);
                // A restart clears the count, so a stop followed by a start plays the full loop
                // count again.
                completedLoops = 0;
                if (callback != null) {
                    callback.onAnimationStart(drawable);
                }
            }

            @Override
            public void onAnimationStop(AnimatedDrawable2 drawable) {
                super.onAnimationStop(drawable);
                if (callback != null) {
                    callback.onAnimationStop(drawable);
                }
            }

            @Override
            public void onAnimationFrame(AnimatedDrawable2 drawable, int frameIndex) {
                super.onAnimationFrame(drawable, frameIndex);
                if (callback != null) {
                    callback.onAnimationFrame(drawable, frameIndex);
                }
                // A loop is counted when the last frame is shown; with 5 frames, frameIndex 4 ends
                // a pass.
                if (frameIndex == drawable.getFrameCount() - 1) {
                    checkLoopCount(drawable);
                }
            }

            @Override
            public void onAnimationRepeat(AnimatedDrawable2 drawable) {
                super.onAnimationRepeat(drawable);
                if (callback != null) {
                    callback.onAnimationRepeat(drawable);
                }
            }

            @Override
            public void onAnimationReset(AnimatedDrawable2 drawable) {
                super.onAnimationReset(drawable);
                if (callback != null) {
                    callback.onAnimationReset(drawable);
                }
            }

            private void checkLoopCount(AnimatedDrawable2 drawable) {
                completedLoops++;
                // With loopCount 2, the second pass makes completedLoops 2 and stops the drawable.
                // With loopCount 0, which happens when only a callback is set, passes are counted
                // but the drawable is never stopped.
                if (completedLoops >= loopCount && loopCount > 0) {
                    drawable.stop();
                }
            }
        };
        private final int loopCount;
        /**
         * Changed only by onFinalImageSet, onAnimationStart and checkLoopCount.
         */
        private int completedLoops;

        private AnimationLoopListener(int loopCount) {
            this.loopCount = loopCount;
        }

        @Override
        public void onFinalImageSet(
                String id,
                Object imageInfo,
                Animatable animatable) {
            // Any other Animatable, or null for a still image, gets no animation listener.
            if (animatable instanceof AnimatedDrawable2) {
                completedLoops = 0;
                ((AnimatedDrawable2) animatable).setAnimationListener(animationListener);
            }
        }
    }
}

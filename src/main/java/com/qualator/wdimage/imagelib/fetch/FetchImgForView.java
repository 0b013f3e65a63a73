/*
 * Loads an image into the fetcher's Drawee view by building a Fresco controller from the fetcher's
 * requests, listener and autoplay flag, reusing the view's old controller. When the fetcher asks
 * for a positive loop count, a LoopCountListener is added. Once the final image is an
 * AnimatedDrawable2, that listener installs an animation listener that counts passes over the last
 * frame and stops the drawable after that many. A FetchResultLogger is added before the controller
 * is set on the view. The class keeps no per-fetch fields, so one shared instance serves all
 * fetchers.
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

public class FetchImgForView implements FetchImageBehavior {

    private static FetchImgForView instance;

    /**
     * Creates the shared instance lazily; the second null check inside the lock keeps two threads
     * from each creating one.
     */
    public static FetchImgForView getInstance() {
        if (instance == null) {
            synchronized (FetchImgForView.class){
                if(instance == null) {
                    instance = new FetchImgForView();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void fetchImage(WdFetcher fetcher) {
        if (fetcher.getDraweeView() == null) {
            return;
        }
        ImageRequest request = fetcher.getImageRequest();
        final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(fetcher.getDraweeView().getController())
                .setControllerListener(fetcher.getControllerListener())
                .setAutoPlayAnimations(fetcher.isAutoPlayAnimations())
                .setLowResImageRequest(fetcher.getLowResImageRequest())
                .setCallerContext(ImageRequest2.fromFetcher(fetcher))
                .build();

        final int loopCount = fetcher.getAnimationLoopCount();
        // A count of zero or less adds no listener, so the animation's own looping applies.
        if (loopCount > 0) {
            ((AbstractDraweeController) controller).addControllerListener(new LoopCountListener(loopCount));
        }
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(
                    new FetchResultLogger(fetcher.getDraweeView(), fetcher.getImgUri(), fetcher.getFormatUri())
            );
        }
        fetcher.getDraweeView().setController(controller);

    }

    /**
     * Static nested class holding its own loop count and counter; a new one is created per fetch.
     */
    private static class LoopCountListener extends BaseControllerListener {

        private AnimationListener animationListener = new BaseAnimationListener() {
            @Override
            public void onAnimationStart(AnimatedDrawable2 drawable) {
                super.onAnimationStart(drawable);
                // A restart clears the count, so the full number of loops plays again.
                completedLoops = 0;
            }

            @Override
            public void onAnimationFrame(AnimatedDrawable2 drawable, int frameNumber) {
                super.onAnimationFrame(drawable, frameNumber);
                // One loop is counted each time the last frame is shown. With 3 frames and
                // loopCount 2, the drawable stops the second time frameNumber 2 appears.
                if (frameNumber == drawable.getFrameCount() - 1) {
                    checkLoopCount(drawable);
                }
            }

            private void checkLoopCount(AnimatedDrawable2 drawable) {
                completedLoops++;
                if (completedLoops >= loopCount && loopCount > 0) {
                    drawable.stop();
                }
            }
        };
        private final int loopCount;
        private int completedLoops;

        private LoopCountListener(int loopCount) {
            this.loopCount = loopCount;
        }

        @Override
        public void onFinalImageSet(
                String id,
                Object imageInfo,
                Animatable animatable) {
            if (animatable instanceof AnimatedDrawable2) {
                // Cleared when a new final image arrives, so counting starts from zero for it.
                completedLoops = 0;
                ((AnimatedDrawable2) animatable).setAnimationListener(animationListener);
            }
        }
    }

}

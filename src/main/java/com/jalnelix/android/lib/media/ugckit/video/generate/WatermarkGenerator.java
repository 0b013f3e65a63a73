/*
 * Adds bitmap overlays to the edit. On an AsyncTask it fetches a thumbnail from EditSession and,
 * for frames no wider than 1.8:1, a preview frame. On the main thread it then places both on
 * VideoEditor2 and completes the stage. The first overlay gets an offset that depends on
 * orientation and a factor from calcScale against the screen size. The second gets zero offsets, a
 * factor of 1 and a whole-second duration capped at 4. The hooks relay start, progress, success
 * and failure to each GenerateObserver.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;

/**
 * 添加水印
 */
public class WatermarkGenerator extends BaseGenerator {

    private WatermarkTask task;

    public WatermarkGenerator(GenerateManager manager) {
        super(manager);
    }

    @Override
    public void doWork() {
        for (GenerateObserver r : tasks) {
            r.onWatermarkStart();
        }
        task = new WatermarkTask();
        task.execute();
    }

    @Override
    public void onFinish() {
        for (GenerateObserver r : tasks) {
            r.onWatermarkSucceeded();
        }
        super.onFinish();
    }

    @Override
    public void onError(Exception e) {
        for (GenerateObserver r : tasks) {
            r.onWatermarkFailed(e);
        }
        super.onError(e);
    }

    @Override
    public void onProgress(int progress) {
        for (GenerateObserver r : tasks) {
            r.onWatermarkProgress(progress);
        }
        super.onProgress(progress);
    }

    @Override
    protected void doCancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class WatermarkTask extends AsyncTask<Void, Void, Map<String, Bitmap>> {

        private final int videoWidth;
        private final int videoHeight;
        private final long videoDurationMs;


        /**
         * Size and duration are read once, when doWork builds the task on the main thread, and
         * both steps of the task use these values.
         */
        public WatermarkTask() {
            videoWidth = VideoEditor2.getInstance().getPreviewWidth();
            videoHeight = VideoEditor2.getInstance().getPreviewHeight();
            videoDurationMs = VideoEditor2.getInstance().getEditDuration();
        }

        @Override
        protected Map<String, Bitmap> doInBackground(Void... args) {
            return loadWatermarks();
        }

        protected Map<String, Bitmap> loadWatermarks() {
            // The keys "water" and "tailWater" connect loadWatermarks to applyWatermarks, so they
            // must be changed together.
            Map<String, Bitmap> results = new HashMap<>(2);
            EditSession mVideoSession = EditSession.getInstance();
            Bitmap watermark = mVideoSession.getThumbnail(videoWidth, videoHeight);
            Bitmap previewFrame = null;
            // 宽高比不超过1.8时才生成片尾水印
            if (videoWidth * 1.f / videoHeight <= 1.8f) {
                previewFrame = mVideoSession.getPreviewFrame(videoWidth, videoHeight);
            }
            // Null bitmaps are left out of the map, so an empty map means there is nothing to
            // overlay.
            if (watermark != null) {

                results.put("water", watermark);
            }
            if (previewFrame != null) {

                results.put("tailWater", previewFrame);
            }
            return results;
        }

        @Override
        protected void onPostExecute(Map<String, Bitmap> watermark) {
            applyWatermarks(watermark);
        }

        protected void applyWatermarks(Map<String, Bitmap> watermarks) {
            // With nothing to overlay, the stage completes at once.
            if (watermarks == null || watermarks.isEmpty()) {
                complete();
            } else {
                Bitmap watermark = watermarks.get("water");
                if (watermark != null) {
                    final float watermarkOffset;
                    // Portrait, where height is greater than width, uses 38/750 ≈ 0.0507;
                    // landscape and square use 44/1500 ≈ 0.0293.
                    if (videoHeight > videoWidth) {
                        watermarkOffset = 38f / 750f;
                    } else {
                        watermarkOffset = 44f / 1500f;
                    }
                    float watermarkDepth = calcScale(videoWidth, videoHeight);
                    VideoEditor2.getInstance().addBitmapOverlay(watermark, watermarkOffset, 0.023988007f, watermarkDepth);
                }
                Bitmap tail = watermarks.get("tailWater");
                if (tail != null) {
                    // This is whole seconds minus one, capped at 4. For example, 3500 ms gives 2
                    // and 10000 ms gives 4. Anything under 1000 ms gives -1, which is passed on
                    // unchanged.
                    int duration = (int) (videoDurationMs / 1000 - 1);
                    duration = Math.min(4, duration);
                    VideoEditor2.getInstance().addBitmapOverlay(tail, 0f, 0f, 1f, duration);
                }
                complete();
            }
        }
    }

    /**
     * 计算缩放系数
     */
    public float calcScale(int videoWidth, int videoHeight) {
        // The screen size is the reference. Landscape divides video width by screen width;
        // portrait and square take the larger of the width and height ratios. On a 1080x2340
        // screen, 720x1280 gives max(0.667, 0.547) = 0.667, and 1920x1080 gives 1920/1080 = 1.778.
        int baseWidth = ScreenUtils.getScreenWidth(context);
        int baseHeight = ScreenUtils.getScreenHeight(context);
        float scale = 1;
        if (videoWidth > videoHeight) {
            //横屏
            scale = videoWidth * 1f / baseWidth;
        } else {
            //竖屏
            scale = Math.max(videoWidth * 1.f / baseWidth, videoHeight * 1.f / baseHeight);
        }
        return scale;
    }
}

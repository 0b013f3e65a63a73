/*
 * Connects the renderer's per-frame hooks to recording, segment joining and still capture.
 * processFrame runs each camera texture through the beauty filter and then the GPU filter, and
 * onFrameUpdate feeds the processed texture to the recorder and to the ImageCapture held in
 * audioRecorder. Each finished recording becomes a segment whose path and duration go into two
 * parallel lists, and combineSegments hands the paths in order to the MediaCombiner. Recorder,
 * combiner and capture callbacks arrive here and are relayed to the registered CaptureListener
 * objects.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.media.mediakit.MediaKit;
import com.jalnelix.android.lib.media.mediakit.camera.beauty.BeautyFilter;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuFilterRenderer;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuRenderer;
import melrelor.effect.ShaderParamFilter;
import framework.effect.SurfaceTextureFilter;
import melrelor.effect.TextureBlendFilter;
import framework.image.ImageStorage;
import framework.media.CameraRecorder;
import framework.media.MediaCombiner;
import framework.media.VideoCombiner;
import framework.media.VideoRecorder;
import framework.render.ImageCapture;
import framework.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class CameraPipeline implements CameraControls, VideoCombiner.CombineListener, VideoRecorder.RecorderListener, ImageCapture.CaptureCallback {
    /**
     * addListener rejects duplicates and null, and every dispatch loop also skips null entries.
     */
    private List<CameraPreviewManager.CaptureListener> listeners = new ArrayList<>();
    private VideoRecorder recorder;
    private MediaCombiner encoder;
    private GpuRenderer gpuFilter;
    BeautyFilter beautyFilter = new BeautyFilter();
    private ImageCapture audioRecorder;
    /**
     * Parallel to segmentDurations: index i of both lists describes the same segment, so each
     * addition or removal touches both lists.
     */
    private LinkedList<String> segmentPaths = new LinkedList<>();
    private LinkedList<Long> segmentDurations = new LinkedList<>();
    /**
     * Sum of segmentDurations, recomputed by updateTotalDuration after every change.
     * currentDuration is the running segment's length; onProgress sets it, and the recorder's
     * start, complete, stop and error callbacks and clearSegments reset it to 0.
     */
    private long totalDuration = 0;
    private long currentDuration = 0;
    /**
     * Read once at construction, so later changes to CameraConfig.maxDuration do not affect the
     * auto-stop checks, unlike getMaxDuration.
     */
    private long maxDuration = getMaxDuration();
    /**
     * Sampled when the first segment starts and applied to the combiner, so all joined segments
     * use the first segment's orientation.
     */
    private int orientation = 0;

    public CameraPipeline() {
        gpuFilter = new GpuFilterRenderer();
        recorder = new CameraRecorder();
        recorder.setListener(this);
        encoder = new MediaCombiner();
        encoder.setListener(this);
        audioRecorder = new ImageCapture();
        audioRecorder.setCallback(this);
    }

    /**
     * Skips an empty path or a non-positive duration, so a recording with no file or no time never
     * becomes a segment or counts toward the total.
     */
    private void addSegment(String path, long duration) {
        if (TextUtils.isEmpty(path) || duration <= 0) {
            return;
        }
        segmentPaths.addLast(path);
        segmentDurations.addLast(duration);
        updateTotalDuration();
    }
    
    /**
     * The total is recomputed instead of adjusted, so it always matches the list: segments of 1200
     * and 800 give 2000, and an empty list gives 0.
     */
    private void updateTotalDuration() {
        totalDuration = 0;
        for (Long d : segmentDurations) {
            totalDuration += d;
        }
    }

    public void addListener(CameraPreviewManager.CaptureListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CameraPreviewManager.CaptureListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Called for each processed frame. The recorder gets the texture with its timestamp, and
     * ImageCapture renders the same texture.
     */
    public void onFrameUpdate(int textureId, long timeUS) {
        if (recorder != null) {
            recorder.pushFrame(textureId, timeUS);
        }
        if (audioRecorder != null) {
            audioRecorder.renderFrame(textureId);
        }
    }

    /**
     * The beauty filter is resized to the incoming frame on every call, so a size change needs no
     * separate update. Its output texture feeds the GPU filter, and whatever findFilterIndex
     * returns goes back to the renderer as this frame's result.
     */
    public int processFrame(int textureId, int width, int height) {
        beautyFilter.setWidth(width);
        beautyFilter.setHeight(height);
        beautyFilter.setOutputWidth(width);
        beautyFilter.setOutputHeight(height);
        textureId = beautyFilter.process(textureId);
        gpuFilter.setSize(width, height);
        return gpuFilter.findFilterIndex(textureId);
    }

    /**
     * Swaps in a fresh beauty filter so later frames still have one. Smooth, whiten and ruddy
     * levels set on the old instance are not copied across.
     */
    public void releaseFilter() {
        if (gpuFilter != null) {
            gpuFilter.stop();
        }
        beautyFilter.release();
        beautyFilter = new BeautyFilter();
    }

    /**
     * Height is derived from width and the configured aspect ratio, replacing targetHeight: width
     * 720 at ratio 0.5625 gives 1280.
     */
    public void updatePreviewSize() {
        int w = CameraConfig.getInstance().targetWidth;
        int h = CameraConfig.getInstance().targetHeight;
        h = (int) (((float) w) / CameraConfig.getInstance().aspectRatio);
        recorder.setSize(w, h);
        audioRecorder.setSize(w, h);
    }

    public void updateRecordSize() {
        int w = CameraConfig.getInstance().targetWidth;
        int h = CameraConfig.getInstance().targetHeight;
        h = (int) (((float) w) / CameraConfig.getInstance().aspectRatio);
        audioRecorder.updateSize(w, h);
        recorder.setSize(w, h);
    }

    public void setEglContext(EGLContext sharedContext) {
        recorder.setEglContext(sharedContext);
        audioRecorder.setEglContext(sharedContext);
    }

    public void releaseRecorders() {
        if (recorder != null) {
            recorder.release();
        }
        if (encoder != null) {
            encoder.release();
        }
        if (audioRecorder != null) {
            audioRecorder.release();
        }
    }

    /**
     * Orientation is read only while no segment exists, so it stays fixed for the whole set of
     * segments.
     */
    public void startRecording() {
        if (getSegmentCount() <= 0) {
            orientation = OrientationManager.getInstance().getOrientation();
        }
        recorder.start();
    }

    public void pauseRecording() {
        recorder.pause();
    }

    /**
     * The combine uses the segments listed at this moment, and a segment is listed only once the
     * recorder's onComplete callback adds it.
     */
    public void stopRecording() {
        if (recorder.isRunning()) {
            pauseRecording();
        }
        combineSegments();
    }

    public boolean isRecording() {
        return recorder.isRunning();
    }
    
    public void takePicture() {
        if (audioRecorder != null) {
            audioRecorder.requestCapture();
        }
    }

    public float getSpeed() {
        return recorder.getSpeed();
    }

    public void setSpeed(float speed) {
        recorder.setSpeed(speed);
    }
    
    /**
     * Finished segments plus the part still recording; this is the value listeners receive in
     * onRecordProgress.
     */
    public long getDuration() {
        return totalDuration + currentDuration;
    }

    public int getSegmentCount() {
        return segmentPaths.size();
    }

    /**
     * Does nothing when there are no segments. Clearing earlier inputs keeps a repeated combine
     * from joining paths twice. Paths go in recording order, and the result arrives through the
     * VideoCombiner callbacks.
     */
    public void combineSegments() {
        if (segmentPaths.size() <= 0) {
            return;
        }
        encoder.clearInputs();
        for (String path : segmentPaths) {
            encoder.addInputPath(path);
        }
        encoder.setOrientation(orientation);
        encoder.start();
    }

    /**
     * Drops the newest entry from both lists but leaves its file on disk, unlike clearSegments.
     * With no segments it only recomputes the total as 0.
     */
    public void removeLastSegment() {
        if (segmentPaths.size() > 0) {
            segmentPaths.removeLast();
        }
        if (segmentDurations.size() > 0) {
            segmentDurations.removeLast();
        }
        updateTotalDuration();
    }

    /**
     * Deletes every segment file before emptying the lists and zeroes the in-progress time, so
     * getDuration returns 0 afterwards.
     */
    public void clearSegments() {
        for (String path : segmentPaths) {
            FileUtils.delete(path);
        }
        segmentPaths.clear();
        segmentDurations.clear();
        currentDuration = 0;
        updateTotalDuration();
    }

    @Override
    public int getFrameCount() {
        return 0;
    }

    @Override
    public int getMinDuration() {
        return CameraConfig.getInstance().minDuration;
    }

    @Override
    public int getMaxDuration() {
        return CameraConfig.getInstance().maxDuration;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        gpuFilter.setBitmap(bitmap);
    }

    @Override
    public void setSource(TextureBlendFilter source) {
        gpuFilter.setSource(source);
    }

    @Override
    public void setEffect(ShaderParamFilter effect) {
        gpuFilter.setEffect(effect);
    }

    @Override
    public void setFilterParam(Pair<String, Float> param) {
        gpuFilter.setFilterParam(param);
    }

    @Override
    public void setFilterParams(HashMap<String, Float> params) {
        gpuFilter.setFilterParams(params);
    }

    /**
     * A null or empty name clears the filter; the cast selects the SurfaceTextureFilter overload
     * of setFilter for the null argument.
     */
    @Override
    public void setFilterPath(String name) {
        if (TextUtils.isEmpty(name)) {
            gpuFilter.setFilter((SurfaceTextureFilter) null);
        } else {
            gpuFilter.setFilter(new SurfaceTextureFilter(name));
        }
    }

    @Override
    public void setIntensity(float intensity) {
        gpuFilter.setIntensity(intensity);
    }

    @Override
    public void setSmoothLevel(int level) {
        // Level 10 maps to 1.0 and level 5 to 0.5. The value goes to the current beauty filter
        // only, so releaseFilter discards it.
        beautyFilter.setSmooth(level / 10f);
    }

    @Override
    public void setWhitenLevel(int level) {
        beautyFilter.setWhiten(level / 10f);
    }

    @Override
    public void setRuddyLevel(int level) {
        beautyFilter.setRuddy(level / 10f);
    }

    @Override
    public void onStart(VideoCombiner recorder) {
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                listener.onCombineStart();
            }
        }
    }

    @Override
    public void onCancel(VideoCombiner recorder) {
        
    }

    @Override
    public void onProgress(VideoCombiner recorder, float progress) {
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                listener.onCombineProgress(progress);
            }
        }
    }

    @Override
    public void onComplete(VideoCombiner recorder, long currentDuration, String outputPath) {
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                // The combiner's duration is divided by 1000 before listeners get it, the same
                // scaling applied to recorder durations.
                listener.onCombineComplete(outputPath, currentDuration / 1000);
            }
        }
    }

    @Override
    public void onError(VideoCombiner recorder, Exception e) {
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                listener.onCombineError(e);
            }
        }
    }

    @Override
    public void onStart(VideoRecorder recorder) {
        // Restarts the in-progress count at 0 so a new segment does not inherit the previous
        // segment's time.
        currentDuration = 0;
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                listener.onRecordStart();
            }
        }
    }

    @Override
    public void onProgress(VideoRecorder recorder, long duration) {
        // Listeners receive the overall duration, not this segment's length alone.
        currentDuration = duration / 1000;
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                listener.onRecordProgress(getDuration());
            }
        }
        // 录制时间超过最大时长，则停止录制，拼接所有片段
        // Only the pause runs here; onComplete adds the finished segment and combines them.
        if (getDuration() > maxDuration) {
            // recorder here is the callback's parameter. Worked case: segments total 9000,
            // maxDuration is 10000, and a scaled progress of 1500 gives 10500, which exceeds the
            // limit and pauses recording.
            if (recorder.isRunning()) {
                pauseRecording();
            }
        }
    }

    @Override
    public void onComplete(VideoRecorder recorder, long duration, String outputPath) {
        currentDuration = 0;
        // The segment is added before the limit check, so its time counts. Segments totalling
        // 10000 with maxDuration 10000 reach the combine, and 9999 does not.
        addSegment(outputPath, duration / 1000);
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                listener.onRecordComplete();
            }
        }
        // 录制时间达到最大时长，则拼接所有片段
        if (getDuration() >= maxDuration) {
            combineSegments();
        }
    }

    @Override
    public void onStop(VideoRecorder recorder) {
        // A stop adds no segment; only the in-progress time is dropped.
        currentDuration = 0;
    }

    @Override
    public void onError(VideoRecorder recorder, Exception e) {
        currentDuration = 0;
        for (CameraPreviewManager.CaptureListener listener : listeners) {
            if (listener != null) {
                listener.onRecordError(e);
            }
        }
    }

    @Override
    public void onCaptured(Bitmap bitmap) {
        try {
            // The name starts with the current time in milliseconds, so photos taken in different
            // milliseconds get different paths. Any exception while saving goes to onPhotoError
            // instead of onPhotoSaved.
            String outputPath = ImageStorage.getDir(MediaKit.getContext()) + File.separator + System.currentTimeMillis() + "_Camera_temp.jpg";
            ImageStorage.saveBitmap(outputPath, bitmap);
            for (CameraPreviewManager.CaptureListener listener : listeners) {
                if (listener != null) {
                    listener.onPhotoSaved(outputPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (CameraPreviewManager.CaptureListener listener : listeners) {
                if (listener != null) {
                    listener.onPhotoError(e);
                }
            }
        }
    }
}

/*
 * Drives the camera through a throttled surface-tracking pipeline and, on each render call, copies
 * the newest tracked frame into a shared FrameData. configure wires camera, throttler, tracker and
 * output buffer once. start runs configure and then starts the camera and tracker, while stop and
 * release shut them down, and release turns every later call into a no-op. Each processFrame call
 * first drains the scheduler's pending callbacks and then peeks the buffer. It writes the camera
 * image projection, the pixels when the frame index is new, and the projection and tracker pose
 * once a real pose has appeared.
 */
package melrelor.ar;

import cn.easyar.Buffer;
import cn.easyar.CameraDevice;
import cn.easyar.CameraDeviceSelector;
import cn.easyar.CameraParameters;
import cn.easyar.DelayedCallbackScheduler;
import cn.easyar.FrameFilterResult;
import cn.easyar.Image;
import cn.easyar.InputFrame;
import cn.easyar.InputFrameThrottler;
import cn.easyar.Matrix44F;
import cn.easyar.OutputFrame;
import cn.easyar.OutputFrameBuffer;
import cn.easyar.SurfaceTracker;
import cn.easyar.SurfaceTrackerResult;
import cn.easyar.Vec2I;

import com.jalnelix.android.wdb.ar.sence.CameraCallBack;
import com.jalnelix.android.wdb.ar.sence.FrameData;

import java.nio.ByteBuffer;
import java.util.Arrays;

import melrelor.gfx.GlUtils;

class ArCameraController implements ArController {
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;
    private static final float[] IDENTITY_MATRIX = GlUtils.createIdentityMatrix();
    private static final float[] ZERO_MATRIX = new float[16];
    /**
     * Reusable staging copy of the camera image, reallocated only when the image buffer size
     * changes.
     */
    private byte[] imageBytes;
    private OutputFrameBuffer frameBuffer;
    private DelayedCallbackScheduler scheduler;
    private InputFrameThrottler frameThrottler;
    private SurfaceTracker tracker;
    private CameraDevice camera;
    /**
     * running and paused flip together: start sets running and clears paused, stop does the
     * reverse, and disposed never goes back to false.
     */
    private boolean running;
    private boolean paused;
    private boolean disposed;
    /**
     * Set once configure has built the pipeline; release disposes the parts only when this is
     * true, so releasing before configure just marks the controller disposed.
     */
    private boolean initialized;

    @Override
    public boolean isAvailable() {
        return CameraDevice.isAvailable();
    }

    @Override
    public void configure() {
        // Runs at most once: later calls and calls after release return without touching the
        // pipeline, and an unavailable camera throws before any part is built.
        if (!initialized && !disposed) {
            if (isAvailable()) {
                initialized = true;
                scheduler = new DelayedCallbackScheduler();
                frameThrottler = InputFrameThrottler.create();
                camera = CameraDeviceSelector.createCameraDevice(1);
                camera.openWithPreferredType(1);
                camera.setSize(new Vec2I(PREVIEW_WIDTH, PREVIEW_HEIGHT));
                camera.setFocusMode(2);
                frameBuffer = OutputFrameBuffer.create();
                frameThrottler.dispose();
                frameThrottler = InputFrameThrottler.create();
                tracker = SurfaceTracker.create();
                // camera -> throttler -> surface tracker -> output buffer, with the buffer signalling the throttler
                camera.inputFrameSource().connect(frameThrottler.input());
                frameThrottler.output().connect(tracker.inputFrameSink());
                tracker.outputFrameSource().connect(frameBuffer.input());
                frameBuffer.signalOutput().connect(frameThrottler.signalInput());
                // The camera's buffer count is the sum of what the throttler, output buffer and
                // tracker each report needing, plus two.
                int capacity = frameThrottler.bufferRequirement() + frameBuffer.bufferRequirement() +
                        tracker.bufferRequirement() + 2;
                camera.setBufferCapacity(capacity);
            } else {
                throw new CameraCallBack.CameraUnavailableException();
            }
        }
    }

    @Override
    public void start() {
        if (!running && !disposed) {
            // configure is a no-op once initialized, so restarting after stop reuses the same
            // pipeline; if either the camera or the tracker fails to start, this throws and
            // running stays false.
            configure();
            if (camera.start()) {
                if (tracker.start()) {
                    running = true;
                    paused = false;
                } else {
                    throw new CameraCallBack.SurfaceTrackStartException();
                }
            } else {
                throw new CameraCallBack.CameraStartException();
            }
        }
    }

    @Override
    public void stop() {
        // Acts only on a running, unpaused controller, so a second stop or a stop before start
        // does nothing.
        if (running && !paused && !disposed) {
            running = false;
            paused = true;
            camera.stop();
            tracker.stop();
        }
    }

    @Override
    public void release() {
        if (disposed) {
            return;
        }

        if (initialized) {
            // Stops first so the camera and tracker are idle before their objects are disposed;
            // the fields are then nulled, and disposed keeps configure, start and processFrame
            // from reaching them again.
            stop();
            tracker.dispose();
            camera.dispose();
            scheduler.dispose();
            frameThrottler.dispose();
            frameBuffer.dispose();
            tracker = null;
            camera = null;
            scheduler = null;
            frameThrottler = null;
            frameBuffer = null;
        }
        disposed = true;
    }

    @Override

    public boolean processFrame(int viewWidth, int viewHeight, FrameData frameData) {
        if (!running || disposed) {
            return false;
        }
        OutputFrame outputFrame = null;
        InputFrame inputFrame = null;
        CameraParameters cameraParameters = null;
        boolean cameraUpdated = false;
        float[] trackingPose = null;
        Image image = null;
        // Runs every queued callback on the caller's thread before reading the newest frame.
        while (scheduler.runOne()) {}

        try {
            // Each early return below leaves cameraUpdated false; the finally block still disposes
            // whatever had been obtained.
            outputFrame = frameBuffer.peek();

            if (outputFrame == null) {
                return false;
            }
            inputFrame = outputFrame.inputFrame();
            if (inputFrame == null) {
                return false;
            }
            image = inputFrame.image();
            cameraParameters = inputFrame.cameraParameters();
            // View aspect ratio, e.g. 1080 by 1920 gives 0.5625; a zero height gives an infinite
            // or NaN float rather than an exception.
            float aspectRatio = (float)viewWidth * 1.0f / (float)viewHeight;

            if (cameraParameters == null) {
                return false;
            }

            Matrix44F cameraView = cameraParameters.imageProjection(aspectRatio, 0, true, false);
            // This image projection becomes cameraPose, which YuvRenderer sends as the full-screen
            // quad's position matrix.
            frameData.cameraPose.setMatrix(cameraView.data);
            // Pixels are copied only for a new frame index, so repeated calls on the same frame
            // skip the copy and the field updates.
            if (inputFrame.index() != frameData.frameId) {
                Buffer buffer = image.buffer();
                int pixelByteSize = buffer.size();
                // The byte array and the direct buffer are reused and reallocated only when the
                // image byte size changes.
                if (imageBytes == null || imageBytes.length != pixelByteSize) {
                    imageBytes = new byte[pixelByteSize];
                }
                if (frameData.pixels == null || frameData.pixels.capacity() != pixelByteSize) {
                    frameData.pixels = ByteBuffer.allocateDirect(pixelByteSize);
                }
                buffer.copyToByteArray(imageBytes);
                ((java.nio.Buffer) frameData.pixels).clear();
                frameData.pixels.put(imageBytes);
                ((java.nio.Buffer) frameData.pixels).clear();
                frameData.frameId = inputFrame.index();
                // The fields receive image values under other names: width gets format(), height
                // gets width(), stride gets height(), pixelFormat gets pixelWidth() and rotation
                // gets pixelHeight(); YuvRenderer reads them in this same arrangement.
                frameData.width = image.format();
                frameData.height = image.width();
                frameData.stride = image.height();
                frameData.pixelFormat = image.pixelWidth();
                frameData.rotation = image.pixelHeight();
                frameData.mirrored = true;
                buffer.dispose();
            }

            Matrix44F projectionMatrix = cameraParameters.projection(0.01f, 1000.0f, aspectRatio, 0, true, false);
            // Every result is disposed; if several SurfaceTrackerResult entries appear, the last
            // one's transform is kept, its data read before dispose.
            for (FrameFilterResult result : outputFrame.results()) {
                if (result instanceof SurfaceTrackerResult) {
                    trackingPose = ((SurfaceTrackerResult)result).transform().data;
                    result.dispose();
                } else {
                    result.dispose();
                }
            }
            if (trackingPose != null) {
                // valid latches and this class never clears it: identity or zero poses are skipped
                // until the first real pose, after which every pose, identity included, is written
                // together with the projection.
                if (!frameData.valid && hasValidPose(trackingPose)) {
                    frameData.valid = true;
                }
                if (frameData.valid) {
                    frameData.projectionMatrix.setMatrix(projectionMatrix.data);
                    frameData.trackingPose.setMatrix(trackingPose);
                }
            }
            cameraUpdated = true;
        } finally {
            // Each dispose is wrapped separately so a failure in one still lets the others run.
            if (inputFrame != null) {
                try {
                    inputFrame.dispose();
                } catch (Exception ignored) { }
            }
            if (outputFrame != null) {
                try {
                    outputFrame.dispose();
                } catch (Exception ignored) { }
            }
            if (cameraParameters != null) {
                try {
                    cameraParameters.dispose();
                } catch (Exception ignored) { }
            }
            if (image != null) {
                try {
                    image.dispose();
                } catch (Exception ignored) { }
            }
        }

        return cameraUpdated;
    }

    @Override

    public DelayedCallbackScheduler getScheduler() {
        // Null before configure and again after release.
        return scheduler;
    }


    // An identity or all-zero transform means the tracker has no real pose yet
    private boolean hasValidPose(float[] matrix) {
        return !Arrays.equals(IDENTITY_MATRIX, matrix)
                && !Arrays.equals(ZERO_MATRIX, matrix);
    }

    @Override
    public boolean isConfigured() {
        return initialized;
    }

    @Override
    public boolean isStarted() {
        return running;
    }

    @Override
    public boolean isStopped() {
        return paused;
    }

    @Override
    public boolean isReleased() {
        return disposed;
    }


}

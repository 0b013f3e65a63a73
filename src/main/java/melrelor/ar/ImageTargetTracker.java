/*
 * Drives an EasyAR camera and image tracker as a frame graph and turns its newest output into
 * FrameData for rendering. configure builds and wires the graph once, start opens the camera and
 * tracker and replays queued target requests, stop disposes the whole graph and moves registered
 * targets back into the queue, and release ends the lifecycle for good. Each processFrame call
 * runs queued scheduler callbacks, reads the latest buffered output, copies pixels and matrices
 * into FrameData, and reports target name changes to a listener on the main thread. Target loads
 * go through addTarget, which also drops duplicate requests.
 */
package melrelor.ar;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.easyar.Buffer;
import cn.easyar.CameraDevice;
import cn.easyar.CameraDeviceSelector;
import cn.easyar.CameraParameters;
import cn.easyar.DelayedCallbackScheduler;
import cn.easyar.FeedbackFrameFork;
import cn.easyar.FrameFilterResult;
import cn.easyar.FunctorOfVoidFromTargetAndBool;
import cn.easyar.Image;
import cn.easyar.ImageTarget;
import cn.easyar.ImageTracker;
import cn.easyar.ImageTrackerResult;
import cn.easyar.InputFrame;
import cn.easyar.InputFrameFork;
import cn.easyar.InputFrameThrottler;
import cn.easyar.InputFrameToFeedbackFrameAdapter;
import cn.easyar.InputFrameToOutputFrameAdapter;
import cn.easyar.Matrix44F;
import cn.easyar.OutputFrame;
import cn.easyar.OutputFrameBuffer;
import cn.easyar.OutputFrameFork;
import cn.easyar.OutputFrameJoin;
import cn.easyar.Target;
import cn.easyar.TargetInstance;
import cn.easyar.Vec2I;

import com.jalnelix.android.wdb.ar.sence.CameraCallBack;
import com.jalnelix.android.wdb.ar.sence.FrameData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import melrelor.gfx.GlUtils;

class ImageTargetTracker implements TargetTracker {

    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;
    /**
     * Reference matrices for isValidPose: a pose equal to the identity or to all sixteen zeros is
     * not accepted as the first valid pose.
     */
    private static final float[] IDENTITY_POSE = GlUtils.createIdentityMatrix();
    private static final float[] ZERO_POSE = new float[16];

    /**
     * Queue for tracker callbacks such as target load results; processFrame drains it, so those
     * callbacks run on whichever thread calls processFrame.
     */
    private DelayedCallbackScheduler scheduler;
    /**
     * Staging array for copying camera pixels into FrameData, reused across frames and reallocated
     * only when the image byte size changes.
     */
    private byte[] pixelBuffer;
    /**
     * Lifecycle flags: configured means the graph below exists, started and stopped track
     * start/stop pairs, and released is final, after which every lifecycle call returns at once.
     */
    private boolean configured;
    private boolean started;
    private boolean released;
    private boolean stopped;

    /**
     * Graph nodes created and wired in configure and disposed in stop.
     */
    private CameraDevice cameraDevice;
    private InputFrameThrottler frameThrottler;
    private InputFrameFork inputFork;
    private OutputFrameJoin outputJoin;
    private OutputFrameBuffer outputBuffer;
    private InputFrameToOutputFrameAdapter inputToOutputAdapter;
    private InputFrameToFeedbackFrameAdapter inputToFeedbackAdapter;
    private OutputFrameFork outputFork;
    private FeedbackFrameFork feedbackFork;
    private ImageTracker imageTracker;

    /**
     * Last name reported, so the listener fires only when the tracked name changes; it is never
     * cleared, so reacquiring the same target after losing it does not fire again.
     */
    private String lastTargetName;
    private TargetListener targetListener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * registeredTargets holds requests loaded into the current tracker; pendingTargets holds
     * requests to replay on the next start and is filled by stop.
     */
    private List<TargetRequest> registeredTargets = new ArrayList<>();
    private List<TargetRequest> pendingTargets = new ArrayList<>();

    @Override
    public boolean isAvailable() {
        return CameraDevice.isAvailable() && ImageTracker.isAvailable();
    }

    @Override
    public void configure() {
        // Repeat calls are no-ops, and a released tracker is never rebuilt.
        if (configured || released) {
            return;
        }
        if (!isAvailable()) {
            throw new CameraCallBack.CameraUnavailableException();
        }
        configured = true;
        scheduler = new DelayedCallbackScheduler();
        cameraDevice = CameraDeviceSelector.createCameraDevice(0);
        cameraDevice.openWithPreferredType(1);
        cameraDevice.setSize(new Vec2I(PREVIEW_WIDTH, PREVIEW_HEIGHT));
        cameraDevice.setFocusMode(2);
        imageTracker = ImageTracker.create();
        // At most one target is tracked at a time, although processFrame still loops over every
        // reported instance.
        imageTracker.setSimultaneousNum(1);
        frameThrottler = InputFrameThrottler.create();
        // Two-way fork and join: one branch carries raw frames toward the output, the other feeds
        // the tracker, and the join merges both into one output frame.
        inputFork = InputFrameFork.create(2);
        outputJoin = OutputFrameJoin.create(2);
        outputBuffer = OutputFrameBuffer.create();
        inputToOutputAdapter = InputFrameToOutputFrameAdapter.create();
        inputToFeedbackAdapter = InputFrameToFeedbackFrameAdapter.create();
        outputFork = OutputFrameFork.create(2);
        feedbackFork = FeedbackFrameFork.create(1);

        // Camera frames pass the throttler, then the fork; branch 0 becomes an output frame in
        // join slot 0, branch 1 becomes a feedback frame for the tracker, whose result enters join
        // slot 1.
        cameraDevice.inputFrameSource().connect(frameThrottler.input());
        frameThrottler.output().connect(inputFork.input());
        inputFork.output(0).connect(inputToOutputAdapter.input());
        inputToOutputAdapter.output().connect(outputJoin.input(0));
        inputFork.output(1).connect(inputToFeedbackAdapter.input());
        inputToFeedbackAdapter.output().connect(feedbackFork.input());
        feedbackFork.output(0).connect(imageTracker.feedbackFrameSink());
        imageTracker.outputFrameSource().connect(outputJoin.input(1));

        int requiredBuffers = 0 + imageTracker.bufferRequirement();
        // The joined output is split: one copy goes to the buffer that processFrame peeks, the
        // other returns as the feedback adapter's side input, pairing new camera frames with the
        // latest output. The buffer's signal output drives the throttler's signal input, tying
        // frame admission to the buffer.
        outputJoin.output().connect(outputFork.input());
        outputFork.output(0).connect(outputBuffer.input());
        outputFork.output(1).connect(inputToFeedbackAdapter.sideInput());
        outputBuffer.signalOutput().connect(frameThrottler.signalInput());

        // The camera must hold enough frames for every node that retains them: the tracker,
        // throttler, feedback adapter and output buffer requirements, plus four spare.
        cameraDevice.setBufferCapacity(
                requiredBuffers
                        + frameThrottler.bufferRequirement()
                        + inputToFeedbackAdapter.bufferRequirement()
                        + outputBuffer.bufferRequirement()
                        + 4
        );
    }

    @Override
    public void start() {
        if (started || released) {
            return;
        }
        // Builds the graph if needed, so start works without an explicit configure; after stop
        // this builds a new camera and tracker from scratch.
        configure();
        // A failed camera or tracker start throws with started still false, so a later start tries
        // again on the same graph.
        if (!cameraDevice.start()) {
            throw new CameraCallBack.CameraStartException();
        }
        if (!imageTracker.start()) {
            throw new CameraCallBack.SurfaceTrackStartException();
        }
        started = true;
        stopped = false;
        // Replays requests that stop moved here; addTarget puts each back into registeredTargets
        // for the new tracker.
        for (TargetRequest request : pendingTargets) {
            addTarget(request.storageType, request.path, request.name);
        }
        pendingTargets.clear();
    }

    @Override
    public void stop() {
        if (!started || stopped || released) {
            return;
        }
        // Everything built in configure is disposed and configured is cleared, so the next start
        // builds a new graph; targets die with the old tracker, hence their move into
        // pendingTargets.
        started = false;
        stopped = true;
        cameraDevice.stop();
        imageTracker.stop();
        imageTracker.dispose();
        cameraDevice.dispose();
        scheduler.dispose();
        frameThrottler.dispose();
        inputFork.dispose();
        outputJoin.dispose();
        outputBuffer.dispose();
        inputToOutputAdapter.dispose();
        inputToFeedbackAdapter.dispose();
        outputFork.dispose();
        feedbackFork.dispose();
        imageTracker = null;
        cameraDevice = null;
        scheduler = null;
        configured = false;
        pendingTargets.clear();
        pendingTargets.addAll(registeredTargets);
        registeredTargets.clear();
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        // stop only runs for a started tracker, so the flags are forced to make it dispose a graph
        // that was configured but not started.
        if (configured) {
            started = true;
            stopped = false;
            stop();
        }
        released = true;
    }

    @Override
    public boolean isConfigured() {
        return configured;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public boolean processFrame(int width, int height, FrameData frameData) {
        if (!started || released) {
            return false;
        }

        // Runs every queued scheduler callback, including target load results, on this thread
        // before the frame is read.
        while (scheduler.runOne()) {
            // drain callbacks
        }

        // peek returns the latest buffered output, which may be the same frame as on an earlier
        // call; the frame index check below skips the pixel copy then.
        OutputFrame output = outputBuffer.peek();
        if (output == null) {
            return false;
        }

        try {
            InputFrame input = output.inputFrame();
            if (input == null) {
                return false;
            }

            Image image = null;
            CameraParameters cameraParameters = null;
            try {
                image = input.image();
                cameraParameters = input.cameraParameters();
                if (cameraParameters == null) {
                    return false;
                }

                // Aspect ratio of the drawing surface, e.g. 1080 by 1920 gives 0.5625; a zero
                // height yields infinity or NaN instead of an exception.
                float aspectRatio = width * 1.0f / height;
                Matrix44F viewProjection = cameraParameters.imageProjection(aspectRatio, 0, true, false);
                frameData.cameraPose.loadTransposed(viewProjection.data);

                // Pixels are copied only once per camera frame index.
                if (input.index() != frameData.frameId) {
                    Buffer imageBuffer = image.buffer();
                    int dataSize = imageBuffer.size();
                    // Both the staging array and the direct buffer are kept while the byte size is
                    // unchanged, so consecutive frames of equal size allocate nothing.
                    if (pixelBuffer == null || pixelBuffer.length != dataSize) {
                        pixelBuffer = new byte[dataSize];
                    }
                    if (frameData.pixels == null || frameData.pixels.capacity() != dataSize) {
                        frameData.pixels = ByteBuffer.allocateDirect(dataSize);
                    }
                    imageBuffer.copyToByteArray(pixelBuffer);
                    // The first clear rewinds for writing; the second puts the position back at
                    // zero so readers see the whole frame.
                    frameData.pixels.clear();
                    frameData.pixels.put(pixelBuffer);
                    frameData.pixels.clear();
                    frameData.frameId = input.index();
                    frameData.width = image.format();
                    frameData.height = image.width();
                    frameData.stride = image.height();
                    frameData.pixelFormat = image.pixelWidth();
                    frameData.rotation = image.pixelHeight();
                    frameData.mirrored = true;
                    imageBuffer.dispose();
                }

                // Near and far planes of 0.01 and 1000 bound the rendered depth range.
                Matrix44F projection = cameraParameters.projection(0.01f, 1000.0f, aspectRatio, 0, true, false);
                Matrix44F pose = null;

                // Each result is disposed after inspection; if several image target instances are
                // reported, the pose of the last one is kept.
                for (FrameFilterResult result : output.results()) {
                    if (result == null) {
                        continue;
                    }
                    if (result instanceof ImageTrackerResult) {
                        ImageTrackerResult trackerResult = (ImageTrackerResult) result;
                        for (TargetInstance instance : trackerResult.targetInstances()) {
                            Target target = instance.target();
                            ImageTarget imageTarget = null;
                            if (target instanceof ImageTarget) {
                                imageTarget = (ImageTarget) target;
                            }
                            if (imageTarget == null) {
                                continue;
                            }
                            pose = instance.pose();
                            // The target's image list is fetched only to dispose each image;
                            // nothing else here reads them.
                            for (Image imageData : ((ImageTarget) target).images()) {
                                imageData.dispose();
                            }
                            final String name = imageTarget.name();
                            // Posting keeps the listener on the main thread; the listener field is
                            // read when the task runs, so one set after posting still receives the
                            // name.
                            if (!name.equals(lastTargetName)) {
                                lastTargetName = name;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TargetListener listener = targetListener;
                                        if (listener != null) {
                                            listener.onTargetChanged(name);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    result.dispose();
                }

                // valid latches: it turns on only for a pose that is neither identity nor
                // all-zero, then stays on for later poses until a frame without a pose clears it.
                // For example, a first tracked frame with an identity pose leaves valid false and
                // the matrices untouched.
                if (pose != null) {
                    if (!frameData.valid && isValidPose(pose.data)) {
                        frameData.valid = true;
                    }
                    if (frameData.valid) {
                        frameData.projectionMatrix.loadTransposed(projection.data);
                        frameData.trackingPose.loadTransposed(pose.data);
                        frameData.trackingPose.invert();
                    }
                } else {
                    frameData.valid = false;
                }
            } finally {
                if (input != null) {
                    try {
                        input.dispose();
                    } catch (Exception ignored) {
                    }
                }
                if (cameraParameters != null) {
                    try {
                        cameraParameters.dispose();
                    } catch (Exception ignored) {
                    }
                }
                if (image != null) {
                    try {
                        image.dispose();
                    } catch (Exception ignored) {
                    }
                }
            }
            return true;
        } finally {
            if (output != null) {
                try {
                    output.dispose();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public DelayedCallbackScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Exact element-wise comparison, so a pose off from the identity by any tiny amount counts as
     * valid.
     */
    private boolean isValidPose(float[] pose) {
        return !Arrays.equals(IDENTITY_POSE, pose) && !Arrays.equals(ZERO_POSE, pose);
    }

    /**
     * Requests equal in storage type, path and name are ignored. A request is recorded before its
     * image is loaded, so one whose target cannot be created still counts as registered and is
     * replayed after stop and start.
     */
    private void addTarget(int storageType, String path, String name) {
        TargetRequest request = new TargetRequest();
        request.path = path;
        request.name = name;
        request.storageType = storageType;

        if (registeredTargets.contains(request)) {
            return;
        }

        registeredTargets.add(request);
        ImageTarget target = ImageTarget.createFromImageFile(path, storageType, name, "", "", 1.0f);
        if (target == null) {
            return;
        }
        // The load result arrives through scheduler and is only logged when processFrame drains
        // it; the local target handle is disposed right after the call.
        imageTracker.loadTarget(target, scheduler, new FunctorOfVoidFromTargetAndBool() {
            @Override
            public void invoke(Target loadedTarget, boolean success) {
                Log.i("HelloAR", String.format("load target (%b): %s (%d)", success, loadedTarget.name(), loadedTarget.runtimeID()));
            }
        });
        target.dispose();
    }

    @Override
    public void loadAbsoluteTarget(String absolutePath, String targetName) {
        // Ignored before configure and after stop, when no tracker exists; calls made in that
        // window are not queued for the next start.
        if (!configured || released) {
            return;
        }
        addTarget(2, absolutePath, targetName);
    }

    @Override
    public void loadAssetTarget(String relativeAssetPath, String targetName) {
        if (!configured || released) {
            return;
        }
        addTarget(1, relativeAssetPath, targetName);
    }

    @Override
    public void setTargetListener(TargetListener listener) {
        this.targetListener = listener;
    }

    /**
     * Key for a target request; equals and hashCode both cover path, name and storage type, so
     * list lookups treat identical requests as duplicates.
     */
    class TargetRequest {
        String path;
        String name;
        int storageType;

        TargetRequest() {
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TargetRequest)) {
                return false;
            }
            TargetRequest other = (TargetRequest) obj;
            return storageType == other.storageType
                    && Objects.equals(path, other.path)
                    && Objects.equals(name, other.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path, name, storageType);
        }
    }
}

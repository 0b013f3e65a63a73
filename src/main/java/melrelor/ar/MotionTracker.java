/*
 * Runs an EasyAR motion tracking camera and converts its newest frame into FrameData with pixels,
 * projection and a camera pose. configure wires camera frames through an adapter into an output
 * buffer, start and stop only start and stop the camera, and release disposes the native objects.
 * Unlike ImageTargetTracker, stop keeps the graph, so a start after stop restarts the same device.
 * processFrame drains the callback scheduler, peeks the buffered output and fills FrameData,
 * taking the pose from the input frame itself rather than from a tracker result.
 */
package melrelor.ar;

import cn.easyar.Buffer;
import cn.easyar.CameraParameters;
import cn.easyar.DelayedCallbackScheduler;
import cn.easyar.Image;
import cn.easyar.InputFrame;
import cn.easyar.InputFrameToOutputFrameAdapter;
import cn.easyar.Matrix44F;
import cn.easyar.MotionTrackerCameraDevice;
import cn.easyar.OutputFrame;
import cn.easyar.OutputFrameBuffer;

import com.jalnelix.android.wdb.ar.sence.CameraCallBack;
import com.jalnelix.android.wdb.ar.sence.FrameData;

import java.nio.ByteBuffer;
import java.util.Arrays;

import melrelor.gfx.GlUtils;
import melrelor.gfx.MatrixStack;

class MotionTracker implements ArController {

    /**
     * Poses equal to the identity or to all zeros are rejected by isValidPose when FrameData is
     * first turned valid.
     */
    private static final float[] IDENTITY_POSE = GlUtils.createIdentityMatrix();
    private static final float[] ZERO_POSE = new float[16];

    private DelayedCallbackScheduler scheduler;
    private byte[] pixelBuffer;
    private boolean configured;
    private boolean started;
    private boolean released;
    private boolean stopped;

    private MotionTrackerCameraDevice cameraDevice;
    private OutputFrameBuffer outputBuffer;
    private InputFrameToOutputFrameAdapter inputToOutputAdapter;

    boolean active;
    MatrixStack primaryPose = new MatrixStack();
    MatrixStack secondaryPose = new MatrixStack();

    @Override
    public boolean isAvailable() {
        return MotionTrackerCameraDevice.isAvailable();
    }

    @Override
    public void configure() {
        if (configured || released) {
            return;
        }
        if (!isAvailable()) {
            throw new CameraCallBack.CameraUnavailableException();
        }
        configured = true;
        scheduler = new DelayedCallbackScheduler();
        outputBuffer = OutputFrameBuffer.create();
        inputToOutputAdapter = InputFrameToOutputFrameAdapter.create();
        cameraDevice = new MotionTrackerCameraDevice();
        // Single path with no throttler: every camera frame becomes an output frame in the buffer
        // that processFrame peeks.
        cameraDevice.inputFrameSource().connect(inputToOutputAdapter.input());
        inputToOutputAdapter.output().connect(outputBuffer.input());
        cameraDevice.setFrameRateType(1);
        cameraDevice.setFocusMode(0);
        cameraDevice.setFrameResolutionType(0);
        // The camera keeps the buffer's requirement plus two spare frames.
        cameraDevice.setBufferCapacity(outputBuffer.bufferRequirement() + 2);
    }

    @Override
    public void start() {
        if (started || released) {
            return;
        }
        // configure is a no-op after its first call, so a restart after stop reuses the existing
        // device.
        configure();
        if (!cameraDevice.start()) {
            throw new CameraCallBack.CameraStartException();
        }
        started = true;
        stopped = false;
    }

    @Override
    public void stop() {
        if (!started || stopped || released) {
            return;
        }
        // Only the camera stops; the adapter, buffer and scheduler stay alive for the next start.
        started = false;
        stopped = true;
        cameraDevice.stop();
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        // stop acts only if the camera is still started; the disposal that follows runs whether it
        // was started or not.
        if (configured) {
            stop();
            cameraDevice.dispose();
            inputToOutputAdapter.dispose();
            outputBuffer.dispose();
            scheduler.dispose();
            cameraDevice = null;
            scheduler = null;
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

    /**
     * Returns false when not started, with no buffered output, or when the frame lacks an input or
     * camera parameters, and true otherwise even when there is no pose.
     */
    @Override
    public boolean processFrame(int width, int height, FrameData frameData) {
        if (!started || released) {
            return false;
        }

        while (this.scheduler.runOne()) {
            // drain callbacks
        }

        OutputFrame output = this.outputBuffer.peek();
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

                float aspectRatio = width * 1.0f / height;
                Matrix44F viewProjection = cameraParameters.imageProjection(aspectRatio, 0, true, false);
                frameData.cameraPose.loadTransposed(viewProjection.data);

                // Pixels are copied once per frame index, reusing both buffers while the byte size
                // is unchanged.
                if (input.index() != frameData.frameId) {
                    Buffer imageBuffer = image.buffer();
                    int dataSize = imageBuffer.size();
                    if (this.pixelBuffer == null || this.pixelBuffer.length != dataSize) {
                        this.pixelBuffer = new byte[dataSize];
                    }
                    if (frameData.pixels == null || frameData.pixels.capacity() != dataSize) {
                        frameData.pixels = ByteBuffer.allocateDirect(dataSize);
                    }
                    imageBuffer.copyToByteArray(this.pixelBuffer);
                    frameData.pixels.clear();
                    frameData.pixels.put(this.pixelBuffer);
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

                Matrix44F projection = cameraParameters.projection(0.01f, 1000.0f, aspectRatio, 0, true, false);
                Matrix44F pose = null;
                // A tracking status of zero leaves pose null; the camera transform is read for any
                // other status.
                if (input.trackingStatus() != 0) {
                    pose = input.cameraTransform();
                }

                // valid latches on the first pose that is neither identity nor all-zero. A frame
                // without a pose leaves valid and the stored matrices as they were, whereas
                // ImageTargetTracker clears valid.
                if (pose != null) {
                    if (!frameData.valid && isValidPose(pose.data)) {
                        frameData.valid = true;
                    }
                    if (frameData.valid) {
                        frameData.projectionMatrix.loadTransposed(projection.data);
                        frameData.trackingPose.loadTransposed(pose.data);
                        frameData.trackingPose.translate(0.0f, 0.0f, 0.6f);
                    }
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
     * Exact float comparison against the two reference matrices.
     */
    private boolean isValidPose(float[] pose) {
        return !Arrays.equals(IDENTITY_POSE, pose) && !Arrays.equals(ZERO_POSE, pose);
    }
}

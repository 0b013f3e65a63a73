/*
 * Drives one camera through the camera2 API on its own handler thread. The constructor starts that
 * thread, gets the CameraManager and picks a camera whose lens facing matches lensFacing, along
 * with its preview size and orientation value. start5 then makes a SurfaceTexture, wraps it in
 * previewSurface and asks the manager to open the chosen device. When the device opens, a capture
 * session is built on that single surface, and a repeating preview request with continuous
 * autofocus is started once the session is configured. The cameraOpen flag is raised before each
 * open and lowered by pause, close and switchCamera; session and request building stop while it is
 * false, and failures go to errorCallback when one is set.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Pair;
import android.view.Surface;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.jalnelix.android.lib.media.mediakit.camera.callback.ErrorCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback2;
import com.jalnelix.android.lib.media.mediakit.camera.callback.SurfaceTextureCallback;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import melrelor.image.MediaLog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

class CameraController2 extends BaseCamera implements CameraController3 {

    private static final String TAG = "CameraController2";
    private CameraManager cameraManager;
    /**
     * Wraps surfaceTexture and is rebuilt by each openCamera; it is the only output of the capture
     * session and the only target of every preview request.
     */
    private Surface previewSurface;
    /**
     * Characteristics of the last id examined by initCamera; isFrontFacing and the size and
     * orientation setup read from it.
     */
    private CameraCharacteristics characteristics;
    private String[] cameraIds;
    /**
     * Id handed to openCamera; it stays null until initCamera finds a lens that matches
     * lensFacing.
     */
    private String selectedCameraId;
    private CameraDevice cameraDevice;
    /**
     * Lens direction that initCamera searches for; it starts at back and only setFacing changes
     * it.
     */
    private int lensFacing = CameraMetadata.LENS_FACING_BACK;
    private CameraCaptureSession captureSession;
    private ErrorCallback errorCallback;
    /**
     * Atomic so that reads on the camera handler thread see the updates made by whichever thread
     * calls pause, close or switchCamera.
     */
    private AtomicBoolean cameraOpen = new AtomicBoolean(false);

    public CameraController2() {
        cameraThread = ShadowHandlerThread.newHandlerThread("wdCamera2", "\u200bcom.jalnelix.android.lib.media.mediakit.camera.CameraController2");
        ShadowThread.setThreadName(cameraThread, "\u200bcom.jalnelix.android.lib.media.mediakit.camera.CameraController2").start();
        // getLooper needs the thread started on the line above; every device, session and
        // repeating-request callback is posted to this handler.
        cameraHandler = new Handler(cameraThread.getLooper());
        cameraManager = (CameraManager) MediaEnvironment.getAppContext()
                                                        .getSystemService(Context.CAMERA_SERVICE);
        // Runs last because it needs cameraManager; it also fills maxWidth, maxHeight and cameraId
        // from CameraConfig and the selected characteristics.
        initCamera();
    }

    /**
     * onOpened stores the device and then builds the session; disconnect and error close the
     * device and are reported to errorCallback.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera) {
            MediaLog.debug("<> camera onOpened");
            // Stored before createPreviewSession, which calls createCaptureSession on this field.
            cameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            MediaLog.debug("<> camera onDisconnected");
            camera.close();
            // The field is cleared only if it still refers to this device, so a late callback from
            // a device that switchCamera closed does not drop the newer one opened afterwards.
            if (cameraDevice == camera) {
                cameraDevice = null;
            }
            if (errorCallback != null) {
                errorCallback.onError("onDisconnected", new IllegalStateException("camera disconnected"));
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            MediaLog.debug("<> camera onError");
            camera.close();
            // Same identity check as in onDisconnected, for the same reason.
            if (cameraDevice == camera) {
                cameraDevice = null;
            }
            if (errorCallback != null) {
                errorCallback.onError("onError", new IllegalStateException("camera error " + error));
            }
        }

    };

    private void createPreviewSession() {
        try {
            MediaLog.debug("<> captureRequestBuilder surface != null " + (previewSurface != null) + " isCameraOpen " + cameraOpen.get());
            // Returns quietly while paused or closed, or before openCamera has made
            // previewSurface; in those cases the opened device gets no session.
            if (!cameraOpen.get())return;
            if (previewSurface == null)
                return;

            // buildPreviewRequest targets this same surface, and a request target has to be one of
            // the session outputs.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // onDisconnected or onError can clear the device before configuration
                            // finishes; the session is then left unused.
                            if (cameraDevice == null)
                                return;
                            captureSession = session;
                            // The preview starts with the torch off; setFlashLight later replaces
                            // this repeating request.
                            CaptureRequest request = buildPreviewRequest(false);
                            if (request != null) {
                                try {
                                    captureSession.setRepeatingRequest(request, null, cameraHandler);
                                } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
                                    if (errorCallback != null) {
                                        errorCallback.onError("setRepeatingRequest", e);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onConfigureFailed(
                                CameraCaptureSession cameraCaptureSession) {
                            // A configuration failure is only logged; errorCallback is not called
                            // and no preview starts.
                            MediaLog.debug("<> onConfigureFailed");
                        }
                    },
                    cameraHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            if (errorCallback != null) {
                errorCallback.onError("captureRequest", e);
            }
        }
    }

    /**
     * Builds a preview request for previewSurface with continuous autofocus and the torch on or
     * off as flash says. It returns null when cameraOpen is false, or after reporting the
     * exception when the request cannot be built.
     */
    private CaptureRequest buildPreviewRequest(boolean flash) {
        if (!cameraOpen.get())return null;
        try {
            CaptureRequest.Builder captureRequestBuilder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE,
                    flash ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            return captureRequestBuilder.build();
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            if (errorCallback != null) {
                errorCallback.onError("createPreviewRequest", e);
            }
        }
        return null;
    }

    /**
     * Picks the first id whose LENS_FACING equals lensFacing. If none matches, selectedCameraId keeps its
     * previous value and characteristics holds the last id checked. With no cameras it returns
     * before sizes and orientation are set.
     */
    private void initCamera() {
        try {
            cameraIds = cameraManager.getCameraIdList();
            if (cameraIds.length == 0) {
                return;
            }
            for (String id : cameraIds) {
                characteristics = cameraManager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == lensFacing) {
                    selectedCameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            if (errorCallback != null) {
                errorCallback.onError("initCamera", e);
            }
        }
        // The configured preview size becomes maxWidth and maxHeight, and setPreviewSize receives
        // it together with the characteristics chosen above.
        CameraConfig cameraParams = CameraConfig.getInstance();
        maxWidth = cameraParams.previewWidth;
        maxHeight = cameraParams.previewHeight;
        MediaLog.debug("<><> initCamera Size " + maxWidth + "x" + maxHeight + "  " + (float) maxWidth / maxHeight);
        setPreviewSize(characteristics, maxWidth, maxHeight);
        // cameraId holds the value from computeOrientation; updateTextureSize compares it with 90
        // and 270, and getSensorOrientation returns it.
        cameraId = computeOrientation(characteristics);
    }

    /**
     * Makes a new SurfaceTexture, releases the previous one when it is a different object, then
     * attaches the frame listener and the buffer size; openCamera must follow so that
     * previewSurface wraps the new texture.
     */
    private void prepareTexture() {
        SurfaceTexture oldTexture = surfaceTexture;
        surfaceTexture = createSurfaceTexture();
        // The identity check stops a texture that createSurfaceTexture returned again from being
        // released while it is in use.
        if (oldTexture != null && oldTexture != surfaceTexture) {
            oldTexture.release();
        }
        setupFrameListener();
        updateTextureSize();

    }

    private void updateTextureSize() {
        // The buffer size is swapped unless the sensor is rotated by 90 or 270 degrees
        int width, height;
        // Example: with maxWidth 1280, maxHeight 720 and cameraId 90 the buffer is 1280x720; with
        // cameraId 0 it is 720x1280.
        if (cameraId == 90 || cameraId == 270) {
            width = maxWidth;
            height = maxHeight;
        } else {
            width = maxHeight;
            height = maxWidth;
        }
        MediaLog.debug("<><> createTexture size " + maxWidth + "x" + maxHeight + "  " + (float) maxWidth / maxHeight);
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    /**
     * Replaces previewSurface with one over the current surfaceTexture and hands that texture to
     * previewCallback. It then raises cameraOpen before the asynchronous open, so that
     * createPreviewSession goes ahead when onOpened arrives.
     */
    private void openCamera() {
        try {
            if (previewSurface != null) {
                previewSurface.release();
            }
            previewSurface = new Surface(surfaceTexture);
            if (previewCallback != null) {
                previewCallback.onSurfaceTextureAvailable2(surfaceTexture);
            }
            cameraOpen.set(true);
            cameraManager.openCamera(selectedCameraId, stateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            if (errorCallback != null) {
                errorCallback.onError("openCamera", e);
            }
        }
    }

    @Override
    public void start5() {
        // Order matters: openCamera wraps the texture that prepareTexture has just created.
        prepareTexture();
        openCamera();
    }

    @Override
    public void close() {
        // The flag is lowered first, so callbacks still queued on the handler stop building
        // sessions or requests.
        cameraOpen.set(false);
        MediaLog.debug("<> openCamera2 closeCamera false");
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        releaseResources();
        if(previewSurface!=null) {
            previewSurface.release();
            previewSurface = null;
        }
        if(cameraThread!=null){
            // quitSafely lets messages that are already due run before the looper exits.
            cameraThread.quitSafely();
            cameraThread = null;
        }
        if(cameraHandler!=null){
            cameraHandler= null;
        }
    }

    @Override
    public void pause() {
        // Unlike close, this keeps the handler thread and previewSurface. setFlashLight then has
        // no effect, because buildPreviewRequest sees cameraOpen as false.
        cameraOpen.set(false);
        MediaLog.debug("<> openCamera2 pauseCamera false");
        if(surfaceTexture!=null){
            // Detaching the listener stops frame callbacks from the texture while the camera is
            // down.
            surfaceTexture.setOnFrameAvailableListener(null);
        }
        if(captureSession!=null){
            captureSession.close();
        }
        if(cameraDevice!=null){
            cameraDevice.close();
        }
    }

    @Override
    public void setTextureCallback(SurfaceTextureCallback callback) {
        this.previewCallback = callback;
    }

    @Override
    public void setStateCallback(FrameCallback2 callback) {
        this.stateListener = callback;
    }

    @Override
    public void setFrameCallback(FrameCallback callback) {
        this.frameListener = callback;
    }

    @Override
    public void switchCamera() {
        boolean front = !isFrontFacing();
        if (front == isFrontFacing()) {
            return;
        }
        // setFacing only changes lensFacing; initCamera below applies it by choosing a new id and
        // recomputing the sizes and the orientation.
        setFacing(front);
        if (captureSession != null) {
            captureSession.close();
        }
        if (cameraDevice != null) {
            cameraDevice.close();
        }
        cameraOpen.set(false);
        MediaLog.debug("<> openCamera2 switchCamera false");
        // The new device reuses the existing texture and previewSurface; only the buffer size is
        // refreshed, and onOpened builds a new session.
        initCamera();
        updateTextureSize();
        try {
            cameraOpen.set(true);
            cameraManager.openCamera(selectedCameraId, stateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            if (errorCallback != null) {
                errorCallback.onError("switchCamera", e);
            }
        }
    }

    @Override
    public void setFacing(boolean front) {
        lensFacing = front ? CameraMetadata.LENS_FACING_FRONT : CameraMetadata.LENS_FACING_BACK;
    }

    @Override
    public boolean isFrontFacing() {
        // Reads the characteristics of the camera last examined by initCamera, not lensFacing.
        return characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
    }

    @Override
    public int getApiVersion() {
        return 2;
    }

    @Override
    public int getSensorOrientation() {
        return cameraId;
    }

    @Override
    public int getPreviewWidth() {
        return maxWidth;
    }

    @Override
    public int getPreviewHeight() {
        return maxHeight;
    }

    @Override
    public boolean setExposureLock(boolean lock) {
        return false;
    }

    @Override
    public void setMeteringRect(Rect meteringRect) {

    }

    @Override
    public void setFlashLight(boolean flash) {
        // Needs an existing session; the new repeating request replaces the current one, keeps
        // autofocus and changes only the torch.
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        CaptureRequest request = buildPreviewRequest(flash);
        if (request != null) {
            try {
                captureSession.setRepeatingRequest(request, null, cameraHandler);
            } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
                if (errorCallback != null) {
                    errorCallback.onError("setFlashLight", e);
                }
            }
        }
    }

    @Override
    public boolean supportsFocus() {
        return true;
    }

    @Override
    public void resume() {

    }

    @Override
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public Camera.Size chooseSize(Pair<Integer, Integer> pair) {
        return null;
    }

    @Override
    public Rect calculateFocusRect(float x, float y, int width, int height,
                                   int displayOrientation) {
        return null;
    }

}

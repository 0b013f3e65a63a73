/*
 * Drives one device camera through the legacy android.hardware.Camera API. resume opens the camera
 * picked by the facing flag, applies fps, focus, preview and picture sizes and display rotation,
 * then attaches a new detached SurfaceTexture and starts preview. Output leaves through three
 * callbacks: raw preview byte arrays go to the FrameCallback2, frame-available notices go to the
 * FrameCallback, and the SurfaceTextureCallback receives the texture once preview has started.
 * Sizes, fps and aspect ratios are shared through the CameraConfig singleton, which resume both
 * reads and writes. pause and start5 act only on a camera that resume has already opened.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.camera.callback.ErrorCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback2;
import com.jalnelix.android.lib.media.mediakit.camera.callback.SurfaceTextureCallback;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import melrelor.camera.PreviewSizeUtil;
import melrelor.image.MediaLog;

public class CameraController implements Camera.PreviewCallback, CameraController3 {

    private static final String TAG = "CameraController";

    /**
     * The open camera, or null before resume and after close; most public methods check it, but
     * supportsFocus reads it without a check.
     */
    private Camera camera;
    /**
     * 纹理就绪回调
     */
    private SurfaceTextureCallback readyCallback;

    /**
     * 真正的buffer数据回调
     */
    private FrameCallback2 frameCallback;

    /**
     * 帧数据回调
     */
    private FrameCallback textureCallback;


    private ErrorCallback errorCallback;

    /**
     * Preferred frame rate in frames per second; resume multiplies it by 1000 to match the units
     * of the camera's fps ranges.
     */
    private int previewFps = 30;
    /**
     * Initial target size only: resume replaces both values with CameraConfig's previewWidth and
     * previewHeight, and applyPreviewSize then stores the size the camera actually accepted.
     */
    private int previewWidth = 2560;
    private int previewHeight = 1440;
    /**
     * Holds a CAMERA_FACING constant; that value is also passed to Camera.open and CameraConfig as
     * the camera index.
     */
    private int cameraId ;
    /**
     * 相机的displayOrientation
     */
    private int displayOrientation;

    /**
     * Thread whose looper receives the texture's frame-available callbacks on API 21 and later; it
     * is created with the texture and quit with it.
     */
    private HandlerThread frameThread;
    private SurfaceTexture surfaceTexture;


    public CameraController() {
        // Starts with the back camera; setFacing changes this before the next resume.
        Log.d(TAG, "CameraController: created！");
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Opens and fully configures the camera, so the order below matters. The config must hold
     * cameraIndex before computeDisplayRotation reads it, parameters are applied before sizes, and
     * applyPictureSize is called after applyPreviewSize has overwritten the size fields. As a
     * result, the picture size targets the preview size actually chosen, not the requested one.
     */
    @Override
    public void resume() {
        // Releases any previous camera, texture and frame thread, so calling resume again reopens
        // the camera from scratch.
        close();
        if (this.camera != null) {
            throw new RuntimeException("camera already initialized!");
        }
        this.camera = Camera.open(cameraId);
        if (this.camera == null) {
            throw new RuntimeException("Unable to open camera");

        }
        CameraConfig instance = CameraConfig.getInstance();
        instance.cameraIndex = this.cameraId;
        Camera.Parameters parameters = camera.getParameters();
        // Torch support is recorded here and can be read later through CameraConfig.
        instance.torchEnabled = supportsTorch(parameters);
        //选取fps范围
        instance.frameRate = selectFpsRange(parameters, this.previewFps * 1000);
        this.previewWidth = instance.previewWidth;
        this.previewHeight = instance.previewHeight;
        parameters.setRecordingHint(true);
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK && supportsContinuousVideoFocus(parameters)) {
            // Stops any running auto-focus cycle before switching to continuous video focus, which
            // only the back camera is given here.
            camera.cancelAutoFocus();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        this.camera.setParameters(parameters);
        applyPreviewSize(this.camera, previewWidth, previewHeight);
        applyPictureSize(this.camera, previewWidth, previewHeight);
        this.displayOrientation = computeDisplayRotation();
        this.camera.setDisplayOrientation(this.displayOrientation);
        releaseSurfaceTexture();
        surfaceTexture = createSurfaceTexture();
        // If attaching the texture fails, only the error callback learns of it; execution
        // continues and preview is still started.
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(this); //preview callback 设为自己
        } catch (IOException e) {
            if(this.errorCallback != null){
                this.errorCallback.onError("openCamera", e);
            }
        }
        camera.startPreview();
        // The texture is handed out only after startPreview, so listeners receive a texture that
        // is already fed with frames.
        if(this.readyCallback != null){
            this.readyCallback.onSurfaceTextureAvailable2(surfaceTexture);
        }
    }

    /**
     * Builds a texture bound to GL texture name 0 and detaches it at once, so a consumer can
     * attach it to its own GL context later. On API 21 and later, frame-available callbacks run on
     * a dedicated HandlerThread, and any earlier thread is quit first. On older versions the
     * listener is registered without a handler, so the platform picks the thread.
     */
    private SurfaceTexture createSurfaceTexture(){
        SurfaceTexture tex = new SurfaceTexture(0);
        tex.detachFromGLContext();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(frameThread != null){
                frameThread.quit();
                frameThread = null;
            }
            frameThread = ShadowHandlerThread.newHandlerThread("FrameAvailableThread", "\u200bcom.jalnelix.android.lib.media.mediakit.camera.CameraController");
            ShadowThread.setThreadName(frameThread, "\u200bcom.jalnelix.android.lib.media.mediakit.camera.CameraController").start();
            tex.setOnFrameAvailableListener(this::dispatchFrameAvailable, new Handler(frameThread.getLooper()));
        }else {
            tex.setOnFrameAvailableListener(this::dispatchFrameAvailableDirect);
        }
        return tex;
    }

    /**
     * Thread-based delivery path; it has the same body as dispatchFrameAvailableDirect, and both
     * are no-ops while no FrameCallback is set.
     */
    private void dispatchFrameAvailable(SurfaceTexture tex){
        if(textureCallback != null){
            textureCallback.onFrameAvailable(tex);
        }
    }

    private void dispatchFrameAvailableDirect(SurfaceTexture tex){
        if(textureCallback != null){
            textureCallback.onFrameAvailable(tex);
        }
    }

    /**
     * Idempotent: both fields become null, so repeated calls from close and resume do nothing.
     * quitSafely lets messages that are already due run before the looper stops.
     */
    private void releaseSurfaceTexture(){
        if(surfaceTexture != null){
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if(frameThread != null){
            frameThread.quitSafely();
            frameThread = null;
        }
    }

    /**
     * Synchronized with setFlashLight so parameters are not changed while the camera is being
     * released. Callbacks are cleared before stopPreview and release so that onPreviewFrame is not
     * called with a released camera. The method does nothing to the camera when none is open, but
     * it always releases the texture.
     */
    @Override
    public synchronized void close() {
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.setPreviewCallbackWithBuffer(null);
            this.camera.addCallbackBuffer(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        releaseSurfaceTexture();
    }

    @Override
    public void start5() {
        // Reads the field once into a local, so the null check and the calls use the same instance
        // even if close runs concurrently. It restarts preview and the byte-frame callback on the
        // existing camera and texture.
        Camera tmp = this.camera;
        if (tmp != null) {
            tmp.setPreviewCallback(this);
            tmp.startPreview();
        }
    }

    @Override
    public void pause() {
        // Stops preview and byte frames but keeps the camera and texture, so start5 can continue
        // without reopening.
        Camera tmp = this.camera;
        if (tmp != null) {
            tmp.setPreviewCallback(null);
            tmp.stopPreview();
        }
    }

    @Override
    public void setTextureCallback(SurfaceTextureCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    @Override
    public void setStateCallback(FrameCallback2 frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public void setFrameCallback(FrameCallback callback) {
        this.textureCallback = callback;
    }

    @Override
    public void switchCamera() {
        // The check compares the opposite facing with the current facing, so it passes. The facing
        // is then flipped and resume closes and reopens the camera with the new id.
        boolean newSize = !this.isFrontFacing();
        if (newSize != this.isFrontFacing()) {
            this.setFacing(newSize);
            this.resume();
            MediaLog.debug("<> camera switchCamera openCamera");
        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(frameCallback != null){
            frameCallback.onFrame(data);
        }
    }


    @Override
    public void setFacing(boolean front) {
        if (front) {
            this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    @Override
    public boolean isFrontFacing() {
        return this.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int getSensorOrientation() {
        return this.displayOrientation;
    }

    @Override
    public int getPreviewWidth() {
        return this.previewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return this.previewHeight;
    }

    @Override
    public boolean supportsFocus() {
        // Requires an open camera, because the field is dereferenced directly.
        List<String> modes = this.camera.getParameters().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Expects a rectangle in the camera's -1000..1000 area coordinates, such as one returned by
     * calculateFocusRect. Nothing is changed, and no focus is triggered, unless the device
     * supports at least one focus area. The same single area, with weight 100, is used for focus
     * and, where supported, metering, and an auto-focus pass follows.
     */
    @Override
    public void setMeteringRect(Rect meteringRect) {
        Camera camera = this.camera;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (this.supportsContinuousVideoFocus(params)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            if (params.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> areas = new ArrayList();
                areas.add(new Camera.Area(meteringRect, 100));
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(areas);
                }

                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(areas);
                }

                this.camera.setParameters(params);
                this.camera.autoFocus((b, c) -> onAutoFocusComplete(b, c));
            }
        }
    }

    /**
     * Once the focused area is set, this returns the camera to continuous video focus when
     * available. Otherwise it starts one more auto-focus pass with no callback.
     */
    private void onAutoFocusComplete(boolean response, Camera camera) {
        Camera.Parameters params1 = camera.getParameters();
        if (this.supportsContinuousVideoFocus(params1)) {
            camera.cancelAutoFocus();
            params1.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(params1);
        if (!this.supportsContinuousVideoFocus(params1)) {
            camera.autoFocus(null);
        }
    }

    @Override
    public Rect calculateFocusRect(float x, float y, int width, int height, int areaSize) {
        return toFocusRect(x, y, width, height, areaSize, 1.f);
    }

    @Override
    public boolean setExposureLock(boolean bLock) {
        if (bLock) {
            return false;

        } else {
            return hasTorch(this.camera);
        }
    }

    @Override
    public synchronized void setFlashLight(boolean enable) {
        Camera tmp = this.camera;
        if (tmp != null) {
            Camera.Parameters params = tmp.getParameters();
            if (enable) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            tmp.setParameters(params);
        }
    }

    /**
     * Maps a touch point to camera area coordinates with the axes swapped: the touch y becomes the
     * area x, and the mirrored touch x becomes the area y. For example, x=540, y=960 on 1080x1920
     * with size 300 gives both centers 0, and clamping turns that into Rect(-150,-150,150,150).
     */
    private static Rect toFocusRect(float x, float y, int previewWidth, int previewHeight, int areaSize, float coefficient) {
        // 聚焦框大小
        int size = Float.valueOf(areaSize * coefficient).intValue();
        // 横纵轴转化
        int centerX = Float.valueOf(y / previewHeight * 2000f - 1000f).intValue();
        int centerY = Float.valueOf((previewWidth - x) / previewWidth * 2000f - 1000f).intValue();
        int left = clampFocusCoordinate(centerX, size);
        int top = clampFocusCoordinate(centerY, size);
        return new Rect(left, top, left + size, top + size);
    }

    /**
     * Turns a center into the rectangle's start edge, pushing it back inside -1000..1000 when the
     * box would cross the border. For example, center 900 and size 300 overflow (1200 > 1000), so
     * the start is 700 and the box ends at 1000; center -900 gives -1000.
     */
    private static int clampFocusCoordinate(int coordinate, int focusSize) {
        return Math.abs(coordinate) + focusSize > 1000 ? (coordinate > 0 ? 1000 - focusSize : -1000) : coordinate - focusSize / 2;
    }

    private boolean supportsContinuousVideoFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }


    private static boolean hasTorch(Camera camera) {
        if (camera == null) {
            return false;
        } else {
            Camera.Parameters parameters = camera.getParameters();
            return supportsTorch(parameters);
        }
    }

    /**
     * Returns false when the flash mode is null or the supported list is empty or null. Otherwise
     * it returns true unless the only supported mode is "off", so ["off","on"] also counts as true
     * even though torch is not listed.
     */
    private static boolean supportsTorch(Camera.Parameters parameters) {
        if (parameters.getFlashMode() == null) {
            return false;
        } else {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null && !supportedFlashModes.isEmpty()) {
                return supportedFlashModes.size() != 1 || !((String) supportedFlashModes.get(0)).equals("off");
            } else {
                return false;
            }
        }
    }

    /**
     * Looks for a fixed range equal to the preferred value in the camera's units (30 fps gives
     * 30000); only that case changes the parameters. Otherwise the current range is read but left
     * unchanged: [15000,30000] returns 15000, half the upper bound, and [30000,30000] returns
     * 30000.
     */
    private static int selectFpsRange(Camera.Parameters parameters, int preferredFps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();

        for (int i = 0; i < ranges.size(); ++i) {
            int[] cfps = (int[]) ranges.get(i);
            if (cfps[0] == cfps[1] && cfps[0] == preferredFps) {
                parameters.setPreviewFpsRange(cfps[0], cfps[1]);
                return cfps[0];
            }
        }

        int[] maxfps = new int[2];
        parameters.getPreviewFpsRange(maxfps);
        if (maxfps[0] == maxfps[1]) {
            return maxfps[0];
        } else {
            return maxfps[1] / 2;
        }
    }


    @Override
    public Camera.Size chooseSize(Pair<Integer, Integer> suggestedSize) {
        if(camera == null){
            return null;
        }
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Camera.Size defaultFullSize = selectPreviewSize(sizes, suggestedSize.first, suggestedSize.second);
        if (defaultFullSize != null) {
            return defaultFullSize;
        }
        defaultFullSize = selectPerfectSize(sizes, suggestedSize.first, suggestedSize.second, 3);
        if (defaultFullSize != null) {
            return defaultFullSize;
        }
        return null;
    }

    /**
     * Sorts the list in place in ascending pixel order, then splits it using PreviewSizeUtil's two
     * checks. An exact width and height match found among the sizes that pass isBigger wins. If
     * there is none, the largest size passing isBigger is used, then the largest passing
     * isSmaller, and otherwise the result is null.
     */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes, int previewWidth, int previewHeight) {
        Camera.Size defSize = null;
        sortSizes(sizes);
        List<Camera.Size> biggerSizes = new ArrayList();
        List<Camera.Size> smallerSizes = new ArrayList();
        Iterator<Camera.Size> iterator = sizes.iterator();

        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            if (PreviewSizeUtil.isBigger(size, previewWidth, previewHeight)) {
                biggerSizes.add(size);
                if (size.width == previewWidth && size.height == previewHeight) {
                    defSize = size;
                }
            } else if (PreviewSizeUtil.isSmaller(size, previewWidth, previewHeight)) {
                smallerSizes.add(size);
            }
        }

        if (defSize != null) {
            return defSize;
        } else {
            if (biggerSizes.size() > 0) {
                defSize = (Camera.Size) Collections.max(biggerSizes, new SizeComparator());
            }

            if (defSize != null) {
                return defSize;
            } else {
                if (smallerSizes.size() > 0) {
                    defSize = (Camera.Size) Collections.max(smallerSizes, new SizeComparator());
                }

                return defSize;
            }
        }
    }

    /**
     *旋转
     */
    private int computeDisplayRotation() {
        // Requires CameraConfig.cameraIndex to be set, which resume does before calling this.
        android.hardware.Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraConfig.getInstance().cameraIndex, info);
        //当前屏幕的旋转角度
        int degree = 0;
        // The config's zoomLevel field is read as a Surface rotation constant; any value outside
        // the four constants leaves degree at 0.
        switch (CameraConfig.getInstance().zoomLevel) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                break;
        }
        int result ;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 with degree 0 gives 270, and the mirror
            // compensation turns that into 90.
            result = (info.orientation + degree) % 360;
            //补偿镜像
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the result non-negative; for example, a back sensor at 90 with
            // degree 90 gives 0.
            result = (info.orientation - degree + 360) % 360;
        }
        return result;
    }

    /**
     * 选择采样尺寸
     */
    private Camera.Size selectSize(List<Camera.Size> sizes, int previewWidth, int previewHeight, boolean isRecordingPreview) {
        // Tries the exact or nearest size first, then the same-aspect search; the final branch
        // takes the last entry, the largest by pixels after the in-place sort.
        Camera.Size defSize = selectPreviewSize(sizes, previewWidth, previewHeight);
        if (defSize != null) {
            return defSize;
        } else {
            defSize = selectPerfectSize(sizes, previewWidth, previewHeight, 3);
            if (defSize != null) {
                return defSize;
            } else {
                defSize = (Camera.Size) sizes.get(sizes.size() - 1);
                if (isRecordingPreview) {
                    // The ratio is height over width: 1920x1080 gives 0.5625 and records 16:9. A
                    // narrower size such as 1920x800 (about 0.42) first records 0.75 and then 1.0,
                    // since that ratio is also below 0.75.
                    float rate = (float) defSize.height / defSize.width;
                    if (rate < 0.5625f) {
                        CameraConfig.getInstance().videoAspectRatio = 0.75f;
                        CameraConfig.getInstance().aspectRatio = 0.75f;
                        if (rate < 0.75f) {
                            CameraConfig.getInstance().videoAspectRatio = 1.0f;
                            CameraConfig.getInstance().aspectRatio = 1.0f;
                        }
                    } else {
                        CameraConfig.getInstance().videoAspectRatio = 0.5625f;
                        CameraConfig.getInstance().aspectRatio = 0.5625f;
                    }
                }

                return defSize;
            }
        }
    }

    /**
     * Writes the chosen size back to the fields and to CameraConfig's source size, so
     * getPreviewWidth and getPreviewHeight report what the camera actually uses.
     */
    private void applyPreviewSize(Camera camera, int previewWidth, int previewHeight) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size defSize = selectSize(params.getSupportedPreviewSizes(), previewWidth, previewHeight, true);
        params.setPreviewSize(defSize.width, defSize.height);
        this.previewWidth = defSize.width;
        this.previewHeight = defSize.height;
        camera.setParameters(params);
        CameraConfig.getInstance().sourceWidth = this.previewWidth;
        CameraConfig.getInstance().sourceHeight = this.previewHeight;
    }

    /**
     * Selects from the picture sizes without touching the aspect-ratio config, and publishes the
     * result as CameraConfig's legacy size.
     */
    private void applyPictureSize(Camera camera, int previewWidth, int previewHeight) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size defSize = selectSize(params.getSupportedPictureSizes(), previewWidth, previewHeight, false);
        params.setPictureSize(defSize.width, defSize.height);
        camera.setParameters(params);
        CameraConfig.getInstance().legacyWidth = defSize.width;
        CameraConfig.getInstance().legacyHeight = defSize.height;
    }

    private static void sortSizes(List<Camera.Size> sizes) {
        Collections.sort(sizes, new CameraController.SizeComparator());
    }

    /**
     * Sorts the list in place, then groups sizes by aspect ratio against the target. Sizes with
     * the same ratio that are strictly larger in both dimensions go to raspectSizes, and the rest
     * with the same ratio go to perfectSizes. Sizes that are wider in ratio and at least the
     * target in both dimensions go to rspectMinSizes. Float ratios compare equal when their exact
     * quotients match, so 1280/720 equals 1920/1080.
     */
    private static Camera.Size selectPerfectSize(List<Camera.Size> sizes, int targetWidth, int targetHeight, int mode) {
        sortSizes(sizes);
        List<Camera.Size> raspectSizes = new ArrayList();
        List<Camera.Size> perfectSizes = new ArrayList();
        List<Camera.Size> rspectMinSizes = new ArrayList();
        Iterator<Camera.Size> it = sizes.iterator();

        while (it.hasNext()) {
            Camera.Size s = it.next();
            //rspect =计算宽高比
            float rspect = (float) s.width / (s.height + 0.0F);
            //相机期望的宽高比（宽/高）
            float targetRspect = (float) targetWidth / (targetHeight + 0.0F);
            if (rspect == targetRspect) {
                //宽度大于相机期望的宽度，并且高度大于相机期望的高度，
                if (s.width > targetWidth && s.height > targetHeight) {
                    //添加到宽比例的度量尺寸列表中
                    raspectSizes.add(s);
                } else {
                    perfectSizes.add(s);
                }
            } else if (rspect > targetRspect && s.width >= targetWidth && s.height >= targetHeight) {
                rspectMinSizes.add(s);
            }
        }

        Camera.Size perfectSize = null;
        switch (mode) {
            case 0:
                if (perfectSizes.size() > 1) {
                    perfectSize = (Camera.Size) Collections.min(perfectSizes, new CameraController.SizeComparator());
                } else if (perfectSizes.size() == 1) {
                    perfectSize = perfectSizes.get(0);
                }
                break;
            case 1:
                if (raspectSizes.size() > 1) {
                    perfectSize = (Camera.Size) Collections.max(raspectSizes, new CameraController.SizeComparator());
                } else if (raspectSizes.size() == 1) {
                    perfectSize = raspectSizes.get(0);
                }
                break;
            case 2:
                if (raspectSizes.size() > 0) {
                    perfectSize = (Camera.Size) Collections.min(raspectSizes, new CameraController.SizeComparator());
                    if ((float) targetWidth / perfectSize.width >= 0.8 && (float) targetHeight / perfectSize.height >= 0.8) {
                    } else {
                        perfectSize = null;
                    }
                    break;
                } else if (perfectSizes.size() > 0) {
                    perfectSize = (Camera.Size) Collections.max(perfectSizes, new CameraController.SizeComparator());
                    if ((float) perfectSize.width / targetWidth >= 0.8 && (float) perfectSize.height / targetHeight > 0.8) {
                    } else {
                        perfectSize = null;
                    }
                    break;
                } else {
                    perfectSize = null;
                }
                break;
            // Prefers the largest same-ratio size if it reaches at least 80% of the target in each
            // dimension; 1280x720 against 1920x1080 fails, since 1280/1920 is about 0.67.
            // Otherwise it takes the smallest larger same-ratio size if the target is at least 80%
            // of it.
            case 3:
                if (perfectSizes.size() > 0) {
                    perfectSize = (Camera.Size) Collections.max(perfectSizes, new CameraController.SizeComparator());
                    if ((float) perfectSize.width / targetWidth >= 0.8 && (float) perfectSize.height / targetHeight > 0.8) {
                    } else {
                        perfectSize = null;
                    }
                } else if (raspectSizes.size() > 0) {
                    perfectSize = (Camera.Size) Collections.min(raspectSizes, new CameraController.SizeComparator());
                    if ((float) targetWidth / perfectSize.width >= 0.8 && (float) targetHeight / perfectSize.height >= 0.8) {
                    } else {
                        perfectSize = null;
                    }
                } else {
                    perfectSize = null;
                }
        }

        if (perfectSize != null) {
            MediaLog.info("WDCamera perfectSize != null " + perfectSize.width + "--" + perfectSize.height);
        }

        // The fallback starts from the smallest size and throws IndexOutOfBoundsException for an
        // empty list. The scan stops at an exact 16:9 match or at a same-width or same-height 16:9
        // size closer to the target. Until such a partial match is seen, sizes that match in
        // neither dimension reset the candidate to the smallest entry of rspectMinSizes.
        if (perfectSize == null) {
            perfectSize = (Camera.Size) sizes.get(0);

            boolean foundStretchedScreen = false;
            Iterator<Camera.Size> iterator = sizes.iterator();

            while (iterator.hasNext()) {
                Camera.Size size = (Camera.Size) iterator.next();
                // 宽高完全一致且为16:9时直接选用
                if (size.width == targetWidth && size.height == targetHeight && (float) size.height / size.width == 0.5625F) {
                    perfectSize = size;
                    break;
                }

                if (size.width == targetWidth) {
                    if (Math.abs(perfectSize.height - targetHeight) > Math.abs(size.height - targetHeight) && (float) size.height / size.width == 0.5625F) {
                        perfectSize = size;
                        break;
                    }
                    foundStretchedScreen = true;
                } else if (size.height == targetHeight) {
                    if (Math.abs(perfectSize.width - targetWidth) > Math.abs(size.width - targetWidth) && (float) size.height / size.width == 0.5625F) {
                        perfectSize = size;
                        break;
                    }
                    foundStretchedScreen = true;
                } else if (!foundStretchedScreen) {
                    if (rspectMinSizes.size() > 1) {
                        perfectSize = Collections.min(rspectMinSizes, new CameraController.SizeComparator());
                    } else if (rspectMinSizes.size() == 1) {
                        perfectSize = rspectMinSizes.get(0);
                    }
                }
            }
        }

        MediaLog.info("WDCamera perfectSize " + perfectSize.width + "---" + perfectSize.height);
        return perfectSize;
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public int getApiVersion() {
        // Identifies this implementation as using camera API version 1.
        return 1;
    }

    /**
     * Orders sizes by pixel count. The products are computed in long, so they cannot overflow, and
     * Long.signum turns the difference into -1, 0 or 1; for example, 1920x1080 against 1280x720
     * gives 1.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {
        private SizeComparator() {
        }

        @Override
        public int compare(Camera.Size sizeLeft, Camera.Size sizeRight) {
            return this.compareSizes(sizeLeft, sizeRight);
        }

        public int compareSizes(Camera.Size left, Camera.Size right) {
            Long leftPixels = (long) left.height * left.width;
            Long rightPixels = (long) right.height * right.width;
            return Long.signum(leftPixels - rightPixels);
        }
    }
}

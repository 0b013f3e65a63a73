/*
 * Helpers shared by camera implementations: a detached SurfaceTexture, frame-available forwarding
 * to two listeners, output orientation from sensor orientation, lens facing and
 * CameraConfig.zoomLevel, and preview-size selection that stores the chosen size in maxWidth,
 * maxHeight and CameraConfig. setupFrameListener needs surfaceTexture assigned first, and on API
 * 21 and later cameraHandler too, since callbacks are delivered on it. releaseResources frees the
 * texture and the camera thread.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.SurfaceHolder;

import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback;
import com.jalnelix.android.lib.media.mediakit.camera.callback.FrameCallback2;
import com.jalnelix.android.lib.media.mediakit.camera.callback.SurfaceTextureCallback;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import melrelor.camera.PreviewSizeUtil;
import melrelor.image.MediaLog;

public class BaseCamera {
    protected HandlerThread cameraThread;
    protected Handler cameraHandler;
    protected SurfaceTexture surfaceTexture;
    protected int cameraId;
    protected int frameRate = 30;
    /**
     * Defaults until setPreviewSize replaces them with the chosen size.
     */
    protected int maxWidth = 2560;
    protected int maxHeight = 1440;
    protected SurfaceTextureCallback previewCallback;
    protected FrameCallback frameListener;
    protected FrameCallback2 stateListener;

    protected SurfaceTexture createSurfaceTexture() {
        // Created on texture name 0 and detached at once, so it belongs to no GL context until a
        // consumer calls attachToGLContext.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
        return surfaceTexture;
    }

    protected void setupFrameListener() {
        // The Handler overload of setOnFrameAvailableListener exists only from API 21; both paths
        // forward to the same listeners, stateListener always getting null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceTexture.setOnFrameAvailableListener(surface -> {
                notifyFrame(surface);
            }, cameraHandler);
        } else {
            surfaceTexture.setOnFrameAvailableListener(surface -> {
                notifyFrameLegacy(surface);
            });
        }
    }

    private void notifyFrame(SurfaceTexture surface) {
        if (frameListener != null) {
            frameListener.onFrameAvailable(surface);
        }
        if (stateListener != null) {
            stateListener.onFrame(null);
        }
    }

    private void notifyFrameLegacy(SurfaceTexture surface) {
        if (frameListener != null) {
            frameListener.onFrameAvailable(surface);
        }
        if (stateListener != null) {
            stateListener.onFrame(null);
        }
    }

    protected int computeOrientation(CameraCharacteristics mCharacteristics) {
        int rotation;
        // zoomLevel 0 to 3 selects 0, 90, 180 or 270 degrees; any other value counts as 0.
        switch (CameraConfig.getInstance().zoomLevel) {
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
            case 0:
            default:
                rotation = 0;
                break;
        }
        int sensorOrientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Front lens: the sum is negated mod 360, so sensor 270 with 90 gives (360-0)%360 = 0.
        // Back lens: rotation is subtracted, so sensor 90 with 0 gives 90 and with 90 gives 0.
        if (mCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            return (360 - ((sensorOrientation + rotation) % 360)) % 360;
        } else {
            return (sensorOrientation - rotation + 360) % 360;
        }
    }

    protected void setPreviewSize(CameraCharacteristics mCharacteristics, int width, int height) {
        StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Sizes offered for SurfaceHolder output; the list is backed by the returned array, which
        // selectSize sorts in place.
        List<Size> sizes = Arrays.asList(map.getOutputSizes(SurfaceHolder.class));
        Size maxSize = selectSize(sizes, width, height, true);
        maxWidth = maxSize.getWidth();
        maxHeight = maxSize.getHeight();
        CameraConfig.getInstance().sourceWidth = maxWidth;
        CameraConfig.getInstance().sourceHeight = maxHeight;
        MediaLog.debug("<><> setPreviewSize Size " + maxWidth + "x" + maxHeight + "  " + 1f * maxWidth / maxHeight);
    }

    /**
     * Sizes are sorted by ascending area and split by PreviewSizeUtil; the result is a preferred
     * size exactly width x height, else the largest preferred, else the largest acceptable, else
     * the last sorted size, which has the largest area.
     */
    private Size selectSize(List<Size> sizes, int width, int height, boolean isBack) {
        sortSizes(sizes);
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        Size selectSize = null;
        for (Size size : sizes) {
            MediaLog.debug("<><> calculateSize size " + size.getWidth() + " x " + size.getHeight() + "  " + 1f * size.getWidth() / (size.getHeight() + 0f));
            if (PreviewSizeUtil.isPreferredSize(size, width, height)) {
                bigEnough.add(size);
                if (size.getWidth() == width && size.getHeight() == height) {
                    selectSize = size;
                }
            } else if (PreviewSizeUtil.isAcceptableSize(size, width, height)) {
                notBigEnough.add(size);
            }
        }
        if (selectSize != null) {
            return selectSize;
        }

        if (bigEnough.size() > 0) {
            selectSize = Collections.max(bigEnough, new AreaComparator());
        }
        if (selectSize != null) {
            return selectSize;
        }
        if (notBigEnough.size() > 0) {
            selectSize = Collections.max(notBigEnough, new AreaComparator());
        }
        if (selectSize != null) {
            return selectSize;
        }

        //都不是，取面积最大的尺寸
        selectSize = sizes.get(sizes.size() - 1);
        // Only this final fallback touches the ratios; height/width of at least 9/16, e.g.
        // 1080/1920 = 0.5625, sets both to 9/16.
        if (isBack) {
            float scale = 1f * selectSize.getHeight() / selectSize.getWidth();

            if (scale < 9f / 16) {
                CameraConfig.getInstance().videoAspectRatio = 4f / 3;
                CameraConfig.getInstance().aspectRatio = 4f / 3;
                if (scale < 4f / 3) {
                    CameraConfig.getInstance().videoAspectRatio = 1f;
                    CameraConfig.getInstance().aspectRatio = 1f;
                }
            } else {
                CameraConfig.getInstance().videoAspectRatio = 9f / 16;
                CameraConfig.getInstance().aspectRatio = 9f / 16;
            }
            MediaLog.debug("<><>  realSupportRatio " + CameraConfig.getInstance().videoAspectRatio + " outPutRatio " + CameraConfig.getInstance().aspectRatio);
        }
        return selectSize;
    }

    private static void sortSizes(List<Size> sizes) {
        Collections.sort(sizes, new AreaComparator());
    }

    private static class AreaComparator implements Comparator<Size> {
        @Override
        public int compare(Size size0, Size size1) {
            return compareArea(size0, size1);
        }

        public int compareArea(Size size0, Size size1) {
            // Sign of the area difference, giving ascending-area order: 1920x1080 (2073600)
            // against 1280x720 (921600) gives 1.
            return Long.signum(size0.getWidth() * size0.getHeight() - size1.getWidth() * size1.getHeight());
        }
    }

    /**
     * Both fields are nulled, so a second call does nothing; quitSafely lets messages already due
     * on the camera thread run before the looper stops.
     */
    protected void releaseResources() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
        }
    }
}

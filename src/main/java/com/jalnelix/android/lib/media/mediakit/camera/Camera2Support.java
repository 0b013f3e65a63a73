/*
 * Decides whether to use Camera2: true only on API 21 or later when at least one camera is listed,
 * every id is non-blank and no camera reports LEGACY or LIMITED hardware level. A missing level
 * does not disqualify a camera, and any Throwable gives false.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public final class Camera2Support {
    private static final String TAG = "CameraApi";

    public static boolean isCamera2Supported(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            assert manager != null;
            String[] cameraIdList = manager.getCameraIdList();
            if (cameraIdList.length == 0) {
                return false;
            }
            // One blank id or one LEGACY or LIMITED camera makes the whole device return false.
            for (String cameraId : cameraIdList) {
                if (cameraId == null || cameraId.trim().isEmpty()) {
                    return false;
                }

                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                if (level != null) {
                    boolean support = level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                            || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
                    if (support) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Not instantiable; only the static check is used.
     */
    private Camera2Support() {
    }
}

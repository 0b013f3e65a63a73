/*
 * Runs a liveness face check through the bundled LivenessManager. startDetect fills in defaults
 * for language and host, asks for camera and external-storage permission, copies the detection
 * model from assets to app storage, and calls prepare. When preparation reports code 1000,
 * handleResult sets detection type 0 and starts detection. Any other preparation code, and the
 * final detection result, go to the caller's FaceCallback after mapping through
 * BezierPointEvaluator.of; a permission error is reported without that mapping.
 */
package com.qualator.lib.face;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.qualator.lib.face.permission.PermissionManager;
import com.qualator.lib.face.permission.PermissionRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import melrelor.liveness.LivenessCallback;
import melrelor.liveness.PreLivenessCallback;
import melrelor.liveness2.LivenessManager;

public class Face {
    /**
     * 启动face++ 进行人脸检测
     */
    public static void startDetect(FragmentActivity activity, String bizToken, String orderNumber, String scope, String scene,String language,String networkHost, FaceCallback callback) {
        // A null or empty language falls back to English, and an empty host falls back to a fixed
        // default endpoint.
        if(TextUtils.isEmpty(language)){
            language = "en";
        }
        if(TextUtils.isEmpty(networkHost)){
            networkHost = "https://api.megvii.com";
        }
        final FragmentActivity finalActivity = activity;
        final String finalLanguage = language;
        final String finalNetworkHost = networkHost;
        requestPermission(activity, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionRequest.PermissionListener() {
            @Override
            public void onPermissionResult(boolean allGranted) {
                // If any permission is refused, nothing further happens and the callback is not
                // called.
                if (allGranted) {
                    Log.e("face++tag", "preStartDetect bizToken=" + bizToken + " orderNumber=" + orderNumber);
                    // modelPath is null when the copy fails; it is passed to prepare unchanged.
                    String modelPath = saveAssets(finalActivity, "faceidmodel.bin", "model");
                    PreLivenessCallback preLivenessCallback = new PreLivenessCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onPreFinish(String bizToken, int errorCode, String errorMessage) {
                            handleResult(bizToken, errorCode, errorMessage, callback);
                        }
                    };
                    LivenessManager.getInstance().prepare(finalActivity, bizToken , finalLanguage,finalNetworkHost, modelPath, preLivenessCallback);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A permission error reports SYSTEM_ERROR_CODE directly, without mapping, together
                // with a fixed system-error message and null data.
                callback.onDetectFinish(bizToken, FaceErrorCode.SYSTEM_ERROR_CODE, "系统错误", null);
            }
        });
    }

    private static void handleResult(String bizToken, int errorCode, String errorMessage, FaceCallback callback) {
        Log.e("face++tag", "face++tag onPreFinish token=" + bizToken + " errorCode=" + errorCode + " errorMessage=" + errorMessage);
        // 1000 is the only preparation code that leads on to detection; any other code is mapped
        // and reported at once with null data.
        if (errorCode != 1000) {
            BezierPointEvaluator detectionCode = BezierPointEvaluator.of(errorCode, errorMessage);
            callback.onDetectFinish(bizToken, detectionCode.code, detectionCode.message, null);
            return;
        }

        LivenessCallback callback1 = new LivenessCallback() {
            @Override
            public void onDetectFinish(String token, int code, String message, String data) {
                Log.e("face++tag", "face++tag onDetectFinish token=" + token + " errorCode=" + code + " errorMessage=" + message + " data=" + data);
                BezierPointEvaluator detectionCode = BezierPointEvaluator.of(code, message);
                // The final result is mapped the same way as a failed preparation, but it carries
                // the data returned by detection.
                callback.onDetectFinish(token, detectionCode.code, detectionCode.message, data);
            }
        };
        LivenessManager.getInstance().setDetectionType(0);
        Log.e("face++tag", "face++tag startDetect");
        LivenessManager.getInstance().startDetect(callback1);
    }

    private static void requestPermission(FragmentActivity activity, String[] permissions, PermissionRequest.PermissionListener listener) {
        PermissionManager.from(activity).request(permissions, listener);
    }

    public interface FaceCallback {
        void onDetectFinish(String token, int code, String errorMessage, String data);
    }
    /**
     * Copies the named asset to <external files>/megvii/<dir>/<name>, overwriting any earlier
     * copy. Returns the absolute path, or null if the directory cannot be made or any read or
     * write fails.
     */
    private static String saveAssets(Context context, String name, String dir) {
        InputStream is = null;
        FileOutputStream fos = null;
        File targetFile;
        final File targetDir = new File(context.getExternalFilesDir("megvii"), dir);
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                return null;
            }
        }
        targetFile = new File(targetDir, name);

        try {
            byte buf[] = new byte[1024];
            fos = new FileOutputStream(targetFile);
            is = context.getAssets().open(name);

            while (true) {
                int len = is.read(buf);
                if (len == -1) {
                    break;
                } else {
                    fos.write(buf, 0, len);

                }
            }
            return targetFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on success and on failure; the path is returned only after
            // the whole asset has been written.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

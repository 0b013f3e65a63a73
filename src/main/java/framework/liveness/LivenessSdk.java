/*
 * Entry point over the shared LivenessDetector. The start* methods hand credentials, URLs and
 * options to the engine's init or initWithOptions. The launch methods check the engine's context,
 * token, camera permission and blocked state before calling startDetect. Because the launch
 * methods read engine.context and engine.token without setting them, earlier setup must have
 * filled them or the launch reports ILLEGAL_PARAMETER. Other members store listeners, read stored
 * record files, report version data, and clear session fields through reset.
 */
package framework.liveness;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.meglive_sdk.collector.f;
import com.megvii.meglive_sdk.collector.k;
import com.megvii.meglive_sdk.collector.n;
import com.megvii.meglive_sdk.collector.p;
import com.megvii.meglive_sdk.collector.q;
import com.megvii.meglive_sdk.collector.t;
import com.megvii.meglive_sdk.collector.w;

import framework.callback.DataCallback;
import framework.callback.DetectCallback;
import framework.callback.DetectionListener;
import framework.callback.InitCallback;
import framework.callback.MessageCallback;
import framework.codec.LivenessDetector;
import framework.result.RecordResult;

import java.io.File;
import java.util.HashMap;

public class LivenessSdk {

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int CAMERA_FRONT = 0;
    public static final int CAMERA_BACK = 1;

    /**
     * Eagerly created singleton. Its engine is the same instance LivenessConfigLauncher uses.
     */
    private static LivenessSdk instance = new LivenessSdk();
    private static LivenessDetector engine = LivenessDetector.getInstance();

    private LivenessSdk() {
    }

    public static LivenessSdk getInstance() {
        return instance;
    }

    public void setLivenessMode(int mode) {
        engine.setVerticalCheckType(mode);
    }

    public void initContext(Context context, String packageName) {
        LivenessDetector.setManifestPackage(context, packageName);
    }

    /**
     * Same as startWithConfig but passes a null token to engine.init.
     */
    public void startWithToken(Context context, String apiKey, String apiSecret, String url, InitCallback initLivenessCallback) {
        engine.init(context, apiKey, apiSecret, url, null,initLivenessCallback);
    }
    public void startWithConfig(Context context, String apiKey, String apiSecret, String detectURL, String token, InitCallback initLivenessCallback) {
        engine.init(context, apiKey, apiSecret, detectURL, token,initLivenessCallback);
    }

    public void startWithMap(Context context, String apiKey, String apiSecret, String url, String token, HashMap<String, Object> paramsMap,InitCallback initLivenessCallback) {
        engine.initWithOptions(context, apiKey, apiSecret, url, token, paramsMap,initLivenessCallback);
    }

    /**
     * Sets the URL fields and clears the detecting flag before initWithOptions runs, so
     * initialization sees them. mainUrl is also passed as the init URL, and base64Type is stored
     * as bkpUrlType.
     */
    public void startWithParams(Context context, String apiKey, String apiSecret, String mainUrl, String bkpUrl,String configUrl, int base64Type, String token, HashMap<String, Object> paramsMap, InitCallback initLivenessCallback) {

        engine.detecting = false;
        engine.mainUrl = mainUrl;
        engine.bkpUrl = bkpUrl;
        engine.bkpUrlType = base64Type;
        engine.configUrl = configUrl;

        engine.initWithOptions(context, apiKey, apiSecret, mainUrl, token, paramsMap,initLivenessCallback);
    }

    /**
     * The callback is stored before the checks so their failures reach it. Any Throwable thrown
     * along the way, including one from the logging calls at the top, is turned into
     * LIVENESS_UNKNOWN_ERROR with f.a(e) as the message.
     */
    public void launchDetection(DetectCallback detectLivenessCallback) {
        try {
            com.megvii.meglive_sdk.c.c_2.a("liveness-sdk");
            com.megvii.meglive_sdk.i.b.a(com.megvii.meglive_sdk.c.c_2.a("start_detect", engine.token, 4));
            // Cleared for each new launch. launchDetectionCallback does not clear this flag.
            LivenessDetector.finished = false;
            w.a("launch sdk start=" + System.currentTimeMillis());
            engine.detectCallback = detectLivenessCallback;
            if (engine.context == null) {
                engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "context"), null);
                return;
            }
            if (TextUtils.isEmpty(engine.token)) {
                engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "token"), null);
                return;
            }
            // Device info is refreshed only when p.x returns true.
            if (p.x(engine.context)) {
                engine.setDeviceInfo(com.megvii.meglive_sdk.i.b.a(engine.context));
            }
            // A missing camera permission goes through onDetectError with the k constant, not
            // through onDetectFinish.
            if (!n.b(engine.context)) {
                engine.onDetectError(k.NO_CAMERA_PERMISSION, null, null);
                return;
            }
            // A true result ends the launch here with no further report from this method.
            if (engine.checkBlocked()) {
                return;
            }
            // Recorded immediately before startDetect, so the start time marks the actual start of
            // detection.
            engine.startTime = System.currentTimeMillis();
            engine.startDetect();
        } catch (Throwable e) {
            engine.onDetectFinish(k.LIVENESS_UNKNOWN_ERROR.F, f.a(e), "");
        }
    }

    /**
     * Mirrors launchDetection, except that it stores a DetectionListener in detectionListener
     * instead of detectCallback and does not clear the finished flag. Parameter errors are still
     * sent through onDetectFinish.
     */
    public void launchDetectionCallback(DetectionListener callback) {
        try {
            com.megvii.meglive_sdk.c.c_2.a("liveness-sdk");
            com.megvii.meglive_sdk.i.b.a(com.megvii.meglive_sdk.c.c_2.a("start_detect", engine.token, 4));
            w.a("launch sdk start=" + System.currentTimeMillis());
            engine.detectionListener = callback;
            if (engine.context == null) {
                engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "context"), null);
                return;
            }
            if (TextUtils.isEmpty(engine.token)) {
                engine.onDetectFinish(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "token"), null);
                return;
            }
            if (p.x(engine.context)) {
                engine.setDeviceInfo(com.megvii.meglive_sdk.i.b.a(engine.context));
            }
            if (!n.b(engine.context)) {
                engine.onDetectError(k.NO_CAMERA_PERMISSION, null, null);
                return;
            }
            if (engine.checkBlocked()) {
                return;
            }
            engine.startTime = System.currentTimeMillis();
            engine.startDetect();
        } catch (Throwable e) {
            engine.onDetectFinish(k.LIVENESS_UNKNOWN_ERROR.F, f.a(e), "");
        }
    }


    public void setMessageCallback(MessageCallback callback) {
        engine.infoCallback = callback;
    }

    public void setResultListener(DataCallback resultListener) {
        engine.extraCallback = resultListener;
    }

    public void saveValue(String key, String value) {
        q.a(key, value);
    }

    /**
     * The path is checked first, so when both checks would fail the result is 2100. A non-existent
     * file also gives 2100, and only an existing file is handed to t.a with the key.
     */
    public RecordResult loadFileResult(String path, String decryptionKey) {
        if (com.megvii.meglive_sdk.volley.a.f.c_2.a(path)) {
            return new RecordResult(2100);
        }
        if (com.megvii.meglive_sdk.volley.a.f.c_2.a(decryptionKey)) {
            return new RecordResult(2000);
        }
        File file = new File(path);
        if (file.exists()) {
            return t.a(file, decryptionKey);
        }
        return new RecordResult(2100);
    }

    //获取sdk版本号
    public String getSdkVersion() {
        return LivenessDetector.getSdkVersion();
    }

    public String getLivenessToken() {
        return LivenessDetector.getSdkBuildId();
    }

    /**
     * Clears the flags and stored strings, then saves an empty megvii_liveness_bizToken.
     * Callbacks, context and URLs are left in place. Any Throwable is printed and swallowed, so a
     * failing step skips the steps after it without telling the caller.
     */
    public void reset() {
        try {
            LivenessDetector.detecting = false;
            LivenessDetector.finished = false;
            engine.resultData = "";
            engine.extraData = "";
            engine.logoFileName = "";
            engine.token = "";
            com.megvii.meglive_sdk.i.b.b();
            com.megvii.meglive_sdk.i.e.a(engine.context, "megvii_liveness_bizToken", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns whatever LivenessDetector.takePendingData() yields.
     */
    public String getLicenseInfo() {
        return LivenessDetector.takePendingData();
    }


}

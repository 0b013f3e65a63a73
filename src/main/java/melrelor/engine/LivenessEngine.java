package melrelor.engine;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.liveness.LivenessCallback;

/**
 * Session state of one liveness detection: its context, token, mode and the callback that hears
 * its end.
 */
public class LivenessEngine {

    public Context context;
    public LivenessCallback callback;
    public String bizToken = "";
    public int verticalCheckType;
    public String logoFileName = "";

    public static LivenessEngine create() {
        return new LivenessEngine();
    }

    public void setMode(int mode) {
        verticalCheckType = mode;
    }

    /** Ends the session with an error: the callback, if any, hears the code and message once. */
    public void notifyError(int code, String message, String data) {
        LivenessCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onDetectFinish(bizToken, code, message, data);
        }
    }

    public static String getSdkVersion() {
        return LicenseNative.SDK_VERSION;
    }

    /** Maker, model and Android release of this device, as JSON text. */
    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("release", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}

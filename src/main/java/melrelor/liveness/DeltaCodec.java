/*
 * Static helpers around the native JSON codec and log builder; the native library loads once, when
 * the class is initialized. The encode helpers catch any Throwable and return an empty string,
 * while decodeJson and getSdkLog let failures reach the caller.
 */
package melrelor.liveness;

import com.megvii.action.fmp.liveness.lib.jni.MegDelta;

import org.json.JSONObject;

public final class DeltaCodec {

    static{
        System.loadLibrary("MegActionFmpJni");
    }

    public final static String encodeJson(String json){
        try {
            return MegDelta.encodeJsonStr(json);
        }catch (Throwable t){
            t.printStackTrace();
            return "";
        }
    }

    public static String getSdkLog(String logFilePath, String videoPathWithoutPrefix) {
        return MegDelta.getSdkLogWithoutVideo(logFilePath, videoPathWithoutPrefix, "");
    }

    public final static String encodeJsonObject(JSONObject json){
        try {
            // A null json throws here and is caught, so the caller gets an empty string.
            return encodeJson(json.toString());
        }catch (Throwable t){
            t.printStackTrace();
            return "";
        }
    }

    public final static byte[] decodeJson(String json, byte[] bytes) {
        return MegDelta.decodeJsonStr(json, bytes);
    }
}

/*
 * Static helpers the statistics code uses to check and shape what it reports and to inspect its
 * environment. They cover a size gate for log text, conversion of property maps to JSON,
 * stack-trace text for crashes, a main-process test, permission and debuggable checks, and
 * external-storage lookup. The methods share no state. isMainProcess, checkPermission, isDebugAble
 * and getSdcardRoot return false or null when a call inside them throws.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UTUtils {

    public static boolean isLogLegal(String log) {
        // Accepts only non-empty text of at most 512000 bytes once encoded as UTF-8, so a
        // character outside ASCII counts as two to four bytes. For example, 200000 three-byte
        // characters make 600000 bytes and fail.
        return !TextUtils.isEmpty(log) && log.getBytes(Charset.forName("UTF-8")).length <= 512000;
    }

	public static JSONObject filter(Map<String, ?> map) {
		if (map != null && !map.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Only values of the listed types are copied. Anything else, such as a Float, a
                // Map or null, is left out without notice, and a put that throws is skipped as
                // well.
                if(value != null && (value instanceof String
				|| value instanceof JSONObject
				|| value instanceof JSONArray
				|| value instanceof Boolean
				|| value instanceof Double
				|| value instanceof Integer
				|| value instanceof Long
				|| value.getClass()== int.class
				|| value.getClass()== boolean .class
				|| value.getClass()== double.class
                        || value.getClass() == long.class)){
                    try {
                        jsonObject.put(key, value);
                    } catch (Exception e) {
                    }
                }
			}
			return jsonObject;
		} else {
			// A null or empty map still gives a new empty object, never null.
			return new JSONObject();
		}
	}

    public static String getFormattedArgs(Map<String, String> properties) {
        String formattedArgs = "";
        if (properties != null && !properties.isEmpty()) {
            try {
                // A map of a to 1 becomes {"a":"1"}; a null or empty map, or a failure, gives "".
                formattedArgs = new JSONObject(properties).toString();
            } catch (Exception e) {
                formattedArgs = "";
            }
        }
        return formattedArgs;
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        } else {
            // Network failures are not reported
            for (Throwable t = tr; t != null; t = t.getCause()) {
                // The whole cause chain is checked, so an UnknownHostException wrapped inside
                // another exception also gives "".
                if (t instanceof UnknownHostException) {
                    return "";
                }
            }
            final Writer writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            tr.printStackTrace(printWriter);

            printWriter.flush();
            // The printed trace is passed through StackTraceEncoder before it is returned.
            return StackTraceEncoder.encode(writer.toString());
        }
    }

    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // The current process counts as main only when its pid appears with a process name
                // equal to the package name. A missing process list or any Throwable is logged and
                // gives false.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            TraceLogger.log(t.getMessage());
        }
        return false;
    }


    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            result = packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isDebugAble() {
        boolean isDebug = false;
        try {
            PackageInfo pi = WDUT.getApplication().getPackageManager().getPackageInfo(WDUT.getApplication().getPackageName(), 0);
            // Reads FLAG_DEBUGGABLE from the application registered with WDUT; any exception
            // prints its trace and gives false.
            isDebug = pi != null && (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebug;
    }

    public static boolean isSdcardReady(Context context) {
        // Requires both the write permission and a mounted, writable external storage state, and
        // the permission is checked first.
        return checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSdcardRoot(Context context) {
        try {
            if (isSdcardReady(context)) {
                File file = Environment.getExternalStorageDirectory();
                if (null != file) {
                    return file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
        }
        // null covers storage that is not ready, a missing directory and any exception.
        return null;
    }


}

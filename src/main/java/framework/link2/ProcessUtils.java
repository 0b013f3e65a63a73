package framework.link2;

import android.content.Context;

import melrelor.linkutil.ProcessUtils2;

/**
 * Process name lookups of the framework link classes, done by ProcessUtils2.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static String getProcessName(Context context) {
        return ProcessUtils2.getProcessName(context);
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtils2.isMainProcess(context);
    }
}

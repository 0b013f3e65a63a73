package framework.flutter;

import framework.safemode.SafeModeTools;

/**
 * Starts the safe-mode repair service after a native Flutter crash.
 */
public final class FlutterRepairHelper {

    private FlutterRepairHelper() {
    }

    public static void startRepairService(String stackTrace) {
        SafeModeTools.startRepairService(stackTrace);
    }
}

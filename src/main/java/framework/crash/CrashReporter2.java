package framework.crash;

import framework.safemode.SafeModeTools;

/**
 * Hands a native Flutter crash to the safe-mode repair service, which records it with the stack.
 */
public final class CrashReporter2 {

    private CrashReporter2() {
    }

    public static void report(String stackTrace) {
        SafeModeTools.startRepairService(stackTrace);
    }
}

package com.jalnelix.android.lib.guard.block;

/**
 * The main thread did not answer in time; the cause carries the main thread's stack at that
 * moment.
 */
public final class ANRError extends Error {
    /**
     * How long the main thread had been blocked, in milliseconds.
     */
    public final long duration;

    ANRError(Throwable mainThreadStack, long duration) {
        super("Application Not Responding for at least " + duration + " ms", mainThreadStack);
        this.duration = duration;
    }

    static ANRError fromMainThread(long duration) {
        Thread main = android.os.Looper.getMainLooper().getThread();
        Throwable stack = new Throwable(main.getName() + " (state = " + main.getState() + ")");
        stack.setStackTrace(main.getStackTrace());
        return new ANRError(stack, duration);
    }
}

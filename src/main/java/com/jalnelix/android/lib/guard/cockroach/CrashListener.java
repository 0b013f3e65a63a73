package com.jalnelix.android.lib.guard.cockroach;

/**
 * Told of the exceptions CrashGuard intercepts.
 */
public interface CrashListener {
    /**
     * The first intercepted crash, before the main loop is resumed.
     */
    void onAbort(Thread thread, Throwable throwable);

    /**
     * A crash has been marked; later ones arrive through onException.
     */
    void onCrashed();

    /**
     * An exception intercepted while the guarded loop runs.
     */
    void onException(Throwable throwable);

    /**
     * An exception thrown while a frame was drawn.
     */
    void onDoFrameError(Throwable throwable);

    /**
     * @return true to intercept the throwable rather than hand it to the system
     */
    boolean isIgnored(Throwable throwable);
}

package com.jalnelix.android.lib.guard.cockroach;

/**
 * A CrashListener for the app: it says which throwables to catch, and for each caught one it
 * reports the exception, then recovers the screen.
 */
public abstract class GuardExceptionHandler implements CrashListener {

    /**
     * Reports a caught throwable.
     */
    protected abstract void onUncaughtException(Thread thread, Throwable throwable);

    /**
     * Puts the screen right after a caught throwable; by default nothing is done.
     */
    protected void onCrashRecover(Throwable throwable) {
    }

    /**
     * @return true to catch the throwable; by default everything goes to the system
     */
    protected boolean shouldCatch(Throwable throwable) {
        return false;
    }

    @Override
    public final void onAbort(Thread thread, Throwable throwable) {
        onUncaughtException(thread, throwable);
        onCrashRecover(throwable);
    }

    @Override
    public void onCrashed() {
    }

    @Override
    public final void onException(Throwable throwable) {
        onUncaughtException(Thread.currentThread(), throwable);
        onCrashRecover(throwable);
    }

    @Override
    public void onDoFrameError(Throwable throwable) {
        onUncaughtException(Thread.currentThread(), throwable);
    }

    @Override
    public final boolean isIgnored(Throwable throwable) {
        return shouldCatch(throwable);
    }
}

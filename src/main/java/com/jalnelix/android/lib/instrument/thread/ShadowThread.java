package com.jalnelix.android.lib.instrument.thread;

/**
 * Thread factories that mark each thread's name with the caller it was made for: the name given
 * (or the thread's own one) followed by the caller's postfix.
 */
public class ShadowThread {

    /** The name followed by the postfix; a missing part counts as empty. */
    public static String makeThreadName(String name, String postfix) {
        if (name == null) {
            return postfix == null ? "" : postfix;
        }
        return postfix == null ? name : name + postfix;
    }

    /** Marks the thread's current name with the postfix and hands the thread back. */
    public static Thread setThreadName(Thread thread, String postfix) {
        thread.setName(makeThreadName(thread.getName(), postfix));
        return thread;
    }

    public static Thread newThread(Runnable target, String postfix) {
        return setThreadName(new Thread(target), postfix);
    }

    public static Thread newThread(Runnable target, String name, String postfix) {
        return new Thread(target, makeThreadName(name, postfix));
    }

}

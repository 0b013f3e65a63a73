/*
 * Runs submitted tasks one after another, in submission order, on a single background worker
 * thread that is started on demand and lets itself end once the queue is empty.
 */
package com.alipay.apmobilesecuritysdk.f;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.LinkedList;

public final class b {
    /**
     * Shared instance returned by a().
     */
    private static b a = new b();
    /**
     * Current worker thread; null when no worker is running, and the worker's run method resets it
     * to null when it finishes.
     */
    Thread b = null;
    LinkedList<Runnable> c = new LinkedList<>();

    public static b a() {
        return a;
    }

    /**
     * Synchronized so that concurrent submitters start at most one worker; if a worker is already
     * draining, it picks the task up from the list.
     */
    public final synchronized void a(Runnable runnable) {
        this.c.add(runnable);
        if (this.b == null) {
            this.b = ShadowThread.newThread(new c_2(this), "\u200bcom.alipay.apmobilesecuritysdk.f.b");
            ShadowThread.setThreadName(this.b, "\u200bcom.alipay.apmobilesecuritysdk.f.b").start();
        }
    }
}

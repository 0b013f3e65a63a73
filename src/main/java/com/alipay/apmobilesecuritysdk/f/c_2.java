/*
 * Body of the queue's worker thread: it takes tasks from the front of the shared list and runs
 * them until the list is empty, then clears the queue's thread field so that the next submission
 * starts a new worker.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.os.Process;

final class c_2 implements Runnable {
    final b a;

    c_2(b queue) {
        this.a = queue;
    }

    @Override
    public final void run() {
        try {
            // Priority 0 is the default Android thread priority.
            Process.setThreadPriority(0);
            while (!this.a.c.isEmpty()) {
                // Reading index 0 and then removing it gives first-in, first-out order.
                Runnable runnable = (Runnable) this.a.c.get(0);
                this.a.c.remove(0);
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Also runs when a task throws; the tasks still queued stay in the list until the next
            // submission starts a fresh worker.
            this.a.b = null;
        }
    }
}

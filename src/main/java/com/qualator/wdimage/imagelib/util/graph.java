package com.qualator.wdimage.imagelib.util;

import android.view.View;

/**
 * Runs one pending job later on the UI thread; a new post replaces the pending job and cancel
 * drops it. BuildRun is the one bound to a view's message queue (used for lazy image builds).
 */
public abstract class graph {

    private Runnable pending;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            Runnable job = pending;
            pending = null;
            if (job != null) {
                job.run();
            }
        }
    };

    protected abstract void schedule(Runnable runnable);

    protected abstract void unschedule(Runnable runnable);

    public void post(Runnable job) {
        cancel();
        pending = job;
        schedule(runner);
    }

    public void cancel() {
        if (pending != null) {
            pending = null;
            unschedule(runner);
        }
    }

    public boolean isPending() {
        return pending != null;
    }

    public static class BuildRun extends graph {

        private final View view;

        public BuildRun(View view) {
            this.view = view;
        }

        @Override
        protected void schedule(Runnable runnable) {
            view.post(runnable);
        }

        @Override
        protected void unschedule(Runnable runnable) {
            view.removeCallbacks(runnable);
        }
    }
}

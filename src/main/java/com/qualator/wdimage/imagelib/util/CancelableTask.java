/*
 * Keeps at most one pending Runnable per instance: post cancels whatever is pending, wraps the new
 * task and passes the wrapper to the subclass's schedule, and post(null) only cancels. cancel
 * hands that same wrapper to unschedule. The wrapper is stored because removal calls such as
 * View.removeCallbacks match the exact instance that was posted.
 */
package com.qualator.wdimage.imagelib.util;

import android.view.View;

public abstract class CancelableTask {
    private Runnable pendingTask;

    protected abstract void schedule(Runnable task);

    protected abstract void unschedule(Runnable task);

    public void post(Runnable task) {
        cancel();
        pendingTask = task == null ? null : new TaskWrapper(task, this);

        if (task != null) {
            schedule(pendingTask);
        }
    }

    public void cancel() {
        if (pendingTask != null) {
            unschedule(pendingTask);
        }

        pendingTask = null;
    }

    /**
     * Runs the task and clears the owner's pending task afterwards.
     */
    private static class TaskWrapper implements Runnable {
        private final Runnable task;
        private final CancelableTask owner;

        private TaskWrapper(Runnable task, CancelableTask owner) {
            this.task = task;
            this.owner = owner;
        }

        @Override
        public void run() {
            task.run();
            // Clears the slot only if no newer task was posted in the meantime, for example by the
            // task itself calling post, so that replacement stays cancelable.
            if (owner.pendingTask == this) {
                owner.pendingTask = null;
            }
        }
    }

    public static class ViewTask extends CancelableTask {
        private View view;

        public ViewTask(View view) {
            this.view = view;
        }

        @Override
        protected void schedule(Runnable task) {
            view.post(task);
        }

        @Override
        protected void unschedule(Runnable task) {
            view.removeCallbacks(task);
        }
    }

}

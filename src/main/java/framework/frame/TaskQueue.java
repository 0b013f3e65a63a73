/*
 * Collects Runnables from any thread and runs them in insertion order when runAll is called.
 */
package framework.frame;

import java.util.LinkedList;

public class TaskQueue {

    private LinkedList<Runnable> tasks = new LinkedList<>();

    /**
     * The lock is held while tasks run, so enqueue from another thread waits until the queue
     * drains, while a task enqueued on the same thread re-enters the lock and runs in this same
     * loop. If a task throws, the loop stops and the later tasks stay queued.
     */
    public void runAll() {
        synchronized (this) {
            while (!tasks.isEmpty()) {
                tasks.removeFirst().run();
            }
        }
    }

    public void enqueue(Runnable runnable) {
        if (runnable == null) return;
        synchronized (this) {
            tasks.addLast(runnable);
        }
    }

    public void clear() {
        synchronized (this) {
            tasks.clear();
        }
    }

}

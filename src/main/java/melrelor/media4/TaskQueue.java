/*
 * FIFO queue of Runnables. runAll holds the lock while running tasks, so a post from another
 * thread waits until the queue drains. A task posting on the same thread is run within the same
 * pass.
 */
package melrelor.media4;

import java.util.LinkedList;

public class TaskQueue {

    private LinkedList<Runnable> tasks = new LinkedList<>();

    public void runAll() {
        synchronized (this) {
            while (!tasks.isEmpty()) {
                tasks.removeFirst().run();
            }
        }
    }

    public void post(Runnable r) {
        if (r == null) {
            return;
        }
        synchronized (this) {
            tasks.addLast(r);
        }
    }

    public void clear() {
        synchronized (this) {
            tasks.clear();
        }
    }
}

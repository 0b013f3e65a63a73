/*
 * Runs Runnables on a bounded set of reusable worker threads and queues tasks in arrival order
 * when every thread is busy. execute gives a task to an idle worker, starts a new worker while
 * threadCount is below maxThreads, or queues the task. After each task a worker calls recycle to
 * become idle and pick up queued work. A worker that waits 30 seconds without work asks
 * shouldTerminate whether to exit. Lists and counters are guarded by the pool's monitor, and each
 * worker's task slot by the worker's own.
 */
package framework.thread;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.ArrayList;

public final class ThreadPool {
	
	final class Worker extends Thread {
		public Worker() {
			super("\u200bcom.megvii.meglive_sdk.e.c$a");
		}

		private Runnable task;

		@Override public final void run() {
			while (true) {
				synchronized (this) {
					if (task == null) {
						// wait up to 30 seconds for a task to be assigned
						try {
							wait(30000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}
				if (task == null) {
					if (shouldTerminate(this)) {
						break;
					}
					if (task == null) {
						continue;
					}
				}

				try {
					task.run();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					task = null;
					// A true result means the idle list is full, so this thread exits instead of
					// idling.
					if (recycle(this)) break;
				}
			}
			// This runs on every exit path, which keeps threadCount equal to the number of live
			// workers so execute can start a replacement.
			synchronized (ThreadPool.this) {
				threadCount--;
			}
		}

		/**
		 * notify wakes the wait in run, so an idle worker starts the task at once instead of after
		 * the 30-second timeout.
		 */
		private synchronized void assign(Runnable task) {
			this.task = task;
			notify();
		}
	}

	private int threadCount;
	private int createdCount;
	private int priority;
	private final ArrayList<Worker> idleWorkers;
	private final ArrayList<Runnable> pendingTasks;
	private int minIdle;
	private int maxIdle;
	private int maxThreads;

	public ThreadPool() {
		this(2, 2);
	}
	
	public ThreadPool(int maxIdle, int maxThreads) {
		priority = Thread.NORM_PRIORITY;
		minIdle = 0;
		this.maxIdle = maxIdle;
		this.maxThreads = maxThreads;
		idleWorkers = new ArrayList<>();
		pendingTasks = new ArrayList<>();
	}
	
	public final synchronized void execute(Runnable r) {
		Worker w = null;
		if (idleWorkers.isEmpty()) {
			if (threadCount < maxThreads) {
				w = new Worker();
				createdCount++;
				w.setPriority(priority);
				ShadowThread.setThreadName(w, "\u200bcom.megvii.meglive_sdk.e.c").start();
				threadCount++;
			} else {
				// A task already in the queue is not added twice.
				if (!pendingTasks.contains(r)) {
					pendingTasks.add(r);
				}
			}
		} else {
			w = idleWorkers.get(0);
			idleWorkers.remove(w);
		}
		if (w != null) {
			w.assign(r);
		}
	}
	
	private synchronized void runNextPending() {
		if ((idleWorkers.size() > 0) && (pendingTasks.size() > 0)) {
			Worker w = idleWorkers.get(0);
			idleWorkers.remove(w);
			Runnable r = pendingTasks.get(0);
			pendingTasks.remove(r);
			w.assign(r);
		}
	}
	
	/**
	 * With the defaults (maxIdle 2, maxThreads 2), a third task queues while both workers are
	 * busy. The first worker to finish is added to idleWorkers, and runNextPending hands it that
	 * task.
	 */
	final synchronized boolean recycle(Worker w) { // recycle
		boolean terminate = false;
		idleWorkers.remove(w);
		if (idleWorkers.size() < maxIdle) {
			idleWorkers.add(w);
			runNextPending();
		} else {
			terminate = true;
		}
		return terminate;
	}
	
	// Returns true when the idle worker should exit; otherwise it may be handed a pending task.
	final synchronized boolean shouldTerminate(Worker w) { // terminated
		boolean terminate = false;
		if (w.task != null) {
			return terminate;
		}
		// With minIdle 0, any worker that times out idle either leaves when nothing is queued or
		// takes the oldest queued task.
		if (idleWorkers.size() > minIdle) {
			if (pendingTasks.size() == 0) {
				idleWorkers.remove(w);
				terminate = true;
			} else {
				Runnable r = pendingTasks.get(0);
				pendingTasks.remove(r);
				w.task = r;
			}
		}
		return terminate;
	}
}

/*
 * Runs messages and runnables on a restartable background HandlerThread and forwards its lifecycle
 * to one LoopListener. Messages sent before a thread's looper is ready are kept in a list and
 * handed to its Handler once that Handler exists. restart quits the current thread and builds a
 * new one. When the new thread starts, it joins each earlier quit thread before reporting prepare,
 * so its prepare callback and its messages run only after those threads have ended. If a thread
 * stops on its own while it is still current, a replacement is created, and start15 must be called
 * to start it.
 */
package melrelor.looper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.image.MediaLog;

public class MessageLooper {
    /**
     * The thread that calls are routed to by default; createThread replaces it while holding this
     * object's monitor.
     */
    private LooperThread looperThread;
    /**
     * Volatile so callbacks on the loop thread see the latest listener without locking; each
     * callback reads it once into a local, so a concurrent setListener(null) cannot break the
     * check.
     */
    private volatile LoopListener listener;
    private final String threadName;
    /**
     * Threads that were quit by restart and not yet joined. Copy-on-write lets the new loop thread
     * iterate and remove entries while restart adds more.
     */
    private List<LooperThread> threads = new CopyOnWriteArrayList<>();

    public MessageLooper(String name) {
        this.threadName = name;
        createThread();
    }

    private synchronized void createThread() {
        looperThread = new LooperThread(threadName) {
            @Override
            protected void onLoopError2(Exception e) {
                LoopListener current = listener;
                if (current != null) {
                    current.onLoopError(e);
                }
            }

            @Override
            protected void onLoopMessage2(Message message) {
                LoopListener current = listener;
                if (current != null) {
                    current.onLoopMessage(message);
                }
            }

            @Override
            protected void onLoopStop2() {
                synchronized (MessageLooper.this) {
                    // Recreate only if this thread is still the current one; after restart the
                    // field already points at a newer thread, so nothing is replaced.
                    if (MessageLooper.this.looperThread == this) {
                        createThread();
                    }
                }
                LoopListener current = listener;
                if (current != null) {
                    current.onLoopStop();
                }
            }

            @Override
            protected void onLoopPrepare2() {
                super.onLoopPrepare2();
                // 等待之前退出的线程结束
                for (Thread th : threads) {
                    // The loop skips itself, and every entry is removed after its join, including
                    // one whose join was interrupted.
                    if (th != this) {
                        try {
                            th.join();
                        } catch (InterruptedException e) {
                            MediaLog.warnStack(e);
                        }
                    }
                    threads.remove(th);
                }
                LoopListener current = listener;
                if (current != null) {
                    current.onLoopPrepare();
                }
            }
        };
    }

    public void start15() {
        synchronized (MessageLooper.this) {
            // HandlerThread.getLooper returns null only while the thread is not alive, so repeated
            // calls do not start the same thread twice.
            if (looperThread.getLooper() == null) {
                ShadowThread.setThreadName(looperThread, "\u200bcom.jalnelix.android.lib.media.mediakit.v2.handler.MessageHandler").start();
            }
        }
    }

    public boolean sendMessage(Message msg) {
        return threadForCurrent().sendMessage(msg);
    }

    public boolean sendWhat(int what) {
        return threadForCurrent().sendWhat(what);
    }

    public boolean hasMessages(int what) {
        return threadForCurrent().hasMessages(what);
    }

    public boolean post(Runnable runnable) {
        return threadForCurrent().post(runnable);
    }

    public void removeMessages(int what) {
        threadForCurrent().removeMessages(what);
    }

    public void clearMessages() {
        threadForCurrent().clearMessages();
    }


    /**
     * A caller running on an earlier quit thread gets that same thread back, so its sends and
     * removals target its own queue rather than the replacement's.
     */
    private synchronized LooperThread threadForCurrent() {
        for (LooperThread thread : threads) {
            if (thread == Thread.currentThread()) {
                return thread;
            }
        }
        return looperThread;
    }


    public synchronized void restart() {
        // quitOnce is true when the thread had already finished or quit succeeded; only then is
        // the thread kept for the next thread to join. A thread that was never started is not
        // kept.
        if (looperThread.quitOnce()) {
            threads.add(looperThread);
        }
        createThread();
    }


    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public interface LoopListener {
        void onLoopPrepare();

        void onLoopError(Exception e);

        void onLoopMessage(Message message);

        void onLoopStop();
    }

    private static class LooperThread extends HandlerThread {

        /**
         * Messages sent while no Handler exists; they are flushed in onLooperPrepared.
         */
        private List<Message> pendingMessages = new CopyOnWriteArrayList<>();
        private volatile Handler handler;


        public LooperThread(String name) {
            super(name);
        }

        @Override
        protected final void onLooperPrepared() {
            // The Handler is created and the pending list flushed under the LooperThread monitor,
            // which awaitHandler waits on, so senders either queue before the flush or see the
            // Handler.
            synchronized (LooperThread.this) {
                handler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        onLoopMessage2(msg);
                    }
                };

                // Pending messages are re-sent in the order they were added, ahead of anything
                // sent later.
                for (Message message : pendingMessages) {
                    handler.sendMessage(message);
                }
                pendingMessages.clear();
                notifyAll();
            }
            // Runs outside the lock, so a listener that sends messages from prepare does not block
            // other senders.
            onLoopPrepare2();
        }

        private Handler awaitHandler() {
            // A thread that is not yet started, or has ended, yields null at once, and callers
            // fall back to the pending list.
            if (!isAlive()) return null;
            synchronized (LooperThread.this) {
                // Waits until the Handler is set or the thread dies; interruptions are swallowed
                // and the wait resumes.
                while (isAlive() && handler == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
            return handler;
        }

        @Override
        public void run() {
            // An exception escaping the loop is logged and passed to onLoopError2; a failure
            // inside that callback is only logged.
            try {
                super.run();
            } catch (Exception e) {
                try {
                    MediaLog.error(e);
                    onLoopError2(e);
                } catch (Exception ex) {
                    MediaLog.error(ex);
                }
            } finally {
                try {
                    onLoopStop2();
                } catch (Exception e) {
                    MediaLog.error(e);
                }
                // Set only after onLoopStop2 has returned, so quitOnce reports true once the stop
                // callback is done.
                finished = true;
            }
        }


        private volatile boolean finished = false;

        public boolean isFinished() {
            return finished;
        }


        /**
         * Returns true when the message is queued in the pending list, because the Handler does
         * not exist yet.
         */
        public synchronized boolean sendMessage(Message msg) {
            Handler handler = awaitHandler();
            if (handler != null) {
                return handler.sendMessage(msg);
            } else {
                pendingMessages.add(msg);
                return true;
            }
        }


        public void removeMessages(int what) {
            Handler handler = awaitHandler();
            if (handler != null) {
                handler.removeMessages(what);
            } else {
                // Copy-on-write iteration works on a snapshot, so removing matching messages
                // inside the loop is allowed.
                for (Message message : pendingMessages) {
                    if (message.what == what) {
                        pendingMessages.remove(message);
                    }
                }
            }
        }

        public boolean sendWhat(int what) {
            Message message = Message.obtain();
            message.what = what;
            return sendMessage(message);
        }

        public boolean post(Runnable runnable) {
            if (runnable == null) return false;
            // The Handler target is left null here and is filled in by Handler.sendMessage once
            // the message is delivered.
            return sendMessage(Message.obtain(null, runnable));
        }

        public void clearMessages() {
            Handler handler = awaitHandler();
            if (handler != null) {
                // A null token tells Handler to remove every callback and message.
                handler.removeCallbacksAndMessages(null);
            } else {
                pendingMessages.clear();
            }
        }

        public synchronized boolean quitOnce() {
            if (finished) return true;
            // The quit result is stored in finished, so a second call returns true without
            // quitting again.
            return finished = quit();
        }


        public boolean hasMessages(int what) {
            Handler handler = awaitHandler();
            if (handler != null) {
                return handler.hasMessages(what);
            } else {
                for (Message message : pendingMessages) {
                    if (message.what == what) {
                        return true;
                    }
                }
                return false;
            }
        }

        protected void onLoopStop2() {

        }

        protected void onLoopMessage2(Message msg) {

        }

        protected void onLoopError2(Exception e) {

        }

        protected void onLoopPrepare2() {

        }
    }


}

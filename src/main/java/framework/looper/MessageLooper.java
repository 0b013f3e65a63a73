/*
 * Runs messages and runnables on a background HandlerThread that can be stopped and replaced
 * behind one stable front object. Each call goes to the current LooperThread, or to a retired one
 * when that retired thread itself is the caller. Messages sent before a thread's looper exists are
 * buffered and flushed when it prepares. stopAndRenew quits the current thread and builds a fresh
 * one, and a thread that ends on its own is replaced the same way; the new thread runs only once
 * start is called. A starting thread joins the retired ones before reporting onLoopPrepare.
 */
package framework.looper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import framework.util2.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageLooper {
    private final String threadName;
    private LooperThread thread;
    /**
     * Threads that stopAndRenew asked to quit. The copy-on-write list lets the prepare loop remove
     * entries while iterating.
     */
    private List<LooperThread> retiredThreads = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that callbacks on the looper threads see a listener set from another thread.
     */
    private volatile LoopListener listener;

    public MessageLooper(String threadName) {
        this.threadName = threadName;
        recreateThread();
    }

    private synchronized void recreateThread() {
        thread = new LooperThread(threadName) {
            /**
             * thread hiện tại dừng thì tạo luôn thread mới
             */
            @Override
            protected void onLoopStop2() {
                synchronized (MessageLooper.this) {
                    // Only the active thread triggers a replacement; a thread retired by
                    // stopAndRenew has already been replaced.
                    if (MessageLooper.this.thread == this) {
                        recreateThread();
                    }
                }
                LoopListener listener = MessageLooper.this.listener;
                if (listener != null) {
                    listener.onLoopStop();
                }
            }

            @Override
            protected void onLoopPrepare2() {
                super.onLoopPrepare2();
                // Waits for each earlier thread to end, so the new looper reports prepared only
                // after the old ones have stopped. It skips itself, since joining itself would
                // never return.
                for (Thread t : retiredThreads) {
                    if (t != this) {
                        try {
                            t.join();
                        } catch (InterruptedException e) {
                            Logger2.printException(e);
                        }
                    }
                    retiredThreads.remove(t);
                }
                LoopListener listener = MessageLooper.this.listener;
                if (listener != null) {
                    listener.onLoopPrepare();
                }
            }

            @Override
            protected void onLoopMessage2(Message message) {
                LoopListener listener = MessageLooper.this.listener;
                if (listener != null) {
                    listener.onLoopMessage(message);
                }
            }

            @Override
            protected void onLoopError2(Exception e) {
                LoopListener listener = MessageLooper.this.listener;
                if (listener != null) {
                    listener.onLoopError(e);
                }
            }
        };
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void start() {
        synchronized (this) {
            // getLooper returns null for a thread not yet started, so start does nothing once the
            // thread is running.
            if (thread.getLooper() == null) {
                ShadowThread.setThreadName(thread, "\u200bcom.jalnelix.android.lib.media.mediakit.v2.handler.MessageHandler").start();
            }
        }
    }

    public boolean send(Message msg) {
        return activeThread().enqueue(msg);
    }

    public boolean sendEmpty(int type) {
        return activeThread().sendEmpty(type);
    }

    public boolean post(Runnable run) {
        return activeThread().post(run);
    }

    public void removeMessages(int what) {
        activeThread().removeMessages(what);
    }

    public boolean hasMessages(int what) {
        return activeThread().hasMessages(what);
    }

    private synchronized LooperThread activeThread() {
        // gọi từ chính một thread cũ thì dùng lại thread đó
        for (LooperThread stoppedThread : retiredThreads) {
            if (stoppedThread == Thread.currentThread()) {
                return stoppedThread;
            }
        }
        return thread;
    }

    public synchronized void stopAndRenew() {
        // quitLooper fails for a thread that was never started, and such a thread is dropped
        // without being retired; a new thread is created either way.
        if (thread.quitLooper()) {
            retiredThreads.add(thread);
        }
        recreateThread();
    }

    public void removeAll() {
        activeThread().removeAll();
    }

    public interface LoopListener {
        void onLoopStop();

        void onLoopPrepare();

        void onLoopMessage(Message msg);

        void onLoopError(Exception e);
    }

    private static class LooperThread extends HandlerThread {
        /**
         * Null until onLooperPrepared runs; awaitHandler waits on this object until it is set.
         */
        private volatile Handler handler;
        // message gửi trước khi looper sẵn sàng
        private List<Message> pendingMessages = new CopyOnWriteArrayList<>();
        /**
         * Set after run completes, or earlier once quit succeeds in quitLooper.
         */
        private volatile boolean finished = false;

        public LooperThread(String threadName) {
            super(threadName);
        }

        @Override
        protected final void onLooperPrepared() {
            synchronized (LooperThread.this) {
                handler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        onLoopMessage2(msg);
                    }
                };
                // Buffered messages are flushed under the same lock that enqueue holds, so none
                // can slip into the list after the flush.
                for (Message msg : pendingMessages) {
                    handler.sendMessage(msg);
                }
                pendingMessages.clear();
                // Wakes threads blocked in awaitHandler.
                LooperThread.this.notifyAll();
            }
            onLoopPrepare2();
        }

        /**
         * chờ handler sẵn sàng
         *
         * @return null nếu thread không chạy
         */
        private Handler awaitHandler() {
            // A thread that has not started or has already ended returns null at once, which makes
            // callers fall back to pendingMessages.
            if (!isAlive()) {
                return null;
            }
            synchronized (this) {
                while (true) {
                    if (!isAlive()) {
                        break;
                    } else if (handler == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    } else {
                        break;
                    }
                }
                return handler;
            }
        }

        /**
         * run() xong chưa
         */
        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            try {
                // Errors from the loop go to onLoopError2, and onLoopStop2 always runs before
                // finished is set.
                super.run();
            } catch (Exception e) {
                try {
                    Logger2.logException(e);
                    onLoopError2(e);
                } catch (Exception e2) {
                    Logger2.logException(e2);
                }
            } finally {
                try {
                    onLoopStop2();
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                finished = true;
            }
        }

        protected void onLoopStop2() {
        }

        protected void onLoopPrepare2() {
        }

        protected void onLoopMessage2(Message msg) {
        }

        protected void onLoopError2(Exception e) {
        }

        /**
         * gửi 1 msg vào queue
         */
        public boolean enqueue(Message msg) {
            synchronized (this) {
                Handler handler = awaitHandler();
                if (handler != null) {
                    return handler.sendMessage(msg);
                }
                // Without a live thread, the message is buffered and reported as sent.
                pendingMessages.add(msg);
                return true;
            }
        }

        public void removeMessages(int what) {
            Handler handler = awaitHandler();
            if (handler != null) {
                handler.removeMessages(what);
            } else {
                // Removing while iterating is allowed because the copy-on-write iterator walks a
                // snapshot.
                for (Message msg : pendingMessages) {
                    if (msg.what == what) {
                        pendingMessages.remove(msg);
                    }
                }
            }
        }

        public boolean sendEmpty(int type) {
            Message msg = Message.obtain();
            msg.what = type;
            return enqueue(msg);
        }

        public boolean post(Runnable run) {
            if (run == null) {
                return false;
            }
            // A message obtained with a null handler and a callback carries the runnable;
            // sendMessage sets the target.
            return enqueue(Message.obtain(null, run));
        }

        public void removeAll() {
            Handler handler = awaitHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            } else {
                pendingMessages.clear();
            }
        }

        /**
         * @return true nếu thread đã kết thúc
         */
        public synchronized boolean quitLooper() {
            if (finished) {
                return true;
            }
            // quit returns false for a thread not yet started, which leaves finished false.
            finished = quit();
            return finished;
        }

        /**
         * Kiểm tra xem có message cần xử lý không
         *
         * @return true nếu có
         */
        public boolean hasMessages(int what) {
            Handler handler = awaitHandler();
            if (handler != null) {
                return handler.hasMessages(what);
            } else {
                // Before the looper exists, the buffered list is searched instead.
                for (Message msg : pendingMessages) {
                    if (msg.what == what) {
                        return true;
                    }
                }
                return false;
            }
        }
    }
}

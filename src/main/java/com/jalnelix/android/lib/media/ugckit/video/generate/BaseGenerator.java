/*
 * Drives one stage of a generation pipeline through a small state machine made of running,
 * completed and progress. Every start, progress, finish, error and cancel notification is
 * delivered on the main thread. Subclasses supply doWork and doCancel, and report back from any
 * thread through setProgress, complete or fail; each report is dropped unless the stage is
 * running. Progress, finish and error go first to the subclass hook, then to the optional
 * GenerateListener, then to the owning GenerateManager. A stage that has completed once can be
 * started again, and it then completes at once without redoing its work.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import melrelor.editor.VideoEditor2;

/**
 * 视频底层参数工作基类
 */
abstract class BaseGenerator {

    /**
     * host is the owning manager. context and tasks are read from it once in the constructor;
     * tasks is whatever list getListeners returned then, and subclasses walk it to notify their
     * observers.
     */
    protected GenerateManager host;
    protected Context context;
    protected List<GenerateObserver> tasks;
    /**
     * Used by runOnMain to queue work on the main looper when the caller is on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private GenerateListener listener;
    /**
     * running is true from start() until complete, fail or cancel. completed is set true only by
     * complete() and cancel leaves it alone, which is what lets start() take the restart path.
     */
    private boolean running;
    private boolean completed;
    /**
     * 进度(0-100)
     */
    private int progress = 0;

    public BaseGenerator(GenerateManager host) {
        this.host = host;
        this.context = host.getContext();
        this.tasks = host.getListeners();
    }

    public void setListener(GenerateListener listener) {
        this.listener = listener;
    }

    /**
     * 完成！
     */
    public void complete() {
        // A late completion that arrives after cancel or fail is dropped.
        if (!running) {
            return;
        }
        // Progress is raised to 100 before the flags change, because setProgress ignores calls
        // once running is false or completed is true. Unless progress was already 100, the
        // progress callbacks for 100 therefore arrive before onFinish.
        setProgress(100);
        completed = true;
        running = false;
        runOnMain(this::dispatchComplete);
    }

    /**
     * The order is the subclass hook, then the listener, then the manager. An exception thrown
     * here goes to fail, which ignores it because completed is already true.
     */
    private void dispatchComplete() {
        onFinish();
        if (listener != null) {
            listener.onComplete();
        }
        host.onGenerateSuccess(this);
    }

    /**
     * 失败
     */
    public void fail(final Exception throwable) {
        // Only the first of complete, fail or cancel produces notifications; any later report
        // finds running already false.
        if (completed || !running) {
            return;
        }
        completed = false;
        running = false;
        runOnMain(() -> dispatchError(throwable));
    }

    private void dispatchError(Exception throwable) {
        onError(throwable);
        if (listener != null) {
            listener.onError(throwable);
        }
        host.onGenerateFailed(this, throwable);
    }

    /**
     * 进度
     */
    public void setProgress(int progress) {
        // Three guards apply: the stage is not active, the value is outside 0-100, or the value is
        // unchanged. For example, setProgress(40) called twice notifies once, and setProgress(120)
        // notifies never.
        if (completed || !running) {
            return;
        }
        if (progress < 0 || progress > 100) {
            return;
        }
        if (progress == this.progress) {
            return;
        }
        // When called off the main thread, the field is updated at once but the callbacks are
        // queued, so getProgress can run ahead of what listeners have seen.
        this.progress = progress;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
                host.onGenerateProgress(BaseGenerator.this, progress);
            }
        });
    }

    /**
     * 开始进行工作
     */
    public void start() {
        // A second start while running is ignored, and progress goes back to 0 for each new run.
        if (running) {
            return;
        }
        running = true;
        progress = 0;
        if (completed) {
            runOnMain(this::restart);
        } else {
            runOnMain(this::startWork);
        }
    }

    /**
     * 已完成过：直接通知开始并再次完成
     */
    private void restart() {
        // complete() finds running set to true by start, so it sends progress 100, onFinish and
        // the manager's success callback again.
        if (listener != null) {
            listener.onStart();
        }
        complete();
    }

    /**
     * 开始工作
     */
    private void startWork() {
        // doWork runs before the listener hears onStart. If doWork throws, runOnMain turns the
        // exception into fail and onStart is never sent.
        doWork();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * 尝试中断工作
     */
    public void cancel() {
        // Progress resets even when the stage is not running, and completed keeps its value, so a
        // stage cancelled after finishing still restarts through restart().
        progress = 0;
        if (running) {
            // Clearing running before the queued cancel runs means any complete, fail or
            // setProgress the stopped work still sends is dropped.
            running = false;
            runOnMain(this::cancelWork);
        }
    }

    /**
     * 取消工作
     */
    private void cancelWork() {
        doCancel();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void runOnMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs inline, before runOnMain returns; from other
        // threads it is queued in call order. In both cases an exception becomes a fail call,
        // which cannot loop because fail has already cleared running.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            try {
                runnable.run();
            } catch (Exception e) {
                fail(e);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        fail(e);
                    }
                }
            });
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 进行工作
     */
    protected abstract void doWork();

    /**
     * 中断工作
     */
    protected abstract void doCancel();

    protected void onFinish() {

    }

    protected void onProgress(int progress) {


    }

    protected void onError(Exception e) {

    }


    /**
     * Every method is a no-op, so subclasses override only the events they need.
     */
    static class GenerateListener {
        /**
         * 开始
         */
        public void onStart() {
        }

        /**
         * 进度
         */
        public void onProgress(int progress) {

        }

        /**
         * 工作失败
         */
        public void onError(Exception e) {

        }

        /**
         * 工作完成
         */
        public void onComplete() {

        }

        /**
         * 中断
         */
        public void onCancel() {

        }
    }

    /**
     * Stage callback under the name the manager and the generators use.
     */
    static class Callback extends GenerateListener {
    }

    /**
     * vesdk to Listener
     */
    public static class GenerateListenerAdapter implements VideoEditor2.ProgressListener {

        /**
         * Calls pass straight through on whatever thread VideoEditor2 reports on. A target that
         * forwards into setProgress, complete or fail gets main-thread delivery from runOnMain.
         */
        private GenerateListener listener;

        public GenerateListenerAdapter(GenerateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProgress(int i) {
            listener.onProgress(i);
        }

        @Override
        public void onFinished() {
            listener.onComplete();
        }

        @Override
        public void onError(int retCode, String error) {
            // The editor's numeric code travels with the message inside TxGenerateException, and
            // getRetCode returns it.
            listener.onError(new TxGenerateException(error, retCode));
        }
    }

    /**
     * 通过VESDK 导出的错误
     */
    static class TxGenerateException extends Exception {
        /**
         * The only constructor always overwrites the -1 initializer.
         */
        private int retCode = -1;

        public TxGenerateException(String message, int retCode) {
            super(message);
            this.retCode = retCode;
        }

        public int getRetCode() {
            return retCode;
        }
    }
}

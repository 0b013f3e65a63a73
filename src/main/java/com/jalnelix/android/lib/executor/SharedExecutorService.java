/*
 * Wraps an ExecutorService so callers can submit and invoke work through it but cannot stop it:
 * the two shutdown calls and awaitTermination only log an error, while every other method forwards
 * to the wrapped executor. This lets one pool be handed out to many callers.
 */
package com.jalnelix.android.lib.executor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class SharedExecutorService implements ExecutorService {
    private final ExecutorService delegate;

    public SharedExecutorService(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void shutdown() {
        Log.e("VExecutor", "Can not shutdown on VExecutor, because the executor is shared");
    }

    @Override
    public List<Runnable> shutdownNow() {
        Log.e("VExecutor", "Can not shutdown on VExecutor, because the executor is shared");
        // An empty list, because no queued tasks are drained.
        return new ArrayList<>();
    }

    @Override
    public boolean isShutdown() {
        // Reports the wrapped executor's real state, which VExecutorManager uses to detect a pool
        // stopped by other means and rebuild it.
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // Returns false at once without waiting, whatever the timeout, so a caller cannot use it
        // to wait for outstanding tasks.
        Log.e("VExecutor", "Can not termination VExecutor, because the executor is shared");
        return false;
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return delegate.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return delegate.submit(task, result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return delegate.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return delegate.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return delegate.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}

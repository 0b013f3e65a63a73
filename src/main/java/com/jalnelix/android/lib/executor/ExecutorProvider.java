package com.jalnelix.android.lib.executor;

import java.util.concurrent.Executor;

/**
 * Returns plain Executor; VExecutorManager narrows the pool accessors to ExecutorService through
 * covariant return types.
 */
public interface ExecutorProvider {

    /**
     * 不使用IO线程池
     *
     * @return ExecutorService
     */
    Executor computation();

    /**
     * 使用IO线程池
     *
     * @return ExecutorService
     */
    Executor io();

    /**
     * 单线程池，串行任务队列
     *
     * @return ExecutorService
     */
    Executor single();

    /**
     * 独立新线程
     *
     * @return ExecutorService
     */
    Executor newThread();

    /**
     * MainThread
     *
     * @return Executor
     */
    Executor main();
}

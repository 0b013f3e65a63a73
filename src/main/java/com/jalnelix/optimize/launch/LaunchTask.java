/*
 * A Runnable with hooks that run before and after it on the same thread.
 */
package com.jalnelix.optimize.launch;

interface LaunchTask extends Runnable {

    /**
     * 任务前置操作
     */
    void prepare();

    /**
     * 任务后置操作
     */
    void finish();

}

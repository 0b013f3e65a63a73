/*
 * Unchecked exception signalling that a Task was cancelled, carrying that task and an interrupted
 * flag, both fixed at construction and only readable afterwards.
 */
package com.jalnelix.android.lib.taskgraph;

/**
 * Task取消通用异常
 */
public class TaskCancelException extends RuntimeException {

    private final boolean interrupted;
    private final Task task;


    public TaskCancelException(String message, Task task, boolean interrupted) {
        super(message);
        this.task = task;
        this.interrupted = interrupted;
    }

    public boolean isInterrupted() {
        return this.interrupted;
    }

    public Task getTask() {
        return this.task;
    }

}

package com.jalnelix.android.lib.taskgraph;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * One named node of a TaskGraph. It runs after every task whose name it depends on; among ready
 * tasks a higher priority runs first. A task with an AsyncRunner is finished only when the runner
 * calls its CompletionCallback; one set off the main thread runs on a background thread.
 */
public abstract class Task implements Runnable {

    private final String name;
    private final Set<String> dependencies = new LinkedHashSet<>();
    private int priority;
    private AsyncRunner asyncRunner;
    private Context context;
    private boolean mainThread = true;

    public Task(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dependsOn(String taskName) {
        if (taskName != null && !taskName.equals(name)) {
            dependencies.add(taskName);
        }
    }

    public void addDependencies(String... taskNames) {
        if (taskNames == null) {
            return;
        }
        for (String taskName : taskNames) {
            dependsOn(taskName);
        }
    }

    public void addDependency(String taskName) {
        dependsOn(taskName);
    }

    public Set<String> getDependencies() {
        return Collections.unmodifiableSet(dependencies);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * False hands run to a background thread; the graph goes on when it returns.
     */
    public void setMainThread(boolean mainThread) {
        this.mainThread = mainThread;
    }

    public boolean isMainThread() {
        return mainThread;
    }

    public void setAsyncRunner(AsyncRunner asyncRunner) {
        this.asyncRunner = asyncRunner;
    }

    public AsyncRunner getAsyncRunner() {
        return asyncRunner;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The context set on this task, else the graph's application.
     */
    public Context getContext() {
        return context != null ? context : TaskGraphEnv.getApplication();
    }

    @Override
    public abstract void run();

    @Override
    public String toString() {
        return "Task(" + name + ", dependsOn=" + dependencies + ")";
    }

    /**
     * Does the work of a task that finishes later than run returns.
     */
    public interface AsyncRunner {
        void runAsync(CompletionCallback callback);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface TaskListener {
        void doFirst(Task task);

        void doLast(Task task, long time, TimeUnit timeUnit);
    }
}

package com.jalnelix.android.lib.taskgraph;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs named tasks once each, every task after the tasks it depends on and, among the ready ones,
 * the higher priority first. The first task, when set, runs before all others. A task with an
 * AsyncRunner, or one set off the main thread, holds the rest of the graph until it is done; the
 * rest then runs on the main thread. A dependency on a name the graph does not hold is ignored. A cycle, or a task throwing
 * TaskCancelException, cancels the graph; any other failure is reported to TaskGraphEnv and the
 * graph goes on.
 */
public class TaskGraph {
    private static final String TAG = "TaskGraph";

    private final String name;
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final List<GraphListener> graphListeners = new CopyOnWriteArrayList<>();
    private final List<Task.TaskListener> taskListeners = new CopyOnWriteArrayList<>();
    private Task firstTask;
    private boolean executed;
    private long startTime;

    public TaskGraph(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Application getApplication() {
        return TaskGraphEnv.getApplication();
    }

    /**
     * A second task under a name already held is dropped.
     */
    public void addTask(Task task) {
        if (task == null) {
            return;
        }
        if (tasks.containsKey(task.getName())) {
            Log.w(TAG, name + ": task " + task.getName() + " already added");
            return;
        }
        tasks.put(task.getName(), task);
    }

    public void setFirstTask(Task task) {
        this.firstTask = task;
    }

    public Task getTask(String taskName) {
        if (firstTask != null && firstTask.getName().equals(taskName)) {
            return firstTask;
        }
        return tasks.get(taskName);
    }

    public void setListener(GraphListener listener) {
        addGraphListener(listener);
    }

    public void addGraphListener(GraphListener listener) {
        if (listener != null && !graphListeners.contains(listener)) {
            graphListeners.add(listener);
        }
    }

    public void addTaskListener(Task.TaskListener listener) {
        if (listener != null && !taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    /**
     * Runs the graph once; later calls do nothing.
     */
    public void execute() {
        synchronized (this) {
            if (executed) {
                return;
            }
            executed = true;
        }
        startTime = SystemClock.uptimeMillis();
        for (GraphListener listener : graphListeners) {
            listener.onTaskGraphStart(this);
        }
        List<Task> order;
        try {
            order = sort();
        } catch (TaskCancelException e) {
            cancel(e);
            return;
        }
        runFrom(order, 0);
    }

    /**
     * The run order: the first task, then a topological order of the others.
     */
    List<Task> sort() {
        Map<String, Integer> waiting = new HashMap<>();
        Map<String, List<Task>> dependents = new HashMap<>();
        for (Task task : tasks.values()) {
            int count = 0;
            for (String dependency : task.getDependencies()) {
                if (tasks.containsKey(dependency)) {
                    count++;
                    List<Task> list = dependents.get(dependency);
                    if (list == null) {
                        list = new ArrayList<>();
                        dependents.put(dependency, list);
                    }
                    list.add(task);
                } else if (firstTask == null || !firstTask.getName().equals(dependency)) {
                    Log.w(TAG, name + ": " + task.getName() + " depends on unknown task " + dependency);
                }
            }
            waiting.put(task.getName(), count);
        }
        final List<String> insertion = new ArrayList<>(tasks.keySet());
        PriorityQueue<Task> ready = new PriorityQueue<>(Math.max(1, tasks.size()), (a, b) -> {
            if (a.getPriority() != b.getPriority()) {
                return b.getPriority() - a.getPriority();
            }
            return insertion.indexOf(a.getName()) - insertion.indexOf(b.getName());
        });
        for (Task task : tasks.values()) {
            if (waiting.get(task.getName()) == 0) {
                ready.add(task);
            }
        }
        List<Task> order = new ArrayList<>();
        if (firstTask != null) {
            order.add(firstTask);
        }
        while (!ready.isEmpty()) {
            Task task = ready.poll();
            order.add(task);
            List<Task> list = dependents.get(task.getName());
            if (list == null) {
                continue;
            }
            for (Task dependent : list) {
                int left = waiting.get(dependent.getName()) - 1;
                waiting.put(dependent.getName(), left);
                if (left == 0) {
                    ready.add(dependent);
                }
            }
        }
        int sorted = order.size() - (firstTask != null ? 1 : 0);
        if (sorted < tasks.size()) {
            for (Task task : tasks.values()) {
                if (waiting.get(task.getName()) > 0) {
                    throw new TaskCancelException("dependency cycle at " + task.getName(), task, false);
                }
            }
        }
        return order;
    }

    private void runFrom(final List<Task> order, int index) {
        for (int i = index; i < order.size(); i++) {
            final Task task = order.get(i);
            final long begin = SystemClock.uptimeMillis();
            for (Task.TaskListener listener : taskListeners) {
                listener.doFirst(task);
            }
            final Task.AsyncRunner runner = task.getAsyncRunner();
            try {
                if (runner != null) {
                    final int next = i + 1;
                    runner.runAsync(new Task.CompletionCallback() {
                        private boolean done;

                        @Override
                        public void onComplete() {
                            synchronized (this) {
                                if (done) {
                                    return;
                                }
                                done = true;
                            }
                            finishTask(task, begin);
                            if (TaskGraphEnv.isMainThread()) {
                                runFrom(order, next);
                            } else {
                                TaskGraphEnv.post(() -> runFrom(order, next));
                            }
                        }
                    });
                    return;
                }
                if (!task.isMainThread()) {
                    final int next = i + 1;
                    TaskExecutors.getInstance().getBackgroundExecutor().execute(() -> {
                        try {
                            task.run();
                        } catch (TaskCancelException e) {
                            TaskGraphEnv.post(() -> cancel(e));
                            return;
                        } catch (Throwable t) {
                            TaskGraphEnv.handleException(t);
                        }
                        finishTask(task, begin);
                        TaskGraphEnv.post(() -> runFrom(order, next));
                    });
                    return;
                }
                task.run();
            } catch (TaskCancelException e) {
                cancel(e);
                return;
            } catch (Throwable t) {
                TaskGraphEnv.handleException(t);
            }
            finishTask(task, begin);
        }
        long cost = SystemClock.uptimeMillis() - startTime;
        for (GraphListener listener : graphListeners) {
            listener.onTaskGraphEnd(this, cost, TimeUnit.MILLISECONDS);
        }
    }

    private void finishTask(Task task, long begin) {
        long cost = SystemClock.uptimeMillis() - begin;
        for (Task.TaskListener listener : taskListeners) {
            listener.doLast(task, cost, TimeUnit.MILLISECONDS);
        }
    }

    private void cancel(TaskCancelException e) {
        Log.e(TAG, name + " cancelled", e);
        for (GraphListener listener : graphListeners) {
            listener.onTaskGraphCancel(this, e);
        }
    }

    public interface GraphListener {
        void onTaskGraphStart(TaskGraph taskGraph);

        void onTaskGraphEnd(TaskGraph taskGraph, long executionStartTime, TimeUnit timeUnit);

        void onTaskGraphCancel(TaskGraph taskGraph, TaskCancelException e);
    }
}

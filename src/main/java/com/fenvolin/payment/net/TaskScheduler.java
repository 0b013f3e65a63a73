/*
 * Tracks in-flight HTTP tasks in one static map keyed by task token and hands new ones to an
 * executor. A submission whose token matches an unfinished task is attached to that task as a sub
 * task and does not run again. Requests whose tag begins with "context_" get a sequence number
 * that rises whenever that tag changes, and the queue comparator uses it to order tasks of equal
 * priority.
 */
package com.fenvolin.payment.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import melrelor.request.Request2;

/**
 * 任务调度器
 *
 */
class TaskScheduler {
    private static Logger LOG = NetUtils.getLogger();
    /**
     * Every access happens under synchronized (pendingTasks), and the same lock guards
     * lastContextTag.
     */
    private final static Map<String, HttpRequestTask> pendingTasks = new HashMap<String, HttpRequestTask>();
    private Executor executor;
    private static ContextTag lastContextTag = null;

    public TaskScheduler(Executor executor) {
        this.executor = executor;
    }

    private static class ContextTag {
        public String tag;
        public int sequence = 0;
    }

    public static void removeTask(HttpRequestTask task) {
        synchronized (pendingTasks) {
            Object oldTask = pendingTasks.remove(task.getRequest().getTaskToken());
            if (pendingTasks.size() == 0) {
                // Emptying the map resets the context sequence, so the next run of context tasks
                // counts from 0 again.
                lastContextTag = null;
            }
            if (oldTask != null) {
                LOG.v("had removed a task，prior：" + task.getRequest().getPriority() + " total task size："
                        + pendingTasks.size());
            }
        }
    }

    public static void cancelByContext(Context context) {
        cancelByTag(NetContext.getContextKey(context));
    }

    public static void cancelByTag(String tag) {
        if (TextUtils.isEmpty(tag))
            return;

        synchronized (pendingTasks) {
            // Matches are collected first and removed after the loop, because removing from the
            // map while iterating its values view would throw ConcurrentModificationException.
            List<HttpRequestTask> canceledTasks = new ArrayList<HttpRequestTask>();
            Collection<HttpRequestTask> tasks = pendingTasks.values();
            for (HttpRequestTask task : tasks) {
                Request2 request = task.getRequest();
                if (tag.equals(request.getTag()) || tag.equals(request.getGroupTag())) {
                    task.cancel();
                    canceledTasks.add(task);
                }
            }
            for (HttpRequestTask task : canceledTasks) {
                pendingTasks.remove(task.getRequest().getTaskToken());
            }
        }
    }

    private static void bindContextTag(HttpRequestTask task) {
        if (task.getRequest() == null)
            return;

        String tag = task.getRequest().getTag();
        if (TextUtils.isEmpty(tag))
            return;

        if (!tag.startsWith("context_")) {
            return;
        }

        synchronized (pendingTasks) {
            // Trace: the first "context_A" task creates a record with sequence 0 and a null tag,
            // and sets no sequence. The next "context_A" differs from that null tag, so it gets 1
            // and A is recorded. Later A tasks keep 1, and then "context_B" gets 2.
            if (lastContextTag == null) {
                lastContextTag = new ContextTag();
                return;
            } else if (!tag.equals(lastContextTag.tag)) {// lastContextTag中的tag只与该任务的tag字符串不相等时
                // 累加sequence（每当有一个新的context tag时，才对sequence进行累加）
                int sequence = lastContextTag.sequence + 1;
                lastContextTag = new ContextTag();
                lastContextTag.sequence = sequence;
                // lastContextTag中的tag记录与该任务相关的tag，而不是上次的tag（保证以后context任务都是下一次的sequence）
                lastContextTag.tag = tag;
            }
            task.getRequest().setSequence(lastContextTag.sequence);
        }
    }

    public void submit(HttpRequestTask task) {
        Request2 request = task.getRequest();
        if (request == null)
            return;

        HttpRequestTask repetitiveTask = null;

        synchronized (pendingTasks) {
            String taskToken = request.getTaskToken();
            repetitiveTask = pendingTasks.get(taskToken);
            // Only the first task for a token enters the map; later tasks are checked against that
            // stored entry.
            if (repetitiveTask == null) {// 第一次提交
                pendingTasks.put(taskToken, task);
            }
        }

        // This check runs outside the lock, so the earlier task may finish in between; if it is
        // already done, the new task runs on its own.
        if (repetitiveTask != null && !repetitiveTask.isDone()) {// 重复提交了任务
            repetitiveTask.addSubTask(task);
            LOG.d("there are repetitive tasks");
        } else {
            bindContextTag(task);
            executor.execute(task);
            LOG.v("had added a task to perform，prior：" + request.getPriority() + " total task size："
                    + pendingTasks.size());
        }
    }
}

/*
 * Delivers keyed events on the main thread to at most one subscriber per key. postEvent wraps the
 * data in a Message with a unique what id, records it under owner and key, and cancels it when
 * that owner is destroyed. handleMessage hands normal events to a subscriber whose event type
 * matches. Sticky ones go to a StickyEventTask on the computation executor, which waits for a
 * subscriber and re-posts the event as non-sticky. clear cancels everything and drops the
 * singleton.
 */
package com.jalnelix.android.lib.media.base.bus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EventBus {
    private static volatile EventBus instance;
    private final Map<String, BusSubscriber> subscribers = new ConcurrentHashMap<>();
    /**
     * Keyed by owner.toString() + "_" + key, so a second post from the same owner under the same
     * key replaces the entry for the first message.
     */
    private final Map<String, Message> pendingMessages = new HashMap<>();
    private final Map<String, StickyEventTask> stickyTasks = new ConcurrentHashMap<>();

    /**
     * Source of what ids: the first post gets 1, the next 2, and so on, so removeMessages(what)
     * targets just one message.
     */
    private final AtomicInteger messageIds = new AtomicInteger();
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Looper recycles msg after delivery, so no pending entry may keep pointing at it.
            pendingMessages.values().remove(msg);
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            String key = bundle.getString("key");
            if (TextUtils.isEmpty(key)) {
                return;
            }

            boolean sticky = bundle.getBoolean("sticky");
            // sticky 事件会在粘性线程等待，如果侦听器此时侦听，把挂起的的 sticky 事件转化为普通事件发送，并移除 sticky 任务。
            if (sticky) {
                // The task keeps its own copy because msg is recycled once handleMessage returns.
                // Even when a subscriber already exists, the event makes this round trip: the task
                // sees the subscriber at once and sends the copy back with sticky set to false.
                StickyEventTask task = new StickyEventTask(key, msg);
                stickyTasks.put(StickyKeys.build(key, msg.what), task);
                VExecutorManager.INSTANCE.computation().execute(task);
                return;
            }

            BusSubscriber subscriber = subscribers.get(key);
            // isInstance is false for null, so an event posted with null data is never delivered,
            // and a type mismatch is dropped without notice.
            if (subscriber != null && subscriber.getEventType().isInstance(msg.obj)) {
                subscriber.onEvent(msg.obj);
            }
        }
    };

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    public <T extends Object> void postEvent(final LifecycleOwner lifecycleOwner, final String key, Class<T> clazz, T data, boolean sticky) {
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // If the message was already delivered, handleMessage has removed its pending
                // entry, so remove returns null and nothing is cancelled.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycleOwner.getLifecycle().removeObserver(this);
                    // Uses this owner to build the pending key.
                    cancelMessage(pendingMessages.remove(lifecycleOwner.toString() + "_" + key));
                }
            }
        });

        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putSerializable("clazz", clazz);
        bundle.putBoolean("sticky", sticky);
        message.setData(bundle);
        message.obj = data;
        message.what = messageIds.addAndGet(1);
        pendingMessages.put(lifecycleOwner.toString() + "_" + key, message);
        handler.sendMessage(message);
    }

    private void cancelMessage(Message message) {
        if (message != null) {
            handler.removeMessages(message.what);
        }
    }

    public void subscribe(BusSubscriber subscriber) {
        subscribers.put(subscriber.getKey(), subscriber);
    }

    /**
     * Removes whatever is registered under the subscriber's key, even if it is a different object.
     */
    public void unsubscribe(BusSubscriber subscriber) {
        if (subscriber == null) {
            return;
        }

        if (subscribers.containsKey(subscriber.getKey())) {
            subscribers.remove(subscriber.getKey());
        }
    }

    /**
     * Queued messages go first so none is delivered while state is cleared. Resetting instance
     * last makes later getInstance calls build a new bus.
     */
    public void clear() {
        removeAllCallbacks();
        clearState();
        resetInstance();
    }

    /**
     * 清空所有队列
     */
    private void removeAllCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 清空所有状态
     */
    private void clearState() {
        subscribers.clear();
        for (String key : pendingMessages.keySet()) {
            Message message = pendingMessages.get(key);
            if (message != null && handler != null) {
                handler.removeMessages(message.what);
            }
        }
        pendingMessages.clear();

        // 挂起状态的 sticky 等待任务直接取消并移除
        for (String key : stickyTasks.keySet()) {
            StickyEventTask task = stickyTasks.get(key);
            if (task != null && task.isActive()) {
                task.deactivate();
            }
        }

        stickyTasks.clear();
    }

    /**
     * 重置实例
     */
    private void resetInstance() {
        instance = null;
    }

    private class StickyEventTask implements Runnable {
        Message message;
        String key;
        volatile boolean active;

        public StickyEventTask(String key, Message message) {
            this.active = true;
            this.key = key;
            this.message = Message.obtain();
            this.message.copyFrom(message);
        }

        public boolean isActive() {
            return active;
        }

        public void deactivate() {
            active = false;
        }

        @Override
        public void run() {
            // 若侦听器不存在，则一直等待
            while (active) {
                if (subscribers.get(key) != null) {
                    // Clearing active first makes this the loop's last pass, so the event is sent
                    // at most once.
                    active = false;
                    // 事件发出前，先移除 sticky 任务
                    stickyTasks.remove(StickyKeys.build(key, message.what));

                    Bundle bundle = message.getData();
                    bundle.putBoolean("sticky", false);
                    message.setData(bundle);
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            }

        }
    }
}

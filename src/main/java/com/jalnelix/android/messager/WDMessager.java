/*
 * Singleton entry point of the messaging layer. Every post overload ends in post(WDMessage), which
 * checks the message has a non-empty route, offers it to a concurrent queue and drains that queue,
 * handing each message in order to MessageDispatcher. Register calls go to a private CallerStore
 * that tracks live caller objects per route, while subscriber methods per route live in
 * SubscriberCenterHelper, filled from the host center or from per-bundle centers gathered by
 * collectBundle. Every public method synchronizes on the one instance, so posting, registering and
 * collecting never interleave.
 */
package com.jalnelix.android.messager;

import android.text.TextUtils;

import com.jalnelix.android.messager.common.MessageValues;
import com.jalnelix.android.messager.common.MessageTarget;
import com.jalnelix.android.messager.common.TargetHelper;
import com.jalnelix.android.messager.core.CallerStore;
import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.SubscriberCenterHelper;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.message2.MessageDispatcher;

/**
 * Messager
 */
public class WDMessager {

    /**
     * 单例
     */
    private static volatile WDMessager sInstance = null;

    /**
     * callerStore
     */
    private final CallerStore mCallerStore = new CallerStore();

    /**
     * 消息队列
     */
    private final Queue<WDMessage> mMessageQueue = new ConcurrentLinkedQueue<>();

    /**
     * 私有构造
     */
    private WDMessager() {

    }

    /**
     * 获取实例
     *
     * @return {@link WDMessager}
     */
    public static WDMessager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (null == sInstance) {
            synchronized (WDMessager.class) {
                if (null == sInstance) {
                    sInstance = new WDMessager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 发送消息
     *
     * @param route 路由
     */
    public synchronized void post(String route) {
        // The value defaults to MessageValues.defaultValue(), then the next overload adds
        // MessageTarget.DEFAULTS.
        post(route, MessageValues.defaultValue());
    }

    /**
     * 发送消息
     *
     * @param route 路由
     * @param value 值
     */
    public synchronized void post(String route, Object value) {
        post(route, value, MessageTarget.DEFAULTS);
    }

    /**
     * 发送消息
     *
     * @param route   路由
     * @param value   值
     * @param targets 目标
     */
    public synchronized void post(String route, Object value, MessageTarget[] targets) {
        // Targets go through TargetHelper before the build; the route is validated only
        // afterwards, in post(WDMessage).
        post(WDMessage.builder()
                .route(route)
                .value(value)
                .targets(TargetHelper.convert(targets))
                .build());
    }

    /**
     * 发送消息
     *
     * @param wdMessage WDMessage
     */
    public synchronized void post(WDMessage wdMessage) {
        // The null check must come first, since the route check below calls getRoute() on the
        // message; TextUtils.isEmpty then rejects both null and zero-length routes.
        if (null == wdMessage) {
            throw new IllegalStateException("WDMessage can not be null!");
        }

        if (TextUtils.isEmpty(wdMessage.getRoute())) {
            throw new IllegalArgumentException("route can not be empty!");
        }

        //添加到消息队列
        mMessageQueue.offer(wdMessage);
        //处理消息
        handle();
    }

    /**
     * @deprecated Use {@link #checkForHost()}  instead
     */
    @Deprecated
    public synchronized void check() {
        checkForHost();
    }

    public synchronized void checkForHost() {
        SubscriberCenterHelper.ensureHostCenterLoaded();
    }

    /**
     * Null or empty collections are ignored; each name goes through collectBundle(String), which
     * also skips null or empty names.
     */
    public synchronized void collectBundle(Set<String> apkNames) {
        if (null == apkNames || apkNames.isEmpty()) {
            return;
        }
        for (String apkName : apkNames) {
            collectBundle(apkName);
        }
    }

    public synchronized void collectBundle(List<String> apkNames) {
        if (null == apkNames || apkNames.isEmpty()) {
            return;
        }
        for (int i = 0; i < apkNames.size(); i++) {
            collectBundle(apkNames.get(i));
        }
    }

    /**
     * 获取所有的Subscribers
     *
     * @param apkName 所选apk名字
     */
    public synchronized void collectBundle(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            return;
        }
        // The center name is the apk name plus a fixed suffix, e.g. "com.x.bundle" becomes
        // "com.x.bundle.MessagerBundleSubscriberCenter"; a null map adds nothing.
        Map<String, List<Subscriber>> subscribers = SubscriberCenterHelper.getBundleSubscriberMap(
                apkName + ".MessagerBundleSubscriberCenter");
        if (null == subscribers) {
            return;
        }
        for (Map.Entry<String, List<Subscriber>> entry : subscribers
                .entrySet()) {
            // Entries with an empty route or null list are skipped, and null subscribers are
            // skipped one by one, so a partly filled center still contributes its valid
            // subscribers.
            if (TextUtils.isEmpty(entry.getKey()) || null == entry.getValue()) {
                continue;
            }
            List<Subscriber> subscriberSets = entry.getValue();
            for (int i = 0; i < subscriberSets.size(); i++) {
                Subscriber subscriber = subscriberSets.get(i);
                if (subscriber == null) {
                    continue;
                }
                SubscriberCenterHelper.addSubscriber(entry.getKey(), subscriber);
            }
        }
    }

    /**
     * 处理消息
     */
    private synchronized void handle() {
        WDMessage wdMessage;
        // Drains until poll returns null, so messages offered while draining are dispatched in the
        // same pass, in FIFO order.
        while (true) {
            wdMessage = mMessageQueue.poll();
            if (null != wdMessage) {
                //分发消息
                MessageDispatcher.getInstance().dispatch(wdMessage);
            } else {
                break;
            }
        }
    }

    public synchronized void register(Object caller) {
        mCallerStore.register(caller);
    }

    public synchronized void register(Object caller, String route) {
        mCallerStore.register(caller, route);
    }

    public synchronized void unregister(Object caller, String route) {
        mCallerStore.unregister(caller, route);
    }

    public synchronized void unregister(Object caller) {
        mCallerStore.unregister(caller);
    }

    public synchronized CopyOnWriteArrayList<CallerStore.CallerRef> findCaller(
            Class<?> callerClass) {
        // Callers are matched by exact class, so an instance registered under its own class is not
        // found by asking for its parent class.
        return mCallerStore.findCallers(callerClass);
    }

    public synchronized void registerIfAbsent(Object caller, String route,
            ThreadMode threadMode, String methodName, Class... parameterTypes) {
        // The caller must be non-null, as getClass() is called on it; the subscriber is added
        // first, then this instance is registered under the same route, where CallerStore ignores
        // a repeat of the same instance and route.
        SubscriberCenterHelper.addSubscriber(route, Subscriber.create(caller.getClass())
                .setMethodSubscriber(methodName, parameterTypes, route, threadMode));
        register(caller, route);
    }
}

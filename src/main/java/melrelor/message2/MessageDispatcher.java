/*
 * Delivers one message to every matching subscriber instance. dispatch looks up the subscribers
 * registered for the message route, skips those without a type or rejected by MessageFilter, and
 * asks WDMessager for the caller references of each subscriber type. For each live caller whose
 * route fits, it builds an Invocation and hands it to SubscriberInvoker. The dispatcher is a
 * lazily built singleton that owns one filter.
 */
package melrelor.message2;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.CallerStore.CallerRef;
import com.jalnelix.android.messager.core.Dispatcher;
import com.jalnelix.android.messager.core.Invocation;
import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.SubscriberCenterHelper;
import com.jalnelix.android.messager.core.WDMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息分发器，收到消息之后查找match消息的订阅者，并且调用消息订阅者的指定方法:
 * 1. 消息<-->订阅者 find match
 * 2. 调用订阅者指定的方法，处理订阅事件
 */
public class MessageDispatcher implements Dispatcher<WDMessage> {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile MessageDispatcher instance = null;
    private MessageFilter messageFilter;

    private MessageDispatcher() {
        messageFilter = new MessageFilter();
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so dispatch calls run one at a time on this singleton, though
     * SubscriberInvoker may still run handlers later on other threads.
     */
    @Override
    public synchronized void dispatch(WDMessage msg) {
        List<Subscriber> subscribers = SubscriberCenterHelper.getSubscribers(msg.getRoute());
        if (subscribers == null || subscribers.isEmpty()) {
            return;
        }
        int subscriberSize = subscribers.size();

        // 遍历消息订阅者
        for (int index = 0; index < subscriberSize; ++index) {
            Subscriber subscriber = subscribers.get(index);
            Class subscriberType = subscriber.type;

            if (null == subscriberType) {
                continue;
            }

            // 检查该消息是否符合该消息订阅者的条件，filter拦截消息：
            // 如果filter拦截了该消息，则消息不投递给该订阅者
            if (messageFilter.isFiltered(msg, subscriber)) {
                continue;
            }

            CopyOnWriteArrayList<CallerRef> targetRefs =
                    WDMessager.getInstance().findCaller(subscriberType);
            // findCaller gave no list, so this subscriber type has nothing to deliver to.
            if (null == targetRefs) {
                continue;
            }
            // 一个订阅者可以在多个target实例中使用
            for (int targetIndex = 0; targetIndex < targetRefs.size(); ++targetIndex) {

                // 获取消息订阅者所在的target实例
                CallerRef targetRef = targetRefs.get(targetIndex);
                if (targetRef == null) {
                    continue;
                }
                Object target = targetRef.target.get();

                // The held target can be gone, in which case get() yields null and the entry is
                // skipped.
                if (null == target) {
                    continue;
                }

                // 检查target的路由是否匹配该消息
                if (CallerRef.defaultRoute.equals(targetRef.route) || targetRef.route.equals(msg.getRoute())) {
                    // Reached only when the caller uses the default route or exactly the message
                    // route; a caller on route a gets nothing from a message on route b.
                    Invocation invocation = Invocation.builder().target(target).message(msg).subscriber(subscriber).build();
                    SubscriberInvoker.getInstance().deliver(invocation);
                }
            }
        }
    }
}

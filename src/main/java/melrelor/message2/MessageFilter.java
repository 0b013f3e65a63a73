/*
 * Decides whether a message must skip a subscriber: true for a null message or subscriber, false
 * when the message names no targets, and otherwise true unless a MessageTarget built from the
 * subscriber type's target name and key appears among the message targets.
 */
package melrelor.message2;

import com.jalnelix.android.messager.common.MessageTarget;
import com.jalnelix.android.messager.common.TargetHelper;
import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.SubscriberFilter;
import com.jalnelix.android.messager.core.WDMessage;

/**
 * 消息过滤器，可以自己定制规则，如果满足filtered的条件，就拦截消息不投递给消息的某些订阅者
 */
public class MessageFilter implements SubscriberFilter {
    @Override
    public boolean isFiltered(WDMessage msg, Subscriber subscriber) {
        if (msg == null || subscriber == null) {
            return true;
        }
        return !msg.getTargets().isEmpty() && !msg.getTargets().contains(new MessageTarget(TargetHelper.getTargetName(subscriber.type), TargetHelper.getTargetKey(subscriber.type)));
    }
}

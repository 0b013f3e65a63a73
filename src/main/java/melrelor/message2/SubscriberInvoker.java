/*
 * Runs one Invocation on its subscriber: the optional method subscriber is called, then the
 * optional field subscriber is assigned the message value, both through reflection. Each part
 * picks its thread from its own ThreadMode, which defaults to MAIN. MAIN runs inline on the main
 * thread or is posted to the main Handler, ASYNC goes to the shared executor, and any other mode
 * runs inline on the thread that called dispatch. Because of posting, a handler may run after
 * dispatch has returned.
 */
package melrelor.message2;

import com.jalnelix.android.messager.common.MessageValues;
import com.jalnelix.android.messager.common.TargetHelper;
import com.jalnelix.android.messager.core.Deliverer;
import com.jalnelix.android.messager.core.Invocation;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import melrelor.thread.MessagerThreads;

public class SubscriberInvoker implements Deliverer {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile SubscriberInvoker instance;

    public static SubscriberInvoker getInstance() {
        if (instance == null) {
            synchronized (SubscriberInvoker.class) {
                if (instance == null) {
                    instance = new SubscriberInvoker();
                }
            }
        }
        return instance;
    }

    private SubscriberInvoker(){}

    @Override
    public void deliver(Invocation invocation) {
        if (invocation == null) {
            return;
        }
        dispatchToSubscriber(invocation.target, invocation.message, invocation.subscriber);
    }

    private void dispatchToSubscriber(Object target, WDMessage msg, Subscriber subscriber) {
        if (subscriber == null) {
            return;
        }
        Subscriber.MethodSubscriber methodSubscriber = subscriber.methodSubscriber;
        Subscriber.FieldSubscriber fieldSubscriber = subscriber.fieldSubscriber;

        // The method is scheduled before the field; either is skipped when absent, and one
        // subscriber may carry both.
        scheduleMethod(target, msg, methodSubscriber);
        scheduleField(target, msg, fieldSubscriber);
    }

    private void scheduleMethod(final Object target, final WDMessage msg,
                                final Subscriber.MethodSubscriber methodSubscriber) {

        if (methodSubscriber == null) {
            return;
        }
        if (methodSubscriber.method == null) {
            return;
        }

        final Method method = methodSubscriber.method;
        ThreadMode threadMode = methodSubscriber.threadMode == null ? ThreadMode.MAIN : methodSubscriber.threadMode;
        switch (threadMode) {
            case MAIN:
                // On the main thread the call runs at once and finishes before dispatch moves on;
                // elsewhere it is queued and runs later.
                if (TargetHelper.isMainThread()) {
                    invokeMethod(target, method, msg);
                } else {
                    MessagerThreads.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            invokeMethod(target, method, msg);
                        }
                    });
                }
                break;
            case ASYNC:
                // ASYNC calls share the fixed-size pool from MessagerThreads, so one handler can
                // run concurrently with itself and call order is not kept.
                MessagerThreads.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        invokeMethod(target, method, msg);
                    }
                });
                break;
            default:
                // Any other mode runs synchronously on whatever thread called dispatch.
                invokeMethod(target, method, msg);
        }
    }

    private void invokeMethod(Object target, Method method, WDMessage msg) {
        // Opened for reflection so non-public handler methods can be called; the flag stays set on
        // this Method object.
        if (!method.isAccessible()) {
            method.setAccessible(true);
        }

        // An instance method needs a target; a static one is invoked with a null receiver.
        if (target == null && (method.getModifiers() & Modifier.STATIC) == 0) {
            return;
        }
        Class[] methodParameterType = method.getParameterTypes();
        int parameterCount = methodParameterType.length;
        // Three handler shapes are accepted: no parameters, one WDMessage, or one MessageEvent
        // wrapping the message. Matching uses exact class identity, so a parameter declared as a
        // supertype or subtype falls through to the exception.
        if (parameterCount == 0) {
            try {
                method.invoke(target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Failures, including exceptions thrown by the handler itself and wrapped in
                // InvocationTargetException, are only printed, so delivery to other targets goes
                // on.
                e.printStackTrace();
            }
        } else if (parameterCount == 1 && methodParameterType[0] == WDMessage.class) {
            try {
                method.invoke(target, msg);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (parameterCount == 1 && methodParameterType[0] == MessageEvent.class) {
            try {
                method.invoke(target, new MessageEvent(msg));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // Any other signature throws. On an inline path this propagates out of dispatch and
            // stops delivery to the remaining targets; on a posted or ASYNC path it is thrown on
            // that thread instead.
            throw new IllegalStateException((target == null ? "" : target.getClass().getName())
                    + " @WDSubscribe method: " + method.getName() + " parameters is illegal!");
        }
    }

    private void scheduleField(final Object target, final WDMessage msg,
                                final Subscriber.FieldSubscriber fieldSubscriber) {
        // Field subscribers follow the same thread rules as methods.
        if (fieldSubscriber == null || fieldSubscriber.field == null) {
            return;
        }
        final Field field = fieldSubscriber.field;

        ThreadMode threadMode = fieldSubscriber.threadMode == null ? ThreadMode.MAIN : fieldSubscriber.threadMode;

        switch (threadMode) {
            case MAIN:
                if (TargetHelper.isMainThread()) {
                    setFieldValue(target, field, msg);
                } else {
                    MessagerThreads.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setFieldValue(target, field, msg);
                        }
                    });
                }
                break;
            case ASYNC:
                MessagerThreads.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        setFieldValue(target, field, msg);
                    }
                });
                break;
            default:
                setFieldValue(target, field, msg);
        }
    }

    private void setFieldValue(Object target, Field field, WDMessage msg) {
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }

        // Same receiver rule as for methods: only a static field may be set without a target.
        if (target == null && (field.getModifiers() & Modifier.STATIC) == 0) {
            return;
        }

        Class kclass = field.getType();

        // A MessageValues payload is never written into a field.
        if (MessageValues.class.isInstance(msg.getValue())) {
            return;
        }

        // 如果消息为空，并且订阅字段为基本类型，则忽略
        if ((null == msg.getValue()) && TargetHelper.isPrimitiveType(kclass)) {
            return;
        }
        try {
            // Field.set rejects a value whose type does not fit the field with
            // IllegalArgumentException, which is not caught here.
            field.set(target, msg.getValue());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}

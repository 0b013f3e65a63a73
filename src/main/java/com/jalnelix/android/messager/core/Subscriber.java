/*
 * Describes how instances of a class receive messages: through one method, one field, or both,
 * each with a route and thread mode. The lookup climbs from the given class through its
 * superclasses until it reaches a class that TargetNames calls a framework class. It makes the
 * found member accessible so it can be invoked or written later. Equality combines the class with
 * the names of the method and field, so instances can serve as keys and be matched in lists.
 */
package com.jalnelix.android.messager.core;

import com.jalnelix.android.messager.common.TargetNames;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Subscriber implements Serializable {

    private Subscriber(Class<?> type) {
        this.type = type;
    }

    public MethodSubscriber methodSubscriber;
    public FieldSubscriber fieldSubscriber;
    public Class<?> type;

    public static Subscriber create(Class<?> obj) {
        return new Subscriber(obj);
    }

    /**
     * The do-while always searches the starting class first. Each later pass moves to the
     * superclass, and that superclass is searched only if it is not a framework class. If no class
     * in that chain declares the method with these exact parameter types, the existing
     * methodSubscriber is left as it was.
     */
    public Subscriber setMethodSubscriber(String methodName, Class<?>[] paramsType, String route, ThreadMode threadMode) {
        Method method;
        Class<?> type = this.type;
        do {
            try {
                method = type.getDeclaredMethod(methodName, paramsType);
                // Private or protected subscriber methods must be reflectively callable from
                // outside the class.
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                MethodSubscriber methodSubscriber = new MethodSubscriber();
                methodSubscriber.method = method;
                methodSubscriber.route = route;
                methodSubscriber.threadMode = threadMode;
                // A successful lookup replaces any earlier method subscriber, and the method
                // returns at once, so a match in a subclass hides one with the same signature in a
                // superclass.
                this.methodSubscriber = methodSubscriber;
                return this;
            } catch (NoSuchMethodException ignored) {
            }
            type = type.getSuperclass();
        } while (!TargetNames.isFrameworkClass(type.getName()));
        return this;
    }

    /**
     * Uses the same superclass climb as the method lookup, keyed only by field name. When nothing
     * is found, fieldSubscriber keeps its previous value.
     */
    public Subscriber setFieldSubscriber(String fieldName, String route, ThreadMode threadMode) {
        Field field;
        Class<?> type = this.type;
        do {
            try {
                field = type.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                FieldSubscriber fieldSubscriber = new FieldSubscriber();
                fieldSubscriber.field = field;
                fieldSubscriber.route = route;
                fieldSubscriber.threadMode = threadMode;
                this.fieldSubscriber = fieldSubscriber;
                return this;
            } catch (NoSuchFieldException ignored) {
            }
            type = type.getSuperclass();
        } while (!TargetNames.isFrameworkClass(type.getName()));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Subscriber that = (Subscriber) o;
        if (!type.equals(that.type)) {
            return false;
        }
        // Both the method subscriber and the field subscriber are compared.
        if (methodSubscriber != null ? !methodSubscriber.equals(that.methodSubscriber) : that.methodSubscriber != null) {
            return false;
        }
        return fieldSubscriber != null ? fieldSubscriber.equals(that.fieldSubscriber) : that.fieldSubscriber == null;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + (methodSubscriber != null ? methodSubscriber.hashCode() : 0);
        result = 31 * result + (fieldSubscriber != null ? fieldSubscriber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Subscriber{" +
                "fieldSubscriber=" + fieldSubscriber +
                ", type=" + type +
                ", methodSubscriber=" + methodSubscriber +
                '}';
    }

    /**
     * Equality and hashing use only the method name. Overloads with the same name, or entries that
     * differ in route or thread mode, therefore compare equal.
     */
    public static final class MethodSubscriber extends SubscriberInfo {
        public Method method;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MethodSubscriber that = (MethodSubscriber) o;
            return method != null ? method.getName().equals(that.method.getName()) : that.method == null;
        }

        @Override
        public int hashCode() {
            return method != null ? method.getName().hashCode() : 0;
        }

        @Override
        public String toString() {
            return "MethodSubscriber{" +
                    "method=" + method +
                    "route='" + route +
                    ", threadMode=" + threadMode +
                    '}';
        }
    }

    /**
     * Equality and hashing use only the field name, so route and thread mode are ignored.
     */
    public static final class FieldSubscriber extends SubscriberInfo {

        public Field field;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            FieldSubscriber that = (FieldSubscriber) o;
            return field != null ? field.getName().equals(that.field.getName()) : that.field == null;
        }

        @Override
        public int hashCode() {
            return field != null ? field.getName().hashCode() : 0;
        }

        @Override
        public String toString() {
            return "FieldSubscriber{" +
                    "field=" + field +
                    "route='" + route +
                    ", threadMode=" + threadMode +
                    '}';
        }
    }
}

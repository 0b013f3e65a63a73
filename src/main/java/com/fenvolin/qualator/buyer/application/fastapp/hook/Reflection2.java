package com.fenvolin.qualator.buyer.application.fastapp.hook;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Small reflection helper for the hook: fields and methods looked up by name on a class found by
 * name. A failed lookup or access is logged and reads as null (or does nothing).
 */
final class Reflection2 {
    private static final String TAG = "FastApp_Debug";

    private final Class<?> type;

    private Reflection2(Class<?> type) {
        this.type = type;
    }

    static Reflection2 on(String className) {
        try {
            return new Reflection2(Class.forName(className));
        } catch (Throwable e) {
            Log.e(TAG, "class not found: " + className, e);
            return new Reflection2(null);
        }
    }

    FieldRef field(String name) {
        Field field = null;
        for (Class<?> c = type; c != null && field == null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
                field.setAccessible(true);
            } catch (Throwable ignored) {
                field = null;
            }
        }
        return new FieldRef(field, name);
    }

    MethodRef method(String name, Class<?>[] parameterTypes) {
        Method method = null;
        for (Class<?> c = type; c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
            } catch (Throwable ignored) {
                method = null;
            }
        }
        return new MethodRef(method, name);
    }

    static final class FieldRef {
        private final Field field;
        private final String name;

        FieldRef(Field field, String name) {
            this.field = field;
            this.name = name;
        }

        Object get(Object target) {
            if (field == null) {
                return null;
            }
            try {
                return field.get(target);
            } catch (Throwable e) {
                Log.e(TAG, "read field failed: " + name, e);
                return null;
            }
        }

        void set(Object target, Object value) {
            if (field == null) {
                return;
            }
            try {
                field.set(target, value);
            } catch (Throwable e) {
                Log.e(TAG, "write field failed: " + name, e);
            }
        }
    }

    static final class MethodRef {
        private final Method method;
        private final String name;

        MethodRef(Method method, String name) {
            this.method = method;
            this.name = name;
        }

        Object invoke(Object target, Object[] args) {
            if (method == null) {
                return null;
            }
            try {
                return method.invoke(target, args);
            } catch (Throwable e) {
                Log.e(TAG, "invoke failed: " + name, e);
                return null;
            }
        }
    }
}

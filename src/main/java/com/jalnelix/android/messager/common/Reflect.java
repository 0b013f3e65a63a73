package com.jalnelix.android.messager.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on a class found by name, reaching private members too; failures are thrown as
 * {@link IllegalStateException}.
 */
public final class Reflect {
    private final Class<?> type;

    private Reflect(Class<?> type) {
        this.type = type;
    }

    public static Reflect onClass(String className) {
        try {
            return new Reflect(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("class not found: " + className, e);
        }
    }

    public MethodRef method(String name, Class<?>... parameterTypes) {
        try {
            Method method = type.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return new MethodRef(method);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("no method " + name + " in " + type.getName(), e);
        }
    }

    public FieldRef field(String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return new FieldRef(field);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("no field " + name + " in " + type.getName(), e);
        }
    }

    /** A method to call; the target is null for a static one. */
    public static final class MethodRef {
        private final Method method;

        MethodRef(Method method) {
            this.method = method;
        }

        public Object invoke(Object target, Object... args) {
            try {
                return method.invoke(target, args);
            } catch (Exception e) {
                throw new IllegalStateException("call of " + method.getName() + " failed", e);
            }
        }
    }

    /** A field to read; the target is null for a static one. */
    public static final class FieldRef {
        private final Field field;

        FieldRef(Field field) {
            this.field = field;
        }

        public Object get(Object target) {
            try {
                return field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("read of " + field.getName() + " failed", e);
            }
        }
    }
}

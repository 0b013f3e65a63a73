package melrelor.reflect;

import java.lang.reflect.Field;

/**
 * Field lookups on framework classes by name; failures give null instead of throwing.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * The field declared by the named class or one of its superclasses, made accessible when asked.
     */
    public static Field findField(String className, String fieldName, boolean accessible) {
        try {
            Class<?> cls = Class.forName(className);
            while (cls != null) {
                try {
                    Field field = cls.getDeclaredField(fieldName);
                    if (accessible) {
                        field.setAccessible(true);
                    }
                    return field;
                } catch (NoSuchFieldException e) {
                    cls = cls.getSuperclass();
                }
            }
        } catch (Throwable ignored) {
            // class missing or not reachable on this system
        }
        return null;
    }

    public static Object getFieldValue(Field field, Object target) {
        return getFieldValue(field, target, false);
    }

    public static Object getFieldValue(Field field, Object target, boolean accessible) {
        if (field == null) {
            return null;
        }
        try {
            if (accessible) {
                field.setAccessible(true);
            }
            return field.get(target);
        } catch (Throwable e) {
            return null;
        }
    }
}

package framework.ir;

import android.app.Instrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Puts an Instrumentation in place of the one the ActivityThread uses. The new one takes over the
 * state of the old one (thread, contexts, component), so starting activities keeps working.
 */
public final class InstrumentationInstaller {

    private InstrumentationInstaller() {
    }

    /**
     * The Instrumentation the ActivityThread currently uses.
     */
    public static Instrumentation current() throws Exception {
        Object activityThread = currentActivityThread();
        Field field = Class.forName("android.app.ActivityThread").getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        return (Instrumentation) field.get(activityThread);
    }

    /**
     * Replaces the ActivityThread's Instrumentation with the given one. Throws when the framework
     * can't be reached; callers log that and go on without the hook.
     */
    public static void install(Instrumentation instrumentation) throws Exception {
        if (instrumentation == null) {
            throw new IllegalArgumentException("instrumentation is null");
        }
        Object activityThread = currentActivityThread();
        Field field = Class.forName("android.app.ActivityThread").getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        Instrumentation old = (Instrumentation) field.get(activityThread);
        if (old == instrumentation) {
            return;
        }
        if (old != null) {
            copyState(old, instrumentation);
        }
        field.set(activityThread, instrumentation);
    }

    private static Object currentActivityThread() throws Exception {
        Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread");
        method.setAccessible(true);
        Object thread = method.invoke(null);
        if (thread == null) {
            throw new IllegalStateException("no ActivityThread");
        }
        return thread;
    }

    private static void copyState(Instrumentation from, Instrumentation to) {
        for (Field field : Instrumentation.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(to, field.get(from));
            } catch (Throwable ignored) {
                // a field this system hides is left at its default
            }
        }
    }
}

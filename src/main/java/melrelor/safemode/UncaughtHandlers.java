/*
 * Checks whether an uncaught-exception handler is the platform's default one. It builds a
 * throwaway instance of the runtime's internal handler class by reflection and compares classes.
 */
package melrelor.safemode;

import android.os.Build;

import java.lang.reflect.Constructor;

public class UncaughtHandlers {
    private UncaughtHandlers() {
        throw new RuntimeException("Stub!");
    }

    private static Thread.UncaughtExceptionHandler createSystemUncaughtHandler() {
        try {
            Class systemUncaughtExceptionHandlerClass;
            // From Android O (API 26) the default handler class is
            // RuntimeInit$KillApplicationHandler, and before that RuntimeInit$UncaughtHandler; a
            // missing class or failed construction returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemUncaughtExceptionHandlerClass = Class.forName("com.android.internal.os.RuntimeInit$KillApplicationHandler");
            } else {
                systemUncaughtExceptionHandlerClass = Class.forName("com.android.internal.os.RuntimeInit$UncaughtHandler");
            }

            return (Thread.UncaughtExceptionHandler)newInstanceOf(systemUncaughtExceptionHandlerClass);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object newInstanceOf(Class cls) throws Exception {
        // Uses the first declared constructor and builds each of its parameters the same way,
        // recursively, so a constructor taking one object type first instantiates that type
        // through its own first constructor.
        Constructor constructor = cls.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Class[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = newInstanceOf(types[i]);
        }
        return constructor.newInstance(args);
    }

    public static boolean isSystemUncaughtHandler(Thread.UncaughtExceptionHandler handler) {
        if (handler == null) {
            return false;
        } else {
            // A fresh instance is made on every call, and null from creation gives false;
            // isInstance also matches subclasses of the default handler class.
            Thread.UncaughtExceptionHandler systemUncaughtExceptionHandler = createSystemUncaughtHandler();
            return systemUncaughtExceptionHandler != null && systemUncaughtExceptionHandler.getClass().isInstance(handler);
        }
    }
}

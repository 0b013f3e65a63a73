/*
 * Decides whether an uncaught-exception handler is the runtime's built-in default. It loads the
 * platform's internal default handler class by reflection, choosing the class by SDK level, and
 * builds a throwaway instance. The given handler is then tested against that instance's class. Any
 * failure in the lookup yields null and a false answer.
 */
package framework.safemode;

import android.os.Build;

import java.lang.reflect.Constructor;

public class ExceptionHandlerUtils {

  private ExceptionHandlerUtils() {
    throw new RuntimeException("Stub!");
  }

  private static Thread.UncaughtExceptionHandler createDefaultHandler() {

    try {
      Class defaultHandlerClass = null;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        defaultHandlerClass = Class.forName("com.android.internal.os.RuntimeInit$KillApplicationHandler");
      } else {
        defaultHandlerClass = Class.forName("com.android.internal.os.RuntimeInit$UncaughtHandler");
      }

      return (Thread.UncaughtExceptionHandler) newInstanceOf(defaultHandlerClass);
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  private static Object newInstanceOf(Class cls) throws Exception {
    // Uses the first declared constructor and fills each parameter by recursively building an
    // instance of its type in the same way.
    Constructor constructor = cls.getDeclaredConstructors()[0];
    constructor.setAccessible(true);
    Class[] types = constructor.getParameterTypes();
    Object[] args = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      args[i] = newInstanceOf(types[i]);
    }
    return constructor.newInstance(args);
  }

  public static boolean isDefaultHandler(Thread.UncaughtExceptionHandler handler) {
    if (handler == null) {
      return false;
    }

    // A fresh instance is built on every call.
    Thread.UncaughtExceptionHandler defaultHandler = createDefaultHandler();
    if (defaultHandler != null && defaultHandler.getClass().isInstance(handler)) {
      return true;
    } else {
      return false;
    }
  }
}

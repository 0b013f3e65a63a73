package com.fenvolin.qualator.buyer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The application's launch hook (FastAppHook) puts its own Instrumentation in the ActivityThread while the application
 * starts; Robolectric ends each test with the one it registered, so tests put that one back when they end.
 */
public final class LaunchHookReset {

    private LaunchHookReset() {
    }

    public static void restore() throws ReflectiveOperationException {
        Field field = Class.forName("android.app.ActivityThread").getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        field.set(RuntimeEnvironment.getActivityThread(), InstrumentationRegistry.getInstrumentation());
    }
}

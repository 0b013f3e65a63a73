package melrelor.hook;

import android.app.Instrumentation;

import framework.ir.InstrumentationInstaller;

/**
 * Installs a launch Instrumentation in the ActivityThread.
 */
public final class InstrumentationHook {

    private InstrumentationHook() {
    }

    public static void install(Instrumentation instrumentation) throws Exception {
        InstrumentationInstaller.install(instrumentation);
    }
}

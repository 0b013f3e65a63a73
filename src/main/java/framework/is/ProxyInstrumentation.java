package framework.is;

import android.app.Instrumentation;

import com.jalnelix.optimize.launch.WDInitializeOptimizer;
import com.jalnelix.optimize.launch.WDLaunchActivity;

import framework.ir.InstrumentationHook;

/**
 * Makes pages asked for before initialisation finished as the launch page, which runs the
 * remaining SDK groups and then opens the page asked for.
 */
public class ProxyInstrumentation extends InstrumentationHook {

    protected ProxyInstrumentation() {
        super(WDLaunchActivity.class);
    }

    public static Instrumentation create(WDInitializeOptimizer optimizer) {
        return new ProxyInstrumentation();
    }
}

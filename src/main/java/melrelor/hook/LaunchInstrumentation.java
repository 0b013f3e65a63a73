package melrelor.hook;

import android.app.Instrumentation;

import com.jalnelix.optimize.launch.InitOptimizer;
import com.jalnelix.optimize.launch.WDLaunchActivity;

import framework.ir.InstrumentationHook;

/**
 * Makes pages asked for before initialisation finished as the launch page, which waits for it and
 * then opens the page asked for.
 */
public class LaunchInstrumentation extends InstrumentationHook {

    protected LaunchInstrumentation() {
        super(WDLaunchActivity.class);
    }

    public static Instrumentation create(InitOptimizer optimizer) {
        return new LaunchInstrumentation();
    }
}

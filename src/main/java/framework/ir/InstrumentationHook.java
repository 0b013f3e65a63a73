package framework.ir;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.jalnelix.optimize.launch.WDInitActivity;
import com.jalnelix.optimize.launch.WDInitConfig;
import com.jalnelix.optimize.launch.WDInitDispatcher;
import com.jalnelix.optimize.launch.WDLaunchActivity;

/**
 * Until the SDK initialisation has finished, an activity the system asks for is made as the
 * waiting page instead; its intent still names the page asked for, which the waiting page starts
 * once initialisation reports finished.
 */
public class InstrumentationHook extends Instrumentation {

    private final String waitingActivity;

    protected InstrumentationHook(Class<? extends Activity> waitingActivity) {
        this.waitingActivity = waitingActivity.getName();
    }

    public static Instrumentation create(WDInitConfig config) {
        return new InstrumentationHook(WDInitActivity.class);
    }

    /**
     * Whether pages may be created as asked.
     */
    protected boolean isReady() {
        return WDInitDispatcher.getInstance().isInitFinished();
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (!isReady() && !waitingActivity.equals(className)
                && !WDInitActivity.class.getName().equals(className)
                && !WDLaunchActivity.class.getName().equals(className)) {
            return super.newActivity(cl, waitingActivity, intent);
        }
        return super.newActivity(cl, className, intent);
    }
}

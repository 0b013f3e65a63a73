/*
 * Startup task named "WDSafeMode" that configures WDSafeMode with debug on, MainTabsActivity as
 * the main page, and a first- and second-level repair action, then registers it with the
 * application. It declares no dependencies, while WDNavMain lists it as one.
 */
package framework.startup;

import android.app.Application;

import com.jalnelix.android.lib.safemode.WDSafeMode;
import com.jalnelix.android.lib.startup.annotation.StartUpTask;
import com.jalnelix.android.lib.startup.common.task.BaseTask;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import java.util.ArrayList;
import java.util.List;

@StartUpTask(taskName = "WDSafeMode")
public class SafeModeStartupTask extends BaseTask {

     Application application;


    public SafeModeStartupTask(String name,Application application) {
        super(name);
        this.application = application;
    }

    public SafeModeStartupTask(String name) {
        super(name);
    }

    @Override
    public List<String> getDependencyNames() {

        // An empty list means no other task must finish before this one.
        return new ArrayList<>();
    }

    @Override
    public void onReady() {

        // Repair actions are passed as class and method name strings, so the compiler does not
        // check that they exist.
        WDSafeMode.getInstance()
                .debug(true)
                .mainPageClass(MainTabsActivity.class)
                .registerFirstLevelRepairAction("com.qualator.framework.bundle.BundleResetHelper","resetAllDynamicBundles")
                .registerSecondLevelRepairAction("com.qualator.framework.bundle.BundleResetHelper","resetAllBundles")
                .register(application);
    }
}

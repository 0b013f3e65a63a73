/*
 * Startup task named "WDNavMain" that registers NavToMain with MainTabsActivity as the main
 * activity and a listener that logs the source context of each navigation. It lists five tasks
 * that must run first. The application field must be set through the two-argument constructor
 * before onReady passes it to register.
 */
package framework.startup;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnelix.android.lib.startup.annotation.StartUpTask;
import com.jalnelix.android.lib.startup.common.task.BaseTask;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.vidan.android.navtomain.NavToMain;

import java.util.ArrayList;
import java.util.List;

@StartUpTask(taskName = "WDNavMain")
public class NavMainStartupTask extends BaseTask {

     /**
      * Stays null when the one-argument constructor is used.
      */
     Application application;

    public NavMainStartupTask(String name, Application application) {
        super(name);
        this.application = application;
    }
    public NavMainStartupTask(String name) {
        super(name);
    }

    @Override
    public List<String> getDependencyNames() {
        // Entries must match other tasks' taskName values; for example "WDSafeMode" is the name
        // declared on SafeModeStartupTask.
        List<String> result = new ArrayList<>();
        result.add("WdbCrash");
        result.add("bugly");
        result.add("Tinker");
        result.add("WDSafeMode");
        result.add("thor");
        return result;
    }

    @Override
    public void onReady() {


        NavToMain.getInstance().mainActivityClass(MainTabsActivity.class).register(application,new NavToMain.OnNavigateListener() {
            @Override
            public void onNavigate(Context context, Intent intent) {
                // Logged at error level under the task's name, once per navigation to the main
                // activity.
                Log.e("WDNavMain", "route to mainactivity from " + context.toString());
            }


        });
    }




}

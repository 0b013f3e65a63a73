package probe;

import android.app.Activity;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @After public void restoreInstrumentation() throws ReflectiveOperationException { LaunchHookReset.restore(); }

    @Test public void probe() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        for (int k = 0; k < 5; k++) JobRun.idle();
        System.out.println("PROBE wdupdate ctx=" + com.jalnelix.wdupdate.lib.WdUpdate.getInstance().getContext());
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().startsWith("taskgraph") || e.getKey().getName().contains("main")) {
                System.out.println("PROBE thread " + e.getKey().getName());
                for (StackTraceElement el : e.getValue()) System.out.println("PROBE    " + el);
            }
        }
        String[] pages = System.getProperty("pages", "").split(",");
        for (String p : pages) {
            try {
                Activity a = JobRun.open(tabs, p);
                System.out.println("PROBE " + p + " -> " + a.getClass().getName() + " finishing=" + a.isFinishing());
            } catch (Throwable t) {
                System.out.println("PROBE " + p + " FAILED " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}

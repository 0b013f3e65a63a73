package com.jalnelix.android.wdb.search;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search from the main tabs: a keyword typed on the search page leads to the goods the gateway finds for it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void keywordShowsTheGoodsFound() throws Exception {
        Activity search = JobRun.open(start(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("柑橘");
        search.findViewById(R.id.search).performClick();

        Activity results = JobRun.build(nextStarted());
        JobRun.waitForText(results, "褚橙");
        System.out.println("DBG " + results.getClass() + " " + results.getIntent() + " finishing=" + results.isFinishing());
        dump(results.getWindow().getDecorView(), "");
        assertNotNull(JobRun.waitForText(results, "褚橙"));
        assertNotNull(JobRun.waitForText(results, "丑橘"));
    }

    /** A later start as the user makes it: the privacy terms agreed (the app's services start), then the main tabs. */
    public static MainTabsActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobRun.gateway();
        Activity init = Robolectric.buildActivity(WDInitActivity.class, new Intent(app, WDInitActivity.class)).setup().get();
        JobRun.idle();
        init.findViewById(app.getResources().getIdentifier("privacy_button", "id", app.getPackageName())).performClick();
        return JobRun.tabs();
    }

    /** The next activity the app started, resolved by the manifest when the intent names none. */
    public static Intent nextStarted() {
        JobRun.idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null && intent.getComponent() == null) {
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        return intent;
    }
    static void dump(android.view.View v, String ind) {
        System.out.println("DBG " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}

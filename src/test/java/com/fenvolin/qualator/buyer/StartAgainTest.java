package com.fenvolin.qualator.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TabHost;

import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A later start: the app is no new install any more, so after the privacy terms and the splash the program opens its
 * main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAgainTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void laterStartLeadsThroughTheSplashToTheMainTabs() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The first start stored that the app is no longer a new install.
        FileUtil.saveBoolean(app, "new_install", false);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(WDInitActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity init = Robolectric.buildActivity(WDInitActivity.class,
                launch.setComponent(new ComponentName(app, WDInitActivity.class))).setup().get();
        View agree = StartTest.waitForView(init, "privacy_button");
        assertNotNull("the privacy terms did not show", agree);
        agree.performClick();

        Intent toSplash = StartTest.nextStarted(app);
        assertNotNull("the launcher started nothing", toSplash);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, toSplash).setup();

        Intent toTabs = StartTest.nextStarted(app);
        assertNotNull("the splash opened nothing", toTabs);
        assertEquals(MainTabsActivity.class.getName(), toTabs.getComponent().getClassName());

        MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class, toTabs).setup().get();
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        assertTrue("the main tabs show no tab", host.getTabWidget().getTabCount() > 1);
        assertNotNull("the first tab shows no page", tabs.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()));
    }
}

package com.fenvolin.qualator.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.fenvolin.qualator.buyer.activity.ForceLoginBridgeActivity;
import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;
import com.fenvolin.qualator.buyer.application.WDBuyerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the manifest's application runs its init chain, the launcher shows the privacy terms until the user
 * agrees, then hands on to the splash, which leads a new install on to the login bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void launcherAsksForThePrivacyTermsThenLeadsThroughTheSplash() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WDBuyerApplication);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(WDInitActivity.class.getName(), launchers.get(0).activityInfo.name);

        Activity init = Robolectric.buildActivity(WDInitActivity.class,
                launch.setComponent(new ComponentName(app, WDInitActivity.class))).setup().get();
        View agree = waitForView(init, "privacy_button");
        assertNotNull("the privacy terms did not show", agree);
        agree.performClick();

        Intent toSplash = nextStarted(app);
        assertNotNull("the launcher started nothing", toSplash);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, toSplash).setup();

        List<String> opened = new ArrayList<>();
        for (Intent next = nextStarted(app); next != null; next = nextStarted(app)) {
            opened.add(next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        }
        // A first start is a new install: the splash hands on to the login bridge of the new-user flow.
        assertTrue("the splash opened nothing", !opened.isEmpty());
        assertEquals(ForceLoginBridgeActivity.class.getName(), opened.get(0));
    }

    /** The next activity the app starts, resolved to its class; waits a little for the app's background work. */
    public static Intent nextStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                if (intent.getComponent() == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                    if (info != null) {
                        intent.setClassName(app, info.activityInfo.name);
                    }
                }
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    public static View waitForView(Activity activity, String idName) throws InterruptedException {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View view = activity.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
            Thread.sleep(100);
        }
        return null;
    }
}

package com.jalnelix.android.wdb.lab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.WDInitActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lab: the lab's icon link opens the icon page, and the chosen icon becomes the launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class LabIconJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void chosenIconReplacesTheLauncherEntry() throws Exception {
        Activity lab = JobRun.open(JobRun.tabs(), "lab_icon");
        PackageManager pm = lab.getPackageManager();
        // Applying with nothing chosen only asks for a choice.
        lab.findViewById(R.id.wdb_lab_reset).performClick();
        assertEquals("请选择要替换的ICON", ShadowToast.getTextOfLatestToast());

        JobRun.idle();
        ((android.view.View) lab.findViewById(R.id.wdb_lab_txt).getParent()).performClick();
        lab.findViewById(R.id.wdb_lab_reset).performClick();
        ComponentName chosen = new ComponentName(lab, lab.getPackageName() + ".SplashAliasActivity_1");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(chosen));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(lab, WDInitActivity.class)));
    }
}

package com.jalnelix.android.wdb.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.share.bean.ShareDO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenvolin.qualator.buyer.StartTest;

/**
 * The AR page: its link loads the AR activity from the server, and its share button opens the share panel with what
 * the activity's share shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ArActivityTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void arLinkLoadsTheActivityAndSharesIt() throws Exception {
        // The user has let the app use the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity ar = JobRun.open(JobRun.tabs(), "ar?activityId=7001");
        assertTrue(ar instanceof VdARMainActivity);

        JobRun.idle();
        ar.findViewById(R.id.share_vicon).performClick();
        Intent panel = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertNotNull("sharing opened nothing", panel);
        ShareDO share = (ShareDO) panel.getSerializableExtra("share");
        assertEquals("春日寻花 AR", share.userInfo.wdFriendTitle);
    }
}

package com.jalnelix.android.dance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.navigation.Navigation;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.dance.ui.activity.DanceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DanceJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /**
     * The dance camera opens on its navigation graph: without the camera permission its permission page shows, with
     * the settings button, and asks for the camera. (The camera page past it needs a real EGL display: under Robolectric
     * its render thread finds no EGL config and the page waits for a context that never comes.)
     */
    @Test
    public void danceCameraAsksForTheCamera() throws Exception {
        JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        Activity dance = JobRun.build(new Intent(app, DanceActivity.class));

        assertEquals(R.id.wd_dance_permissions,
                Navigation.findNavController(dance, R.id.fragment_container).getCurrentDestination().getId());
        assertTrue("the permission page shows", dance.findViewById(R.id.permission_button).isShown());
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(dance).getLastRequestedPermission().requestedPermissions);
    }
}

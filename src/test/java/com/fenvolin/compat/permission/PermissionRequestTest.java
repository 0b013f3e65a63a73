package com.fenvolin.compat.permission;

import com.fenvolin.qualator.buyer.LaunchHookReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * Asking for a permission and going on: a page that is not a permission page asks through the proxy page, which shows
 * the tip, asks the system and hands the answer back; a permission already held is answered at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    private Activity page;
    private final Answer answer = new Answer();

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PermissionProxyActivity askForCamera() {
        WDPermissionCompat.requestFloatTipPermissions(page, "to scan a code", answer, false, CAMERA);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PermissionProxyActivity.class.getName(), started.getComponent().getClassName());
        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return proxy;
    }

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void grantedPermissionLetsThePageGoOn() {
        PermissionProxyActivity proxy = askForCamera();
        assertEquals(Manifest.permission.CAMERA, shadowOf(proxy).getLastRequestedPermission().requestedPermissions[0]);

        proxy.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), answer.granted);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void deniedPermissionIsReportedAndTheProxyCloses() {
        PermissionProxyActivity proxy = askForCamera();

        proxy.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});

        assertNull(answer.granted);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), answer.denied);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void cancelledRequestIsReportedAsDenied() {
        PermissionProxyActivity proxy = askForCamera();

        // The system hands back empty arrays when the request is interrupted.
        proxy.onRequestPermissionsResult(100, new String[0], new int[0]);

        assertNull(answer.granted);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), answer.denied);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void heldPermissionIsAnsweredWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        WDPermissionCompat.requestFloatTipPermissions(page, "to scan a code", answer, false, CAMERA);

        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(answer.alreadyGrantedByRequest);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), answer.granted);
    }

    @Test
    public void permissionPageAsksItselfAndGoesOn() {
        WDPermissionActivity permissionPage = Robolectric.buildActivity(WDPermissionActivity.class).setup().get();

        WDPermissionCompat.requestFloatTipPermissions(permissionPage, "to scan a code", answer, false, CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        // The page asks the system itself: no proxy page comes between.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permissionPage).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(permissionPage).getLastRequestedPermission().requestedPermissions[0]);

        permissionPage.onRequestPermissionsResult(WDPermissionActivity.PERMISSIONS_REQUEST_CODE, CAMERA,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), answer.granted);
        assertTrue(answer.alreadyGrantedByRequest);
    }

    private static final class Answer implements OnFloatTipPermissionCallback {
        List<String> granted;
        List<String> denied;
        boolean alreadyGrantedByRequest;

        @Override
        public void onGranted(boolean afterRequest, List<String> permissionList) {
            alreadyGrantedByRequest = afterRequest;
            granted = permissionList;
        }

        @Override
        public void onDenied(List<String> permissionList) {
            denied = permissionList;
        }
    }
}

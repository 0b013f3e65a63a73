package com.jalnelix.android.lib.media.create;

import static com.jalnelix.android.lib.media.MediaRun.phoneWithPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.location.Location;
import android.location.LocationManager;
import android.util.Size;
import android.view.View;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.media.MediaRun.SendPage;
import com.jalnelix.android.lib.media.create.mapcheck.MapCheckActivity;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaCreateJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /**
     * The send page keeps the created pictures as a draft, closes, finds the draft again, keeps it with one deleted,
     * and publishes: the picture left is uploaded.
     */
    @Test
    public void draftThenPublishTheCreatedPictures() throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(Color.RED, Color.BLUE);
        Application app = RuntimeEnvironment.getApplication();
        // The installed build's version, which the drafts' video info is written with (the manifest names none yet).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 6050301;
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        for (View thumb : views(capture, "choose_item_check_layout")) {
            ((View) thumb.getParent()).performClick();
            JobRun.idle();
        }
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        Activity edit = JobRun.build(shadowOf(app).getNextStartedActivity());
        view(edit, "base_tool_bar_done").performClick();
        JobRun.idle();

        // The send page (a Flutter page) speaks to the app through its media channel.
        SendPage sendPage = SendPage.attach();
        Map<String, String> draft = Collections.singletonMap("draftId", "u1");
        sendPage.call("saveMediaDraft", draft);
        sendPage.call("finishProcess", null);
        Object found = sendPage.call("findMediaDraft", draft);
        assertEquals("the draft holds both pictures", 2, ((List<?>) found).size());
        for (Object picture : (List<?>) found) {
            assertTrue("the draft's picture is still on the phone",
                    new File((String) ((Map<?, ?>) picture).get("bigThumbnailFilePath")).isFile());
        }

        // Back on the send page, the first picture is deleted and the draft kept again.
        Map<String, Integer> deleteFirst = new HashMap<>();
        deleteFirst.put("currentIndex", 0);
        deleteFirst.put("operation", 1);
        List<?> left = (List<?>) sendPage.call("operateMedia", deleteFirst);
        assertEquals(1, left.size());
        assertEquals(((Map<?, ?>) ((List<?>) found).get(1)).get("bigThumbnailFilePath"), ((Map<?, ?>) left.get(0)).get("bigThumbnailFilePath"));
        sendPage.call("saveMediaDraft", draft);
        sendPage.call("finishProcess", null);
        assertEquals(1, ((List<?>) sendPage.call("findMediaDraft", draft)).size());

        int stored = JobRun.gateway().files.size();
        sendPage.call("uploadMedia", Collections.singletonMap("saveVideoToLocal", false));
        for (int i = 0; i < 10 && sendPage.heard.isEmpty(); i++) {
            JobRun.idle();
        }
        assertEquals("onUploadSuccess", sendPage.heard.get(0).method);
        assertEquals("the page hears the one picture's address", 1,
                ((List<?>) sendPage.heard.get(0).<Map<?, ?>>arguments().get("imageUrls")).size());
        assertEquals("the picture is on the server", stored + 1, JobRun.gateway().files.size());
        // The send page closes once published, which ends the creation flow.
        sendPage.call("finishProcess", null);
    }

    /**
     * A campaign page asks to check in at a point: away from it the page hears that no check-in is possible; at the
     * point the check-in page opens, refuses to post without a picture, then posts an album picture (cropped,
     * watermarked, uploaded) with words, and the page hears the picture's address and the words.
     */
    @Test
    public void checkInOnTheMapOnlyAtThePoint() throws Exception {
        Activity page = AccountJobTest.signIn("13800002626");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The phone's back camera.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics lens = Shadow.extract(back);
        lens.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        lens.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        lens.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JSBridge bridge = JSBridge.create(page);
        JSONObject tower = new JSONObject().put("auth", "spot-tower").put("address",
                new JSONObject().put("name", "雷峰塔").put("latitude", 30.2311).put("longitude", 120.1486));

        List<String> heard = checkIn(bridge, tower, gps, 30.2596, 120.1512);
        assertEquals("[fail 无法打卡]", heard.toString());

        heard = checkIn(bridge, tower, gps, 30.2312, 120.1487);
        Intent opened = StartTest.nextStarted(app);
        assertEquals(MapCheckActivity.class.getName(), opened.getComponent().getClassName());
        Activity checkInPage = JobRun.build(opened);
        view(checkInPage, "btn_done").performClick();
        assertEquals("拍照并留言才能完成打卡哦", JobRun.waitForToast("拍照并留言才能完成打卡哦"));

        phoneWithPhotos(Color.GREEN);
        view(checkInPage, "btn_album").performClick();
        Activity capture = JobRun.build(StartTest.nextStarted(app));
        ((View) views(capture, "choose_item_check_layout").get(0).getParent()).performClick();
        JobRun.idle();
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        // The picture is cropped to the check-in's frame.
        Intent toCrop = StartTest.nextStarted(app);
        Activity crop = JobRun.build(toCrop);
        view(crop, "ucrop_btn_ok").performClick();
        JobRun.idle();
        assertEquals("已选择相册图片", JobRun.waitForToast("已选择相册图片"));
        ((EditText) view(checkInPage, "input_area")).setText("到此一游");
        view(checkInPage, "btn_done").performClick();
        for (int i = 0; i < 20 && !checkInPage.isFinishing(); i++) {
            JobRun.idle();
        }
        // The campaign page hands the check-in page's answer to its bridge.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        while (!opened.getComponent().equals(started.intent.getComponent())) {
            started = shadowOf(page).getNextStartedActivityForResult();
        }
        bridge.onActivityResult(started.requestCode, shadowOf(checkInPage).getResultCode(),
                shadowOf(checkInPage).getResultIntent());
        // The page hears the posted picture (watermarked, on the server) and the words.
        JSONObject answer = new JSONObject(heard.get(0).substring("ok ".length()));
        assertEquals("到此一游", answer.getString("text"));
        String url = answer.getString("url");
        assertNotNull(JobRun.gateway().files.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    /**
     * A check-in is refused before any fix or server check without location permission, with the location service
     * off (the user keeps it off), or without a place's name.
     */
    @Test
    public void checkInNeedsLocationAndAPlace() throws Exception {
        Activity page = JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        JSBridge bridge = JSBridge.create(page);
        JSONObject noName = new JSONObject().put("auth", "spot-tower").put("address",
                new JSONObject().put("latitude", 30.2311).put("longitude", 120.1486));
        assertEquals("[fail 需要定位权限]", checkIn(bridge, noName, gps, 30.2312, 120.1487).toString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        List<String> heard = checkIn(bridge, noName, gps, 30.2312, 120.1487);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JobRun.idle();
        assertEquals("[fail 请开启位置服务]", heard.toString());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("[fail 缺少地址名称]", checkIn(bridge, noName, gps, 30.2312, 120.1487).toString());
    }

    /** The page's PhotoCheckOnMap call, answered once the phone has a fix at (lat, lng); what the page heard. */
    private static List<String> checkIn(JSBridge bridge, JSONObject param, LocationManager gps, double lat, double lng) {
        List<String> heard = new ArrayList<>();
        bridge.callPlugin("WDJSBridge", "PhotoCheckOnMap", param, new ICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                heard.add("ok " + result);
            }

            @Override
            public void onFail(String message) {
                heard.add("fail " + message);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        JobRun.idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
        for (int i = 0; i < 10 && heard.isEmpty(); i++) {
            JobRun.idle();
        }
        return heard;
    }
}

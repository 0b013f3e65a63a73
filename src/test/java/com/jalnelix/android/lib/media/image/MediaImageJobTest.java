package com.jalnelix.android.lib.media.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.tag.TagData;
import com.jalnelix.android.lib.media.choose.PickerService;
import com.jalnelix.android.lib.media.choose.ui.MediaChooseFragment;
import com.jalnelix.android.lib.media.choose.ui.MediaPickerActivity;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ui.ImageEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.util.List;

import static com.jalnelix.android.lib.media.MediaRun.*;

@RunWith(RobolectricTestRunner.class)
public class MediaImageJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** New post: pick two photos from the album, open them in the editor, tag the second, and go on with both. */
    @Test
    public void pickTwoPhotosEditAndGoOn() throws Exception {
        Activity tabs = JobRun.tabs();
        List<File> photos = phoneWithPhotos(Color.RED, Color.BLUE);
        Application app = RuntimeEnvironment.getApplication();

        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        List<View> thumbs = views(capture, "choose_item_check_layout");
        assertEquals("the album shows the two photos", 2, thumbs.size());
        for (View thumb : thumbs) {
            ((View) thumb.getParent()).performClick();
            JobRun.idle();
        }
        view(capture, "create_capture_done").performClick();
        JobRun.idle();

        Activity edit = JobRun.build(shadowOf(app).getNextStartedActivity());
        assertEquals(ImageEditActivity.class, edit.getClass());
        assertNotNull("the editor counts the two photos", JobRun.waitForText(edit, "1/2"));
        view(edit, "take_image_edit_next_btn_layout").performClick();
        assertNotNull("the editor turns to the second photo", JobRun.waitForText(edit, "2/2"));
        // Tag the second photo; a blank tag first adds nothing.
        for (String text : new String[]{"  ", "红色连衣裙"}) {
            view(edit, "material_category_list_tag").performClick();
            JobRun.idle();
            Intent toTag = shadowOf(app).getNextStartedActivity();
            Activity tag = JobRun.build(toTag);
            ((EditText) view(tag, "image_tag_input")).setText(text);
            view(tag, "image_tag_done").performClick();
            shadowOf(edit).receiveResult(toTag, shadowOf(tag).getResultCode(), shadowOf(tag).getResultIntent());
            JobRun.idle();
        }
        view(edit, "base_tool_bar_done").performClick();
        JobRun.idle();

        List<AssetInterface> result = CreativeFacade.getInstance().getResult();
        assertEquals(2, result.size());
        for (int i = 0; i < 2; i++) {
            EditPhotoAsset picture = (EditPhotoAsset) result.get(i);
            assertEquals("the pictures keep the order they were picked in", photos.get(i).getPath(), picture.getRawPickPath());
            assertTrue("the edited picture is saved", new File(picture.getRawPath()).length() > 0);
        }
        assertTrue(((EditPhotoAsset) result.get(0)).getTag().isEmpty());
        List<TagData> tags = ((EditPhotoAsset) result.get(1)).getTag();
        assertEquals("one tag, the blank one left out", 1, tags.size());
        assertEquals("红色连衣裙", tags.get(0).getData());
    }

    /** The album's selection panel leaving the page drops its own pending work only, not the page's. */
    @Test
    public void theSelectionPanelLeavingKeepsThePagesPostedWork() throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(Color.RED);
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((View) views(capture, "choose_item_check_layout").get(0).getParent()).performClick();
        boolean[] ran = {false};
        capture.getWindow().getDecorView().postDelayed(() -> ran[0] = true, 100);
        View panel = view(capture, "choose_selected_panel");
        ((ViewGroup) panel.getParent()).removeView(panel);
        JobRun.idle();
        assertTrue("the page's own posted work still runs", ran[0]);
        capture.onBackPressed();
        capture.finish();
        JobRun.idle();
    }

    /** The album page, recreated when the phone turns, shows one album, not two stacked. */
    @Test
    public void theAlbumRecreatedShowsOneAlbum() throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(Color.RED);
        new PickerService().launch(tabs, null);
        Intent toAlbum = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MediaPickerActivity> first = Robolectric.buildActivity(MediaPickerActivity.class, toAlbum).setup();
        JobRun.idle();
        assertFalse("the album shows", first.get().isFinishing());
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        ActivityController<MediaPickerActivity> album = Robolectric.buildActivity(MediaPickerActivity.class, toAlbum).setup(state);
        JobRun.idle();
        int albums = 0;
        for (Fragment fragment : album.get().getSupportFragmentManager().getFragments()) {
            albums += fragment instanceof MediaChooseFragment ? 1 : 0;
        }
        assertEquals("one album after the turn", 1, albums);
    }

    /** New post: the capture page's 拍照 tab opens the camera with its controls. */
    @Test
    public void theTakePhotoTabShowsTheCameraControls() throws Exception {
        Activity tabs = JobRun.tabs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics lens = Shadow.extract(back);
        lens.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        lens.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        lens.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        ((View) JobRun.waitForText(capture, "拍照").getParent()).performClick();
        for (String control : new String[]{"返回", "闪光灯", "翻转", "美颜", "滤镜"}) {
            assertNotNull(control + " did not show", JobRun.waitForText(capture, control));
        }
        // The back key leaves the page; under Robolectric it skips the page's own finish(), which a phone's back runs.
        capture.onBackPressed();
        capture.finish();
        JobRun.idle();
    }
}

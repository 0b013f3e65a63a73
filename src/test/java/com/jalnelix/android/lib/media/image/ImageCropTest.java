package com.jalnelix.android.lib.media.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.ucrop.UCropRequest;
import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.jalnelix.android.lib.media.MediaRun.*;

@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** In the editor, the crop page cuts the 40 x 30 photo square and the editor keeps that crop for the picture. */
    @Test
    public void cropAPhotoSquare() throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(Color.RED);
        Application app = RuntimeEnvironment.getApplication();
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        ((View) views(capture, "choose_item_check_layout").get(0).getParent()).performClick();
        JobRun.idle();
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        Intent toEdit = shadowOf(app).getNextStartedActivity();
        Activity edit = JobRun.build(toEdit);

        view(edit, "take_image_edit_crop").performClick();
        JobRun.idle();
        Intent toCrop = shadowOf(app).getNextStartedActivity();
        Activity crop = JobRun.build(toCrop);
        view(crop, "ucrop_1_1_ratio_layout").performClick();
        JobRun.idle();
        view(crop, "btn_complete").performClick();
        JobRun.idle();
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(30, cropped.getIntExtra("com.jalnelix.android.lib.media.imagebox.ImageWidth", 0));
        assertEquals(30, cropped.getIntExtra("com.jalnelix.android.lib.media.imagebox.ImageHeight", 0));
        assertEquals("the square is cut from the middle", 5, cropped.getIntExtra("com.jalnelix.android.lib.media.imagebox.OffsetX", 0));

        shadowOf(edit).receiveResult(toCrop, Activity.RESULT_OK, cropped);
        JobRun.idle();
        EditPhotoAsset picture = ImageEditService.getLastEditAssets().get(0);
        assertEquals("the picture is the square", UCropRequest.getOutput(cropped).getPath(), picture.getCropPath());
        assertEquals("the crop page opens on the same square again", 1.0f,
                ((SavedCropInfo) picture.getEditContext().getImageInfo().getCropInfo()).getAspectRatio(), 0f);
    }
}

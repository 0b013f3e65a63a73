package com.jalnelix.android.lib.media.image;

import static com.jalnelix.android.lib.media.MediaRun.editorOfPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.image.ui.ImageTagEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageTagTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The tag button opens the tag page; the typed tag comes back and is shown on the photo. */
    @Test
    public void putATagOnAPhoto() throws Exception {
        Activity edit = editorOfPhotos(Color.RED, Color.BLUE);
        view(edit, "material_category_list_tag").performClick();
        JobRun.idle();
        Intent toTagPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageTagEditActivity.class.getName(), toTagPage.getComponent().getClassName());
        Activity tagPage = JobRun.build(toTagPage);
        ((EditText) view(tagPage, "image_tag_input")).setText("夏日穿搭");
        view(tagPage, "image_tag_done").performClick();
        JobRun.idle();
        assertTrue("the tag page closes", tagPage.isFinishing());
        shadowOf(edit).receiveResult(toTagPage, shadowOf(tagPage).getResultCode(), shadowOf(tagPage).getResultIntent());
        JobRun.idle();
        assertNotNull("the tag shows on the photo", JobRun.waitForText(edit, "夏日穿搭"));
    }
}

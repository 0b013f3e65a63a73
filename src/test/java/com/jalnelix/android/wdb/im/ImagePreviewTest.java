package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fenvolin.lib.im.ui.IMPreviewActivity;
import com.fenvolin.lib.im.ui.PreviewImageHolder;
import com.fenvolin.qualator.buyer.LaunchHookReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Messages: the photo preview keeps its photos when the phone is turned. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void turnedPreviewKeepsItsPhotos() {
        PreviewImageHolder.setImages(new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMPreviewActivity.class);
        ActivityController<IMPreviewActivity> preview = Robolectric.buildActivity(IMPreviewActivity.class, intent).setup();

        preview.recreate();

        TextView title = preview.get().findViewById(com.fenvolin.lib.im.R.id.title);
        assertEquals("1/2", title.getText().toString());
    }
}

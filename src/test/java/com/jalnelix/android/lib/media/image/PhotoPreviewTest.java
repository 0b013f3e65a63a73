package com.jalnelix.android.lib.media.image;

import static com.jalnelix.android.lib.media.MediaRun.phoneWithPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.choose.ui.BigViewPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** In the album, open the second photo in full, choose it there, and go on with that one photo. */
    @Test
    public void previewAPhotoAndChooseItThere() throws Exception {
        Activity tabs = JobRun.tabs();
        List<File> photos = phoneWithPhotos(Color.RED, Color.BLUE);
        Application app = RuntimeEnvironment.getApplication();
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());

        views(capture, "media_choose_preview").get(1).performClick();
        JobRun.idle();
        Activity preview = JobRun.build(shadowOf(app).getNextStartedActivity());
        assertEquals(BigViewPreviewActivity.class, preview.getClass());
        view(preview, "choose_preview_pager_check_layout").performClick();
        JobRun.idle();
        assertEquals("the photo is chosen as the first", "1", ((TextView) view(preview, "choose_preview_pager_checkview")).getText().toString());
        view(preview, "create_capture_done").performClick();
        JobRun.idle();

        Activity edit = JobRun.build(shadowOf(app).getNextStartedActivity());
        view(edit, "base_tool_bar_done").performClick();
        JobRun.idle();
        List<AssetInterface> result = CreativeFacade.getInstance().getResult();
        assertEquals(1, result.size());
        assertEquals("the previewed photo", photos.get(1).getPath(), result.get(0).getRawPickPath());
    }
}

package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.addVideo;
import static com.jalnelix.android.lib.media.MediaRun.phoneWithPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** A clip longer than the minute a post may hold opens in the cutter on its first minute, and done keeps that cut. */
    @Test
    public void cutALongClipToItsFirstMinute() throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(Color.RED);
        addVideo("long.mp4", 75000);
        Application app = RuntimeEnvironment.getApplication();
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        ((View) views(capture, "choose_item_check_layout").get(0).getParent()).performClick();
        JobRun.idle();
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        Intent toEditor = shadowOf(app).getNextStartedActivity();
        VideoAssetImpl video = (VideoAssetImpl) toEditor.getExtras().get("key_video_editer_assets");
        Activity editor = JobRun.build(toEditor);

        assertNotNull("the cutter opens by itself on the first minute", JobRun.waitForText(editor, "已选取01:00"));
        view(editor, "confirm_crop_video").performClick();
        JobRun.idle();
        view(editor, "base_tool_bar_done").performClick();
        JobRun.idle();
        assertEquals(0, video.getEditContext().getVideoInfo().getStartEditTime());
        assertEquals("the post keeps the first minute", 60000, video.getEditContext().getVideoInfo().getEndEditTime());
    }
}

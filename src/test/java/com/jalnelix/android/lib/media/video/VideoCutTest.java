package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** A clip longer than the minute a post may hold opens in the cutter on its first minute, and done keeps that cut. */
    @Test
    public void cutALongClipToItsFirstMinute() throws Exception {
        Intent toEditor = toEditorOfClip(75000);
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

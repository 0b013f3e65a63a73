package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.addVideo;
import static com.jalnelix.android.lib.media.MediaRun.phoneWithPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import melrelor.editor.VideoEditor2;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** New post: pick a video from the album, its effects editor opens on the whole clip, and done keeps that cut. */
    @Test
    public void pickVideoEditAndKeepTheCut() throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(Color.RED);
        addVideo("clip.mp4", 8000);
        Application app = RuntimeEnvironment.getApplication();

        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        List<View> thumbs = views(capture, "choose_item_check_layout");
        assertEquals("the album shows the video and the photo", 2, thumbs.size());
        ((View) thumbs.get(0).getParent()).performClick();
        JobRun.idle();
        view(capture, "create_capture_done").performClick();
        JobRun.idle();

        Intent toEditor = shadowOf(app).getNextStartedActivity();
        VideoAssetImpl video = (VideoAssetImpl) toEditor.getExtras().get("key_video_editer_assets");
        Activity editor = JobRun.build(toEditor);
        assertEquals(VideoEffectActivity.class, editor.getClass());
        assertEquals("the cut starts as the whole clip", 8000, VideoEditor2.getInstance().getEndTime());

        view(editor, "base_tool_bar_done").performClick();
        JobRun.idle();
        assertEquals(0, video.getEditContext().getVideoInfo().getStartEditTime());
        assertEquals("the edited video keeps its cut", 8000, video.getEditContext().getVideoInfo().getEndEditTime());
    }
}

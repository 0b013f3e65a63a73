package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.MediaRun.SendPage;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.ui.cover.VideoSelectCoverActivity;
import com.jalnelix.android.lib.media.video.ui.edit.VideoPreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The edited clip on the send page: its cover and its preview. */
@RunWith(RobolectricTestRunner.class)
public class EditedVideoTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /**
     * The edited clip reaches the send page with a frame of it as cover. Choosing the cover there opens the cover
     * page; its back asks first (cancelling stays), and done gives the send page a frame taken anew as cover.
     */
    @Test
    public void theCoverIsAFrameOfTheEditedClip() throws Exception {
        VideoAssetImpl clip = editedClip();
        File handedOn = new File(clip.getThumbnailImagePath());
        assertTrue("the clip is handed on with a frame as cover", handedOn.isFile());
        SendPage send = SendPage.attach();
        AtomicReference<ByteBuffer> reply = send.ask("operateMedia", operation(4));
        Activity coverPage = JobRun.build(nextStarted(VideoSelectCoverActivity.class));

        coverPage.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.horizontal_left_button).performClick();
        assertFalse("cancelled, the page stays", coverPage.isFinishing());
        view(coverPage, "btn_complete").performClick();
        Map<?, ?> video = (Map<?, ?>) ((List<?>) SendPage.answer(reply)).get(0);
        File cover = new File((String) video.get("bigThumbnailFilePath"));
        assertTrue(cover.isFile());
        assertNotEquals("a frame taken anew", handedOn, cover);
        assertEquals("video", video.get("mediaType"));
        // The send page closes, which ends the creation flow.
        send.call("finishProcess", null);
    }

    /** On the cover page an album picture, cropped to the clip's shape, becomes the cover; leaving it keeps it so. */
    @Test
    public void anAlbumPictureBecomesTheCover() throws Exception {
        editedClip();
        SendPage send = SendPage.attach();
        AtomicReference<ByteBuffer> reply = send.ask("operateMedia", operation(4));
        Activity coverPage = JobRun.build(nextStarted(VideoSelectCoverActivity.class));
        view(coverPage, "layout_select_cover").performClick();
        Activity album = JobRun.build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The clip lists first; the photo is the one picture.
        ((View) views(album, "choose_item_check_layout").get(1).getParent()).performClick();
        JobRun.idle();
        Activity crop = JobRun.build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        view(crop, "ucrop_btn_ok").performClick();

        Map<?, ?> video = (Map<?, ?>) ((List<?>) SendPage.answer(reply)).get(0);
        assertTrue(coverPage.isFinishing());
        File cover = new File((String) video.get("bigThumbnailFilePath"));
        assertTrue("the cropped picture is the cover", cover.isFile() && cover.getName().contains("singleCropMode"));

        // Back on the cover page the picture shows in place of the frames; leaving asks, and on yes nothing changes.
        reply = send.ask("operateMedia", operation(4));
        coverPage = JobRun.build(nextStarted(VideoSelectCoverActivity.class));
        assertEquals(View.GONE, view(coverPage, "cover_select_view").getVisibility());
        coverPage.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.horizontal_common_button).performClick();
        video = (Map<?, ?>) ((List<?>) SendPage.answer(reply)).get(0);
        assertEquals(cover.getPath(), video.get("bigThumbnailFilePath"));
        send.call("finishProcess", null);
    }

    /**
     * The send page previews the edited clip: it plays in the page's play layout, a tap pauses it and another plays it
     * on, and close leaves.
     */
    @Test
    public void theSendPagePreviewsTheClip() throws Exception {
        editedClip();
        SendPage send = SendPage.attach();
        send.call("operateMedia", operation(3));
        Activity page = JobRun.build(nextStarted(VideoPreviewActivity.class));
        ViewGroup play = (ViewGroup) view(page, "play_layout");
        assertTrue("the clip's player shows in the page", play.getChildAt(0) instanceof TextureView);
        assertEquals("playing", View.GONE, view(page, "pause_play").getVisibility());
        play.performClick();
        assertEquals("paused", View.VISIBLE, view(page, "pause_play").getVisibility());
        play.performClick();
        assertEquals(View.GONE, view(page, "pause_play").getVisibility());
        view(page, "button_close").performClick();
        assertTrue(page.isFinishing());
        send.call("finishProcess", null);
    }

    /** From the tabs, the phone's clip picked and edited, done: the clip handed on. */
    private static VideoAssetImpl editedClip() throws Exception {
        Intent toEditor = toEditorOfClip(8000);
        VideoAssetImpl clip = (VideoAssetImpl) toEditor.getExtras().get("key_video_editer_assets");
        Activity editor = JobRun.build(toEditor);
        view(editor, "base_tool_bar_done").performClick();
        JobRun.idle();
        assertTrue(editor.isFinishing());
        return clip;
    }

    /** The send page's operation on its one clip: 3 previews it, 4 chooses its cover. */
    private static Map<String, Integer> operation(int type) {
        Map<String, Integer> operation = new HashMap<>();
        operation.put("currentIndex", 0);
        operation.put("operation", type);
        return operation;
    }

    /** The next page started of that type (the send page's own pages may come first). */
    private static Intent nextStarted(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }
}

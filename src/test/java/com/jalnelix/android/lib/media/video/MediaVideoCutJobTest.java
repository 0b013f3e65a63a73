package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video editor's cutter, in a JVM of its own: the creation flow keeps its state in static fields. */
@RunWith(RobolectricTestRunner.class)
public class MediaVideoCutJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /**
     * In the cutter the start is dragged and confirmed; opened again, the end is dragged and the panel closed without
     * confirming; opened a third time and confirmed, the confirmed cut is kept, not the whole clip.
     */
    @Test
    public void aClosedCutLeavesTheConfirmedOne() throws Exception {
        Intent toEditor = toEditorOfClip(8000);
        VideoAssetImpl video = (VideoAssetImpl) toEditor.getExtras().get("key_video_editer_assets");
        Activity editor = JobRun.build(toEditor);

        view(editor, "material_category_list_crop_viedeo").performClick();
        JobRun.idle();
        TextView picked = (TextView) view(editor, "tv_choose_duration");
        String whole = picked.getText().toString();
        ViewGroup slider = (ViewGroup) view(editor, "range_slider");
        drag(slider, 0, slider.getWidth() / 3f);
        assertNotEquals("the drag picks a shorter cut", whole, picked.getText().toString());
        view(editor, "confirm_crop_video").performClick();
        JobRun.idle();

        view(editor, "material_category_list_crop_viedeo").performClick();
        JobRun.idle();
        drag(slider, 1, -slider.getWidth() / 6f);
        view(editor, "close_crop_video_panel").performClick();
        JobRun.idle();
        view(editor, "material_category_list_crop_viedeo").performClick();
        JobRun.idle();
        view(editor, "confirm_crop_video").performClick();
        JobRun.idle();
        view(editor, "base_tool_bar_done").performClick();
        JobRun.idle();
        long start = video.getEditContext().getVideoInfo().getStartEditTime();
        assertTrue("the confirmed cut starts after the clip's start", start > 0);
        assertEquals("the closed drag is not kept", 8000, video.getEditContext().getVideoInfo().getEndEditTime());
    }

    /** Drags one of the slider's handles (0 the start, 1 the end) by dx pixels, as a finger does. */
    private static void drag(ViewGroup slider, int handle, float dx) {
        View thumb = slider.getChildAt(handle);
        float x = thumb.getX() + thumb.getWidth() / 2f;
        float y = slider.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(down, down + step, MotionEvent.ACTION_MOVE, x + step * dx / 10, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 11, MotionEvent.ACTION_UP, x + dx, y, 0));
        JobRun.idle();
    }
}

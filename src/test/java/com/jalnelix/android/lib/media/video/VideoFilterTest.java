package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoFilterTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The filter panel lists the server's filters; the tapped one is put on the clip and kept with it. */
    @Test
    public void putAFilterOnAClip() throws Exception {
        Intent toEditor = toEditorOfClip(8000);
        VideoAssetImpl video = (VideoAssetImpl) toEditor.getExtras().get("key_video_editer_assets");
        Activity editor = JobRun.build(toEditor);
        view(editor, "material_category_list_filter").performClick();
        JobRun.idle();
        View item = JobRun.waitForText(editor, "冷白");
        assertNotNull("the panel lists the cool filter", item);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        FilterModel filter = null;
        for (int i = 0; i < 10 && filter == null; i++) {
            JobRun.idle();
            filter = MediaStoryBoard.getInstance().getFilterModel();
        }
        assertNotNull("the clip gets the filter", filter);
        assertEquals("1000000102", filter.getFilterId());
        assertTrue("the clip is coloured by the downloaded table", new File(filter.getTablePath()).length() > 0);
        assertEquals(0.8f, filter.getFilterIntensity(), 0.001f);

        view(editor, "base_tool_bar_done").performClick();
        JobRun.idle();
        assertEquals("the post keeps the second filter", 1, video.getEditContext().getVideoInfo().getFilterSelectPosition());
        assertEquals(8, video.getEditContext().getVideoInfo().getFilterSelectLevel());
    }
}

package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSubtitleTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** A subtitle in the server's second text style, with the user's words, is put on the clip and kept with the post. */
    @Test
    public void putASubtitleOnAClip() throws Exception {
        Intent toEditor = toEditorOfClip(8000);
        VideoAssetImpl video = (VideoAssetImpl) toEditor.getExtras().get("key_video_editer_assets");
        Activity editor = JobRun.build(toEditor);
        view(editor, "material_category_list_bubble").performClick();
        JobRun.idle();
        for (int i = 0; i < 10 && views(editor, "bubble_icon").size() < 2; i++) {
            JobRun.idle();
        }
        View item = views(editor, "bubble_icon").get(1);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        JobRun.idle();
        ((EditText) view(editor, "edt_comment_input")).setText("今天真好");
        JobRun.idle();
        view(editor, "bubble_confirm").performClick();
        JobRun.idle();
        view(editor, "base_tool_bar_done").performClick();
        JobRun.idle();
        List<?> kept = video.getEditContext().getVideoInfo().getBubbleViewInfoList();
        assertEquals("the post keeps the subtitle", 1, kept.size());
        TCBubbleViewInfo subtitle = (TCBubbleViewInfo) kept.get(0);
        assertEquals("今天真好", subtitle.getViewParams().text);
        assertEquals("黄字", subtitle.getViewParams().wordParamsInfo.getBubbleInfo().getTitle());
    }
}

package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoStickerTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The sticker panel lists the server's stickers; two tapped ones go on the clip and are kept with the post. */
    @Test
    public void putTwoStickersOnAClip() throws Exception {
        Intent toEditor = toEditorOfClip(8000);
        VideoAssetImpl video = (VideoAssetImpl) toEditor.getExtras().get("key_video_editer_assets");
        Activity editor = JobRun.build(toEditor);
        for (int sticker = 1; sticker <= 2; sticker++) {
            view(editor, "material_category_list_paster").performClick();
            JobRun.idle();
            for (int i = 0; i < 10 && views(editor, "iv_paster").size() < 3; i++) {
                JobRun.idle();
            }
            // The first place is the button that adds a sticker of one's own.
            View item = views(editor, "iv_paster").get(sticker);
            while (!(item.getParent() instanceof RecyclerView)) {
                item = (View) item.getParent();
            }
            item.performClick();
            JobRun.idle();
        }
        view(editor, "base_tool_bar_done").performClick();
        JobRun.idle();
        List<?> kept = video.getEditContext().getVideoInfo().getPasterViewInfoList().getPasters();
        assertEquals("the post keeps both stickers", 2, kept.size());
        assertEquals("笑脸", ((TCPasterViewInfo) kept.get(0)).getTcPasterInfo().getTitle());
        assertEquals("爱心", ((TCPasterViewInfo) kept.get(1)).getTcPasterInfo().getTitle());
    }
}

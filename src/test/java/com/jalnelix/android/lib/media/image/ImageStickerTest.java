package com.jalnelix.android.lib.media.image;

import static com.jalnelix.android.lib.media.MediaRun.editorOfPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageStickerTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The stickers on the editor's photos: the materials their views show. */
    private static List<PasterMaterial> stickers(View view, List<PasterMaterial> found) {
        if (view.getTag() instanceof PasterMaterial && view.isShown()) {
            found.add((PasterMaterial) view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The sticker panel shows the server's stickers; tapping two puts both on the photo, each from its downloaded picture. */
    @Test
    public void putTwoStickersOnAPhoto() throws Exception {
        Activity edit = editorOfPhotos(Color.RED, Color.BLUE);
        for (int sticker = 1; sticker <= 2; sticker++) {
            view(edit, "material_category_list_paster").performClick();
            JobRun.idle();
            for (int i = 0; i < 5 && views(edit, "iv_paster").size() < 3; i++) {
                JobRun.idle();
            }
            // The first place is the button that adds a sticker of one's own.
            View item = views(edit, "iv_paster").get(sticker);
            while (!(item.getParent() instanceof RecyclerView)) {
                item = (View) item.getParent();
            }
            item.performClick();
            JobRun.idle();
        }
        List<PasterMaterial> onPhoto = stickers(edit.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(2, onPhoto.size());
        assertEquals("笑脸", onPhoto.get(0).getTitle());
        assertEquals("爱心", onPhoto.get(1).getTitle());
        for (PasterMaterial sticker : onPhoto) {
            assertTrue("drawn from its downloaded picture", new File(sticker.getLocalPath()).length() > 0);
        }
    }
}

package com.jalnelix.android.lib.media.image;

import static com.jalnelix.android.lib.media.MediaRun.phoneWithPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.image.ui.ImageEditFragment;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageEditToolsTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The editor of the two picked photos, on the first one. */
    private static Activity editorOfTwoPhotos() throws Exception {
        Activity tabs = JobRun.tabs();
        phoneWithPhotos(Color.RED, Color.BLUE);
        Application app = RuntimeEnvironment.getApplication();
        JobRun.open(tabs, "new_dynamic_post");
        Activity capture = JobRun.build(shadowOf(app).getNextStartedActivity());
        for (View thumb : views(capture, "choose_item_check_layout")) {
            ((View) thumb.getParent()).performClick();
            JobRun.idle();
        }
        view(capture, "create_capture_done").performClick();
        JobRun.idle();
        return JobRun.build(shadowOf(app).getNextStartedActivity());
    }

    /** Taps the list item that shows the text. */
    private static void tapItem(Activity activity, String text) {
        View item = JobRun.waitForText(activity, text);
        assertNotNull("the panel lists " + text, item);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        JobRun.idle();
    }

    /** The filter and effect the editor holds for the photo it shows. */
    private static Bundle filterOfShownPhoto(Activity edit) {
        for (Fragment fragment : ((FragmentActivity) edit).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageEditFragment && fragment.isResumed()) {
                return ((ImageEditFragment) fragment).getFilterEffectBundle();
            }
        }
        throw new AssertionError("no photo shown");
    }

    /** The filter panel lists the server's filters; a tapped one is downloaded and put on the photo at its level. */
    @Test
    public void putAFilterOnAPhoto() throws Exception {
        Activity edit = editorOfTwoPhotos();
        assertEquals(-1L, filterOfShownPhoto(edit).getLong("filter_id"));
        view(edit, "material_category_list_filter").performClick();
        JobRun.idle();
        tapItem(edit, "暖阳");
        for (int i = 0; i < 10 && filterOfShownPhoto(edit).getLong("filter_id") < 0; i++) {
            JobRun.idle();
        }
        Bundle filter = filterOfShownPhoto(edit);
        assertEquals("the warm filter is on the photo", 1000000101L, filter.getLong("filter_id"));
        assertEquals("at the filter's default level", 8, filter.getInt("filter_level"));

        tapItem(edit, "冷白");
        for (int i = 0; i < 10 && filterOfShownPhoto(edit).getLong("filter_id") == 1000000101L; i++) {
            JobRun.idle();
        }
        assertEquals("another filter replaces it", 1000000102L, filterOfShownPhoto(edit).getLong("filter_id"));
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
        Activity edit = editorOfTwoPhotos();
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

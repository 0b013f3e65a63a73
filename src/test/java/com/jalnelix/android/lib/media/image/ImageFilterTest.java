package com.jalnelix.android.lib.media.image;

import static com.jalnelix.android.lib.media.MediaRun.editorOfPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.image.ui.ImageEditFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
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
        Activity edit = editorOfPhotos(Color.RED, Color.BLUE);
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
}

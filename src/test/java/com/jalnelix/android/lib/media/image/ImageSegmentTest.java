package com.jalnelix.android.lib.media.image;

import static com.jalnelix.android.lib.media.MediaRun.editorOfPhotos;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static com.jalnelix.android.lib.media.MediaRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.choose.ui.MediaPickerActivity;
import com.jalnelix.android.lib.media.ugckit.sticker.ElementContainerView;

import melrelor.overlay.CutoutStickerElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSegmentTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The sticker panel's first place puts a photo of one's own on the photo; its cut-out button cuts the subject out. */
    @Test
    public void cutOutAPhotoAsASticker() throws Exception {
        Activity edit = editorOfPhotos(Color.RED, Color.BLUE);
        view(edit, "material_category_list_paster").performClick();
        JobRun.idle();
        for (int i = 0; i < 5 && views(edit, "iv_paster").isEmpty(); i++) {
            JobRun.idle();
        }
        View item = views(edit, "iv_paster").get(0);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        JobRun.idle();
        Intent toPicker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        // A red subject on white.
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        int[] red = new int[20 * 20];
        Arrays.fill(red, Color.RED);
        photo.setPixels(red, 0, 20, 20, 20, 20, 20);
        File own = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(own)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("extra_picker_path", own.getPath()));
        CutoutStickerElement sticker = null;
        ElementContainerView container = null;
        for (int i = 0; i < 20 && sticker == null; i++) {
            JobRun.idle();
            Thread.sleep(100);
            for (ElementContainerView shown : containers(edit.getWindow().getDecorView(), new ArrayList<>())) {
                for (Object element : shown.getElementList()) {
                    if (element instanceof CutoutStickerElement) {
                        sticker = (CutoutStickerElement) element;
                        container = shown;
                    }
                }
            }
        }
        assertNotNull("the own photo is a cut-out sticker on the photo", sticker);
        assertFalse(sticker.isCutoutEnabled());

        RectF frame = sticker.getFrameRect();
        tap(container, frame.right - 20, frame.top);
        assertTrue("the cut-out button turns it on", sticker.isCutoutEnabled());
        ImageView shown = (ImageView) sticker.getShowingView();
        Bitmap cut = null;
        for (int i = 0; i < 50 && cut == null; i++) {
            Thread.sleep(100);
            JobRun.idle();
            cut = shown.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) shown.getDrawable()).getBitmap() : null;
        }
        assertNotNull("the cut-out shows", cut);
        assertEquals("the background is cut away", 0, Color.alpha(cut.getPixel(2, 2)));
        int subject = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertTrue("the subject stays", Color.alpha(subject) == 255 && Color.red(subject) > 200 && Color.green(subject) < 60);
    }

    /** The shown sticker containers (one a photo page). */
    private static List<ElementContainerView> containers(View view, List<ElementContainerView> found) {
        if (view instanceof ElementContainerView && view.isShown()) {
            found.add((ElementContainerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                containers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        JobRun.idle();
    }
}

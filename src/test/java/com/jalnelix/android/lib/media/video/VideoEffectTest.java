package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoEffectTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The effects panel lists the server's effects; one tapped is downloaded, then held and let go: it runs on the clip. */
    @Test
    public void holdAnEffectOnAClip() throws Exception {
        Activity editor = JobRun.build(toEditorOfClip(8000));
        view(editor, "material_category_list_fx_effect").performClick();
        JobRun.idle();
        View item = JobRun.waitForText(editor, "蓝调");
        assertNotNull("the panel lists the blue effect", item);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        for (int i = 0; i < 10 && MediaStoryBoard.getInstance().getModels().isEmpty(); i++) {
            JobRun.idle();
            item.performLongClick();
            JobRun.idle();
        }
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        JobRun.idle();
        assertEquals("one effect runs on the clip", 1, MediaStoryBoard.getInstance().getModels().size());
        EffectModel effect = (EffectModel) MediaStoryBoard.getInstance().getModels().get(0);
        assertEquals(4000000102L, effect.getEffectId());
        assertTrue("drawn by the downloaded shader", new File(effect.getEffectShaderPath()).length() > 0);
        assertEquals(1, MediaStoryBoard.getInstance().getEffectNodes().size());
    }
}

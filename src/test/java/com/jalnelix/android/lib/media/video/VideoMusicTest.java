package com.jalnelix.android.lib.media.video;

import static com.jalnelix.android.lib.media.MediaRun.toEditorOfClip;
import static com.jalnelix.android.lib.media.MediaRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoMusicTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /**
     * The music panel lists the server's music; the tapped piece is downloaded and set under the clip, and tapping it
     * again takes it off.
     */
    @Test
    public void putMusicUnderAClip() throws Exception {
        Intent toEditor = toEditorOfClip(8000);
        Activity editor = JobRun.build(toEditor);
        view(editor, "material_category_list_music").performClick();
        JobRun.idle();
        View item = JobRun.waitForText(editor, "晚风");
        assertNotNull("the panel lists the evening piece", item);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        MusicModel music = null;
        for (int i = 0; i < 10 && (music == null || music.getPath() == null); i++) {
            JobRun.idle();
            music = MediaStoryBoard.getInstance().getMusicModel();
        }
        assertNotNull("the clip gets the music", music);
        assertEquals(7000000102L, music.getEffectId());
        assertEquals("晚风", music.getTitle());
        assertTrue("it plays from the downloaded file", new File(music.getPath()).length() > 0);

        item.performClick();
        JobRun.idle();
        assertEquals("the second tap takes the music off", 0, MediaStoryBoard.getInstance().getMusicModel().getEffectId());
        assertNull(MediaStoryBoard.getInstance().getMusicModel().getPath());
    }
}

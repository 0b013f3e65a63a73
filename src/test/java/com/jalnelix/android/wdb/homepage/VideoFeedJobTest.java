package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video feed: a video's page opens on it, with its author and title, and pages on to the next videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void videoPageShowsTheVideoAndItsAuthor() throws Exception {
        // A user who has seen the swipe guides before (they loop their animation until touched).
        FileUtil.saveBoolean(RuntimeEnvironment.getApplication(), "video_guide_show2", true);
        FileUtil.saveBoolean(RuntimeEnvironment.getApplication(), "left_slide_guide_show2", true);
        Activity video = JobRun.open(JobRun.tabs(), "full_video_list?feedId=7002&authorId=1002");

        JobRun.idle(); dump(video.getWindow().getDecorView(), "");
        assertNotNull(JobRun.waitForText(video, "@云上茶铺"));
        assertNotNull(JobRun.waitForText(video, "三分钟学会泡普洱熟茶"));
    }

    static void dump(android.view.View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof android.view.ViewGroup && ind.length() < 40) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }
}

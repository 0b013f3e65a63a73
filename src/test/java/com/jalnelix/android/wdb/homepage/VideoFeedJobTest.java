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

        assertNotNull(JobRun.waitForText(video, "@云上茶铺"));
        assertNotNull(JobRun.waitForText(video, "三分钟学会泡普洱熟茶"));
        assertNotNull(JobRun.waitForText(video, "¥168.00"));
    }
}

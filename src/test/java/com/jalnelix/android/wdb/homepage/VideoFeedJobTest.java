package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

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

    /** Opens the flow on a video as a user who has seen the swipe guides (they loop their animation until touched). */
    private static Activity openVideo(String query) throws Exception {
        FileUtil.saveBoolean(RuntimeEnvironment.getApplication(), "video_guide_show2", true);
        FileUtil.saveBoolean(RuntimeEnvironment.getApplication(), "left_slide_guide_show2", true);
        return JobRun.open(JobRun.tabs(), "full_video_list?" + query);
    }

    @Test
    public void videoPageShowsTheVideoAndItsAuthor() throws Exception {
        Activity video = openVideo("feedId=7002&authorId=1002");

        assertNotNull(JobRun.waitForText(video, "@云上茶铺"));
        assertNotNull(JobRun.waitForText(video, "三分钟学会泡普洱熟茶"));
        assertNotNull(JobRun.waitForText(video, "¥168.00"));
    }

    @Test
    public void swipingLeftShowsTheAuthorsPage() throws Exception {
        Activity video = openVideo("feedId=7003&authorId=1003");
        ((ViewPager) video.findViewById(com.jalnelix.android.wdb.homepage.R.id.view_pager)).setCurrentItem(1);

        TextView city = JobRun.waitForText(video, "杭州");
        TextView name = ((View) city.getParent()).findViewById(com.jalnelix.android.wdb.homepage.R.id.user_name);
        assertEquals("花间美妆", name.getText().toString());
    }

    @Test
    public void openingMidFlowAlsoLoadsTheVideosBeforeIt() throws Exception {
        Activity video = openVideo("feedId=7004&authorId=1001&fromId=7004&fromAuthorId=1001");

        assertNotNull(JobRun.waitForText(video, "褚橙礼盒开箱"));
        JobRun.idle();
        WdRecyclerView list = video.findViewById(com.jalnelix.android.wdb.homepage.R.id.recyclerview);
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aVideoThatIsGoneShowsTheError() throws Exception {
        Activity video = openVideo("feedId=7999&authorId=1001");

        assertNotNull(JobRun.waitForText(video, "视频不存在"));
    }
}

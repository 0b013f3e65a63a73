package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.homepage.ui.PersonalVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile page: a seller_profile link opens the user's page with their name and city, and their videos. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void profileLinkOpensTheUsersPage() throws Exception {
        Activity page = JobRun.open(JobRun.tabs(), "seller_profile?userId=1003");
        assertEquals(PersonalVideoActivity.class, page.getClass());

        TextView city = JobRun.waitForText(page, "杭州");
        TextView name = ((View) city.getParent()).findViewById(R.id.user_name);
        assertEquals("花间美妆", name.getText().toString());
        // The videos tab lists the user's own videos.
        assertNotNull(JobRun.waitForText(page, "玫瑰护手霜这样涂才不黏"));
        TextView second = JobRun.waitForText(page, "补水面膜敷多久最好");
        assertEquals("花间美妆", ((TextView) ((View) second.getParent()).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theVideosListScrollsBeforeAnyPopIsShown() throws Exception {
        Activity page = JobRun.open(JobRun.tabs(), "seller_profile?userId=1003");
        View video = JobRun.waitForText(page, "玫瑰护手霜这样涂才不黏");
        while (!(video instanceof RecyclerView)) {
            video = (View) video.getParent();
        }
        // The first scroll of a tab reaches the page's pop check before any pop state was posted.
        video.scrollBy(0, 200);
        JobRun.idle();
        assertNotNull(JobRun.waitForText(page, "补水面膜敷多久最好"));
    }
}

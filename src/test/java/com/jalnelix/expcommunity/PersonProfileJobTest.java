package com.jalnelix.expcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.activity.PersonalProfileActivity;
import com.fenvolin.qualator.buyer.activity.feed.PersonalFeedListActivity;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's avatar on a community topic opens that user's profile, with the dynamics they published; their feed list. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void avatarOnATopicOpensTheAuthorsProfileWithTheirDynamics() throws Exception {
        FragmentActivity detail = (FragmentActivity) CommunityGroupJobTest.createGroup("13800007373", "摄影小组");
        Activity again = CommunityGroupJobTest.publish(detail, CommunityGroupJobTest.releasePage(detail), "今天拍到了晚霞");
        CommunityGroupJobTest.rowOf(JobRun.waitForText(again, "今天拍到了晚霞")).performClick();
        Intent toTopic = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        CommunityGroupJobTest.signOut(again);

        // Another user reads the topic and taps its author's avatar.
        AccountJobTest.signIn("13800007474");
        Activity topic = JobRun.build(toTopic);
        assertNotNull(JobRun.waitForText(topic, "今天拍到了晚霞"));
        topic.findViewById(R.id.head_icon).performClick();
        Activity profile = CommunityGroupJobTest.next();
        assertEquals(PersonalProfileActivity.class, profile.getClass());
        assertNotNull(JobRun.waitForText(profile, "用户7373"));
        // Opened from a group topic, the profile shows the groups tab; the buyer taps 动态 for the dynamics.
        JobRun.waitForText(profile, "动态").performClick();
        assertNotNull(JobRun.waitForText(profile, "今天拍到了晚霞"));
    }

    @Test
    public void feedListLinkShowsTheUsersDynamics() throws Exception {
        FragmentActivity detail = (FragmentActivity) CommunityGroupJobTest.createGroup("13800007676", "骑行小组");
        CommunityGroupJobTest.publish(detail, CommunityGroupJobTest.releasePage(detail), "环湖骑行四十公里");
        String uid = JobRun.gateway().community.group("骑行小组").getJSONArray("members").getJSONObject(0).getString("memberId");
        Activity feeds = JobRun.open(detail, "person_feed_list?userId=" + uid);
        assertEquals(PersonalFeedListActivity.class, feeds.getClass());
        assertNotNull(JobRun.waitForText(feeds, "环湖骑行四十公里"));
        assertNotNull(JobRun.waitForText(feeds, "用户7676"));
    }
}

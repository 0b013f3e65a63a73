package com.jalnelix.android.wdb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.search.activity.AllUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The users' search list: the link's keyword finds the users whose name holds it. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void keywordListsTheUsersNamedByIt() throws Exception {
        Activity list = JobRun.open(AccountJobTest.signIn("13800007575"), "search_user_list?keyword=7575");
        assertEquals(AllUserActivity.class, list.getClass());
        assertNotNull(JobRun.waitForText(list, "用户7575"));
    }
}

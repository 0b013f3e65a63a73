package com.jalnelix.expcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Groups: a signed-in user creates one from its route, and only one. */
@RunWith(RobolectricTestRunner.class)
public class CommunityGroupJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void createGroupAsksForANameThenShowsTheNewGroup() throws Exception {
        Activity create = JobRun.open(AccountJobTest.signIn("13800005151"), "group_create");
        JobRun.idle();
        assertTrue(create.findViewById(R.id.create_group_btn).isEnabled());
        create.findViewById(R.id.create_group_btn).performClick();
        JobRun.idle();

        create.findViewById(R.id.create_finish_btn).performClick();
        assertEquals(create.getString(R.string.create_group_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.group_name_edit)).setText("周末烘焙圈");
        ((EditText) create.findViewById(R.id.group_description_edit)).setText("每周分享一款面包");
        create.findViewById(R.id.create_finish_btn).performClick();
        assertNotNull(JobRun.waitForText(create, "周末烘焙圈"));
        assertNotNull(JobRun.waitForText(create, "1成员"));
        assertEquals("每周分享一款面包", JobRun.gateway().community.group("周末烘焙圈").getString("description"));

        // One group each: the page opened again does not offer to create another.
        Activity again = JobRun.open(create, "group_create");
        JobRun.idle();
        assertFalse(again.findViewById(R.id.create_group_btn).isEnabled());
    }
}

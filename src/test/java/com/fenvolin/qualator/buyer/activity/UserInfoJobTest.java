package com.fenvolin.qualator.buyer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → user info: the signed-in buyer sees the profile and writes a bio. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void userInfoShowsTheBuyerAndSavesTheBio() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800004444");
        Activity settings = JobRun.open(tabs, "settings");
        settings.findViewById(R.id.my_info).performClick();
        Activity info = JobRun.build(AccountJobTest.next());
        assertEquals(UserInfoActivity.class, info.getClass());
        assertNotNull(JobRun.waitForText(info, "未添加"));

        info.findViewById(R.id.panel_user_introduction).performClick();
        Activity edit = JobRun.build(AccountJobTest.next());
        EditText bio = edit.findViewById(R.id.et_introduction);
        // A bio of blanks only is refused on the page.
        bio.setText("   ");
        edit.findViewById(R.id.save).performClick();
        JobRun.idle();
        assertEquals(null, JobRun.gateway().accounts.profile("13800004444", "introduction"));
        bio.setText("爱喝茶的买家");
        edit.findViewById(R.id.save).performClick();
        JobRun.idle();
        assertEquals("爱喝茶的买家", JobRun.gateway().accounts.profile("13800004444", "introduction"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void buyerWithoutGenderOpensTheGenderScreen() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800004446");
        Activity settings = JobRun.open(tabs, "settings");
        settings.findViewById(R.id.my_info).performClick();
        Activity info = JobRun.build(AccountJobTest.next());
        assertEquals(UserInfoActivity.class, info.getClass());

        info.findViewById(R.id.panel_user_sexy).performClick();
        Intent started = AccountJobTest.next();
        assertNotNull("the gender row opened nothing", started);
        assertEquals(com.jalnelix.android.wdb.my.ui.activity.UpdateGenderActivity.class.getName(),
                started.getComponent().getClassName());
    }
}

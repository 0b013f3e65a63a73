package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: the buyer, signed in by SMS code as the first start asks, renames the profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void editProfileNickname() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800002222");
        Activity edit = JobRun.open(tabs, "edit_nickname?nickname=" + "用户2222");
        EditText name = edit.findViewById(R.id.editor_nickname);
        // An empty name is refused on the page.
        name.setText("");
        edit.findViewById(R.id.save).performClick();
        JobRun.idle();
        assertEquals("用户2222", JobRun.gateway().accounts.profile("13800002222", "nickname"));
        name.setText("小明\n的店 ");
        edit.findViewById(R.id.save).performClick();
        JobRun.idle();
        assertEquals("小明的店", JobRun.gateway().accounts.profile("13800002222", "nickname"));
        assertTrue(edit.isFinishing());
    }
}

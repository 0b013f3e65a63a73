package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.my.ui.activity.NotifySettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: from the settings, the buyer turns the message sound off and it stays off when the page opens again. */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void soundTurnedOffStaysOff() throws Exception {
        Activity settings = JobRun.open(JobRun.tabs(), "settings");
        settings.findViewById(R.id.notify_info).performClick();
        Activity notify = JobRun.build(AccountJobTest.next());
        assertEquals(NotifySettingActivity.class, notify.getClass());
        assertTrue(notify.findViewById(R.id.voice_status).isSelected());
        notify.findViewById(R.id.voice_view).performClick();
        assertFalse(notify.findViewById(R.id.voice_status).isSelected());

        settings.findViewById(R.id.notify_info).performClick();
        Activity again = JobRun.build(AccountJobTest.next());
        assertFalse(again.findViewById(R.id.voice_status).isSelected());
    }
}

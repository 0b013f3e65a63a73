package com.jalnelix.android.wdb.business.common.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.main.ui.activity.NegativeFeedbackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The negative feedback sheet of a "guess you like" good: its item choices, and "not interested" closes it with a note. */
@RunWith(RobolectricTestRunner.class)
public class NegativeFeedbackJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void notInterestedClosesTheSheet() throws Exception {
        Activity sheet = JobRun.open(JobRun.tabs(), "negative_feedback?fromSource=guess_you_like&itemId=2003");
        assertEquals(NegativeFeedbackActivity.class, sheet.getClass());
        assertNotNull(JobRun.waitForText(sheet, "屏蔽更多同类"));
        View row = JobRun.waitForText(sheet, "商品不感兴趣");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(sheet.isFinishing());
        assertEquals("将减少类似商品推荐", JobRun.waitForToast("将减少类似商品推荐"));
    }
}

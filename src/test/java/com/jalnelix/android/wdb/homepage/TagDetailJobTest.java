package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Bundle;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.SearchJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tag's page: the tag, and the shops with goods of it. */
@RunWith(RobolectricTestRunner.class)
public class TagDetailJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void tagDetailListsTheShopsOfTheTag() throws Exception {
        Bundle tag = new Bundle();
        tag.putString("tagId", "3003");
        tag.putString("tagName", "玫瑰花茶的泡法");
        WDBRoute.feedTagDetail(JobRun.tabs(), tag);
        Activity detail = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        assertNotNull(JobRun.waitForText(detail, "#玫瑰花茶的泡法"));
        assertNotNull(JobRun.waitForText(detail, "云上茶铺"));
        assertNotNull(JobRun.waitForText(detail, "花间美妆"));
    }
}

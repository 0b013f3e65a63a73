package com.jalnelix.android.wdb.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.homepage.ui.TagDetailActivity;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shop tag among the goods found from the main tabs' search opens the tag's page with its shops. */
@RunWith(RobolectricTestRunner.class)
public class ShopTagJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aShopTagOpensItsShops() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("玫瑰");
        search.findViewById(R.id.search).performClick();
        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        assertNotNull(JobRun.waitForText(results, "玫瑰精油"));
        RecyclerView list = SearchJobTest.find(results.getWindow().getDecorView(), RecyclerView.class);
        // As a buyer swipes to the end: the header folds away and the list's last rows come up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.fling(0, list.getMaxFlingVelocity());
        JobRun.idle();
        View tag = JobRun.waitForText(results, "#玫瑰花茶的泡法");
        while (!tag.hasOnClickListeners()) {
            tag = (View) tag.getParent();
        }
        tag.performClick();
        Intent opened = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(TagDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity detail = JobRun.build(opened);
        assertNotNull(JobRun.waitForText(detail, "云上茶铺"));
        assertNotNull(JobRun.waitForText(detail, "花间美妆"));
    }
}

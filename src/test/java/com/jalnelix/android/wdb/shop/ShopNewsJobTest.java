package com.jalnelix.android.wdb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.activity.feed.FeedAttDisDetailActivity;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.SearchJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A shop's news: the goods it put on the shelf, under the day they went up, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ShopNewsJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void aShopsNewsListsItsNewGoods() throws Exception {
        WDBRoute.feedDisDetail(JobRun.tabs(), Collections.singletonMap("shop_id", "1001"));
        Activity news = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(FeedAttDisDetailActivity.class, news.getClass());

        assertNotNull(JobRun.waitForText(news, "山间果园"));
        assertNotNull(JobRun.waitForText(news, "今天"));
        assertNotNull(JobRun.waitForText(news, "褚橙 礼盒 10斤"));
        assertNotNull(JobRun.waitForText(news, "上新"));
        RecyclerView list = SearchJobTest.find(news.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertNotNull(JobRun.waitForText(news, "丑橘 5斤装"));
    }
}

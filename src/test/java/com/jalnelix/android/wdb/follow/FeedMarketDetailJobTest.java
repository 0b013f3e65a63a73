package com.jalnelix.android.wdb.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.follow.activity.FeedMarketCardDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A shop's published activity as a market: its link (as a seller's update card writes it) opens its goods. */
@RunWith(RobolectricTestRunner.class)
public class FeedMarketDetailJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void marketLinkOpensThePublishedActivityWithItsGoods() throws Exception {
        JobRun.gateway().accounts.openShop("13800009494", "1001");
        Activity from = AccountJobTest.signIn("13800009494");
        Activity choose = JobRun.open(from, "choose_activity");
        View discount = JobRun.waitForText(choose, "山间果园全店折扣");
        while (!(discount.getParent() instanceof RecyclerView)) {
            discount = (View) discount.getParent();
        }
        discount.performClick();
        Activity release = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.waitForText(release, "山间果园全店折扣");
        ((EditText) release.findViewById(com.fenvolin.qualator.buyer.R.id.edit_text)).setText("蓝莓橘子一起打折");
        release.findViewById(com.fenvolin.qualator.buyer.R.id.release_btn).performClick();
        JobRun.waitForToast("发布成功");

        List<JSONObject> posts = JobRun.gateway().shopActivities.posts();
        String feedId = posts.get(posts.size() - 1).getString("feedId");
        assertTrue(Nav.from(from).toUri("buyerapp://wdb/feed_market_detail?feedId=" + feedId + "&authorId=1001"));
        Activity market = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(FeedMarketCardDetailActivity.class, market.getClass());
        assertNotNull(JobRun.waitForText(market, "山间果园全店折扣"));
        assertNotNull(JobRun.waitForText(market, "云南蓝莓 125g 4盒"));
        assertNotNull(JobRun.waitForText(market, "褚橙 礼盒 10斤"));
    }

    /** A market whose detail answers no data says it is empty. */
    @Test
    public void aMarketWithoutDataShowsItIsEmpty() throws Exception {
        Activity from = AccountJobTest.signIn("13800009495");
        JobRun.gateway().register("ares", "feed.getMultiItemActivityDetail", "1.0", call -> null);
        assertTrue(Nav.from(from).toUri("buyerapp://wdb/feed_market_detail?feedId=1&authorId=1001"));
        Activity market = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(market, "暂无数据"));
        JobRun.gateway().markets.registerWith(JobRun.gateway());
    }
}

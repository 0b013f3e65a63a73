package com.jalnelix.android.wdb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shop's link opens its detail page, which shows the shop's name (an unknown shop, the server's reason). */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void shopLinkShowsTheShopsName() throws Exception {
        // The shop's route hands the shop to its detail page (https://wx/shop_detail).
        JobRun.open(JobRun.tabs(), "shop_detail?shopId=1002");
        Activity detail = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(detail, "云上茶铺"));
    }

    @Test
    public void unknownShopShowsTheServersReason() throws Exception {
        JobRun.open(JobRun.tabs(), "shop_detail?shopId=9999");
        Activity detail = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(detail, "店铺不存在"));
    }

    @Test
    public void theAllTabShowsTheShopsGoods() throws Exception {
        JobRun.open(JobRun.tabs(), "shop_detail?shopId=1002");
        Activity detail = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(detail, "云上茶铺"));
        // The tab's title sits in the tab the buyer taps.
        View tab = JobRun.waitForText(detail, "全部");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        JobRun.idle();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
        // The all tab's list holds the shop's goods; the buyer scrolls it, and the shop's head folds away above the
        // tab row.
        assertNotNull(JobRun.scrollTo(detail, "普洱熟茶 357g 茶饼"));
        assertNotNull(JobRun.findText(detail.getWindow().getDecorView(), "¥168"));
    }

    /** A shop link whose tab is no number opens the shop on its home tab. */
    @Test
    public void aShopLinkWithAnUnreadableTabStillOpensOnTheHomeTab() throws Exception {
        JobRun.open(JobRun.tabs(), "shop_detail?shopId=1002&tabId=all");
        Activity detail = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(detail, "云上茶铺"));
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** A coupon sent without its terms leaves the activity tab open. */
    @Test
    public void aCouponWithoutItsTermsLeavesTheActivityTabOpen() throws Exception {
        JobRun.gateway().register("decorate", "activity.getShopActivityFeeds", "1.0", call -> {
            JSONObject bare = new JSONObject();
            bare.put("bizId", "c1");
            JSONArray entries = new JSONArray();
            entries.add(bare);
            JSONObject feed = new JSONObject();
            feed.put("feedType", "coupon");
            feed.put("defaultShowCount", 3);
            feed.put("feedDOList", entries);
            JSONArray feeds = new JSONArray();
            feeds.add(feed);
            return feeds;
        });
        JobRun.open(JobRun.tabs(), "shop_detail?shopId=1002");
        Activity detail = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(detail, "云上茶铺"));
        View tab = JobRun.waitForText(detail, "活动");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        JobRun.idle();
        JobRun.draw(detail);
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
    }
}

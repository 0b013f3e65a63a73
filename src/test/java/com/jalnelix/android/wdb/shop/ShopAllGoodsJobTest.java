package com.jalnelix.android.wdb.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.SearchJobTest;
import com.jalnelix.android.wdb.shop.fragment.ShopDiscountFragmentV1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shop's categories: "all goods" on its search page opens the shop's goods, with their prices and sales. */
@RunWith(RobolectricTestRunner.class)
public class ShopAllGoodsJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void allGoodsListsTheShopsGoods() throws Exception {
        Bundle shop = new Bundle();
        shop.putString("shopId", "1002");
        WDBRoute.searchGoodsInShop(JobRun.tabs(), shop);
        Activity search = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.waitForText(search, "全部商品").performClick();

        Activity all = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(all, "¥168.00"));
        assertNotNull(JobRun.waitForText(all, "销量210"));
    }

    /** The hot and new tabs order the shop's goods by sales and by shelf time. */
    @Test
    public void hotAndNewTabsOrderTheShopsGoods() throws Exception {
        Bundle shop = new Bundle();
        shop.putString("shopId", "1002");
        WDBRoute.searchGoodsInShop(JobRun.tabs(), shop);
        Activity search = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.waitForText(search, "全部商品").performClick();
        Activity all = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(all, "¥168.00"));

        JobRun.waitForText(all, "热销").performClick();
        assertTrue(firstGood(all, 1).contains("玫瑰花茶"));
        JobRun.waitForText(all, "上新").performClick();
        assertTrue(firstGood(all, 2).contains("滇红"));
    }

    /** The texts of the first good the tab's page shows, once it has loaded. */
    private static String firstGood(Activity page, int tab) {
        ViewPager pager = SearchJobTest.find(page.getWindow().getDecorView(), ViewPager.class);
        String tag = "android:switcher:" + pager.getId() + ":" + tab;
        for (int i = 0; i < 30; i++) {
            JobRun.idle();
            ShopDiscountFragmentV1 goods = (ShopDiscountFragmentV1)
                    ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag(tag);
            // The new tab heads its goods with their shelf date.
            for (int row = 0; goods != null && goods.getContentView() != null && row < goods.getContentView().getChildCount(); row++) {
                String shown = SearchJobTest.text(goods.getContentView().getChildAt(row));
                if (shown.contains("¥")) {
                    return shown;
                }
            }
        }
        return "";
    }
}

package com.jalnelix.android.wdb.shop;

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
}

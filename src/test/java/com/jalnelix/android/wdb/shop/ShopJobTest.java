package com.jalnelix.android.wdb.shop;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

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

/** A shop's search page: its categories, and a keyword that finds the shop's own goods. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void searchInShopFindsItsGoods() throws Exception {
        Bundle shop = new Bundle();
        shop.putString("shopId", "1002");
        WDBRoute.searchGoodsInShop(JobRun.tabs(), shop);
        Activity search = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull("the shop's categories", JobRun.waitForText(search, "普洱"));
        ((EditText) search.findViewById(R.id.search_keyword)).setText("花茶");
        search.findViewById(R.id.search).performClick();

        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        // The shop's own good, with its price, before the goods it recommends.
        assertNotNull(JobRun.waitForText(results, "¥39.00"));
    }
}

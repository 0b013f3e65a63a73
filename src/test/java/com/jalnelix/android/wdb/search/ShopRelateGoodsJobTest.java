package com.jalnelix.android.wdb.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.activity.search.ShopRelateGoodsActivity;
import com.jalnelix.android.wdb.route.WDBRoute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A goods search row's "related goods" of its shop: the route the row's holder calls, with the shop
 * and keyword it sends (the stand-in's goods search shows no row with that entry), lists the shop's
 * goods for the keyword, then the other shops' matching goods.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopRelateGoodsJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void relatedGoodsListTheShopsGoodsForTheKeyword() throws Exception {
        Activity search = JobRun.open(JobRun.tabs(), "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText("玫瑰");
        search.findViewById(R.id.search).performClick();
        Activity results = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertNotNull(JobRun.waitForText(results, "玫瑰花茶"));

        Bundle bundle = new Bundle();
        bundle.putString("shopId", "1002");
        bundle.putString("keyword", "玫瑰");
        assertTrue(WDBRoute.shopRelateGoods(results, bundle));
        Activity related = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));

        assertTrue(related instanceof ShopRelateGoodsActivity);
        assertNotNull(JobRun.waitForText(related, "云上茶铺"));
        assertNotNull(JobRun.findText(related.getWindow().getDecorView(), "进店"));
        String shown = SearchJobTest.text(related.getWindow().getDecorView());
        assertTrue(shown, shown.contains("玫瑰花茶") && !shown.contains("普洱熟茶"));
        // Fewer than a page: the list ends with the other shops' goods for the keyword.
        RecyclerView list = SearchJobTest.find(related.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertNotNull(JobRun.waitForText(related, "玫瑰精油"));
        shown = SearchJobTest.text(related.getWindow().getDecorView());
        assertTrue(shown, shown.contains("其他相关推荐") && shown.indexOf("其他相关推荐") < shown.indexOf("玫瑰精油"));
        assertFalse(shown, shown.contains("补水面膜") || shown.contains("普洱熟茶"));
    }
}

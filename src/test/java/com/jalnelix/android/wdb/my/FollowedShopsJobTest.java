package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TabHost;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.my.ui.activity.ShopListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My: Mine → followed shops lists the shops the buyer follows, each with its new goods. */
@RunWith(RobolectricTestRunner.class)
public class FollowedShopsJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void followedShopsShowFromTheMineTab() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800006666");
        // The buyer follows a shop, as a shop's follow button does (without the group picker).
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = "1002";
        SyveVanControlCenter.getInstance().collectShop(request, null, false);
        JobRun.idle();

        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        JobRun.idle();
        tabs.findViewById(R.id.shop_item).performClick();
        Activity followed = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(ShopListActivity.class, followed.getClass());
        assertNotNull(JobRun.waitForText(followed, "云上茶铺"));
        // Under the shop, its new goods: the tea shop's three goods.
        assertNotNull(JobRun.waitForText(followed, "上新3件"));
    }
}

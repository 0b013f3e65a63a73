package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.request.CollectCommodityRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.group.collect.CommonService;
import com.jalnelix.transaction.address.AddressJobTest;
import com.jalnelix.transaction.cart.FindSimilarItemActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My: the goods a signed-in buyer collected show in the collections. */
@RunWith(RobolectricTestRunner.class)
public class ProductCollectJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The buyer collects the goods, as a goods card does. */
    public static void collect(String... itemIds) {
        for (String itemId : itemIds) {
            CollectCommodityRequest request = new CollectCommodityRequest();
            request.itemId = itemId;
            ThorManager.getInstance().getService(CommonService.class).collectItem(request, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object o) {
                }

                @Override
                public void onFailure(ThorException e) {
                }
            });
        }
        JobRun.idle();
    }

    @Test
    public void collectedGoodsShowInTheCollections() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        collect("2004", "2008");
        Activity collections = JobRun.open(tabs, "product_collect");
        assertNotNull(JobRun.waitForText(collections, "普洱熟茶 357g 茶饼"));
        assertNotNull(JobRun.waitForText(collections, "补水面膜 10片"));
    }

    @Test
    public void findSimilarOpensTheGoodsOfItsKind() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007778");
        collect("2002");
        Activity collections = JobRun.open(tabs, "product_collect");
        AddressJobTest.tap(collections, "找相似");
        Activity similar = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(FindSimilarItemActivity.class, similar.getClass());
        // The good asked about heads the list; the goods of its kind follow, its own category (柑橘) first.
        assertNotNull(JobRun.waitForText(similar, "丑橘 5斤装"));
        assertNotNull(JobRun.waitForText(similar, "褚橙 礼盒 10斤"));
        assertNotNull(JobRun.waitForText(similar, "云南蓝莓 125g 4盒"));
    }
}

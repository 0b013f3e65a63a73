package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.request.CollectCommodityRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.group.collect.CommonService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: the goods a signed-in buyer collected show in the collections. */
@RunWith(RobolectricTestRunner.class)
public class ProductCollectJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void collectedGoodsShowInTheCollections() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        // The buyer collects two goods, as a goods card does.
        for (String itemId : new String[]{"2004", "2008"}) {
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
        Activity collections = JobRun.open(tabs, "product_collect");
        assertNotNull(JobRun.waitForText(collections, "普洱熟茶 357g 茶饼"));
        assertNotNull(JobRun.waitForText(collections, "补水面膜 10片"));
    }
}

package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.backuser.bean.WriteSayingRequest;
import com.fenvolin.qualator.buyer.vap.AresVapService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: a returning customer's saying on a shop shows in the shop's returning-customer list. */
@RunWith(RobolectricTestRunner.class)
public class BackUserJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void sayingShowsInTheShopsList() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800001234");
        // The buyer writes a saying on the fruit shop, as the write page sends it.
        WriteSayingRequest request = new WriteSayingRequest();
        request.shopId = "1001";
        request.text = "第三次回购，蓝莓很新鲜";
        request.itemIdList.add("2001");
        ThorManager.getInstance().getService(AresVapService.class).writeBackUserSaying(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
        JobRun.idle();
        Activity list = JobRun.open(tabs, "repur_say_list?shopId=1001");
        assertNotNull(JobRun.waitForText(list, "第三次回购，蓝莓很新鲜"));
        assertNotNull(JobRun.waitForText(list, "用户1234"));
    }
}

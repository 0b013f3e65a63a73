package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;

import melrelor.api2.GoodsThorApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: the buyer, signed in by SMS code as the first start asks, sees the coupons taken. */
@RunWith(RobolectricTestRunner.class)
public class UserCouponsJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void myCouponsListTheFetchedOnes() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800003333");
        // The buyer takes two shops' coupons as a goods page does.
        for (String[] coupon : new String[][]{{"5001", "1001"}, {"5003", "1002"}}) {
            FetchShopCouponReqDTO req = new FetchShopCouponReqDTO();
            req.couponId = coupon[0];
            req.shopId = coupon[1];
            ThorManager.getInstance().getService(GoodsThorApi.class).fetchShopCoupon(req, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object o) {
                }

                @Override
                public void onFailure(ThorException e) {
                }
            });
        }
        JobRun.idle();
        Activity coupons = JobRun.open(tabs, "my_coupons");
        assertNotNull(JobRun.waitForText(coupons, "满50元可用"));
        assertNotNull(JobRun.waitForText(coupons, "满60元可用"));
    }
}

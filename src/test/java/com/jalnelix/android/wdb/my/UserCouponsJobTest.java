package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.transaction.vap.buy.BuyService;
import com.jalnelix.transaction.vap.buy.model.CreateOrderReqItemModel;
import com.jalnelix.transaction.vap.buy.model.CreateOrderReqProxyDTO;
import com.jalnelix.transaction.vap.buy.model.CreateOrderReqShopInfo;
import com.jalnelix.transaction.vap.buy.model.ItemDiscount;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;

import melrelor.api2.GoodsThorApi;

import java.util.Collections;

import standin.gateway.ApiError;
import standin.gateway.GatewayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My: the buyer, signed in by SMS code as the first start asks, sees the coupons taken, the used and expired ones
 * folded behind the look-more row.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCouponsJobTest {

    private static final ThorCallback IGNORED = new ThorCallback() {
        @Override
        public void onSuccess(ThorStatus status, Object o) {
        }

        @Override
        public void onFailure(ThorException e) {
        }
    };

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void myCouponsListTheFetchedOnes() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800003333");
        // A shop puts out a coupon that ends in three seconds.
        long end = System.currentTimeMillis() + 3000;
        String brief = String.valueOf(JobRun.gateway().coupons.publish("1003", 300, 3000, 1, end));
        // The buyer takes shops' coupons as a goods page does.
        for (String[] coupon : new String[][]{{"5001", "1001"}, {"5003", "1002"}, {"5002", "1001"}, {brief, "1003"}}) {
            FetchShopCouponReqDTO req = new FetchShopCouponReqDTO();
            req.couponId = coupon[0];
            req.shopId = coupon[1];
            ThorManager.getInstance().getService(GoodsThorApi.class).fetchShopCoupon(req, IGNORED);
        }
        JobRun.idle();
        // An order of the orchard's oranges (128 yuan) uses its coupon of 10 off 100.
        CreateOrderReqItemModel item = new CreateOrderReqItemModel();
        item.itemId = "2003";
        item.quantity = "1";
        ItemDiscount discount = new ItemDiscount();
        discount.id = "5002";
        discount.isChecked = 1;
        CreateOrderReqShopInfo shop = new CreateOrderReqShopInfo();
        shop.setItemInfoList(Collections.singletonList(item));
        shop.setDiscountList(Collections.singletonList(discount));
        CreateOrderReqProxyDTO order = new CreateOrderReqProxyDTO();
        order.setShopInfos(Collections.singletonList(shop));
        ThorManager.getInstance().getService(BuyService.class).createOrder(order, IGNORED);
        JobRun.idle();
        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 100));

        Activity coupons = JobRun.open(tabs, "my_coupons");
        assertNotNull(JobRun.waitForText(coupons, "满50元可用"));
        assertNotNull(JobRun.waitForText(coupons, "满60元可用"));
        assertNotNull(JobRun.waitForText(coupons, "云上茶铺"));
        assertNull(JobRun.findText(coupons.getWindow().getDecorView(), "已使用"));
        JobRun.scrollTo(coupons, "查看已失效的券").performClick();
        assertNotNull(JobRun.scrollTo(coupons, "已使用"));
        assertNotNull(JobRun.scrollTo(coupons, "满100元可用"));
        assertNotNull(JobRun.scrollTo(coupons, "已过期"));
        assertNotNull(JobRun.scrollTo(coupons, "花间美妆"));
    }

    /** The gateway says the login token expired; the silent token refresh works, so the buyer stays signed in. */
    @Test
    public void refreshedTokenKeepsTheLogin() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800003334");
        GatewayServer gateway = JobRun.gateway();
        String token = ACHelper.getLoginToken(tabs);
        gateway.register("passport", "refresh.token", "1.0", call -> {
            JSONObject result = new JSONObject();
            result.put("loginToken", token);
            return result;
        });
        gateway.register("ares", "coupon.getBuyerCoupons", "1.0", call -> {
            throw new ApiError(3, "need refresh token", "登录已过期，请重新登录");
        });
        JobRun.open(tabs, "my_coupons");
        JobRun.idle();
        assertTrue(gateway.accounts.signedIn("13800003334"));
        assertTrue(ACHelper.isLogin());
    }
}

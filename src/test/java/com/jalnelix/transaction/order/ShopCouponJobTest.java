package com.jalnelix.transaction.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.goods.dialog.CouponDetailDialogActivity;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.CartJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order confirm's shop row opens the shop's coupons by their link (goods_coupon_dialog), where the buyer fetches one. */
@RunWith(RobolectricTestRunner.class)
public class ShopCouponJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theOrderConfirmsShopRowOpensTheShopsCoupons() throws Exception {
        MainTabsActivity tabs = CartJobTest.signedInTabs();
        CartJobTest.addToCart("2001", 1);
        CartJobTest.addAddress("张三", "翠湖路1号");
        Activity cart = JobRun.open(tabs, "cart");
        CartJobTest.line(cart, "云南蓝莓").findViewById(R.id.item_select_area).performClick();
        JobRun.idle();
        cart.findViewById(R.id.pay).performClick();
        JobRun.idle();
        Intent toOrder = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(OrderConfirmActivity.class.getName(), toOrder.getComponent().getClassName());
        Activity order = JobRun.build(toOrder);
        assertNotNull(JobRun.waitForText(order, "¥59.90"));
        // The shop's row comes after the address block, scrolled to as the buyer would.
        ((RecyclerView) order.findViewById(R.id.order_confirm_list)).scrollToPosition(1);
        assertNotNull(JobRun.waitForText(order, "山间果园"));

        order.findViewById(R.id.get_coupon_img).performClick();
        Intent toCoupons = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(CouponDetailDialogActivity.class.getName(), toCoupons.getComponent().getClassName());
        assertEquals("2001", toCoupons.getStringArrayListExtra("itemIds").get(0));
        Activity coupons = JobRun.build(toCoupons);
        assertNotNull("the shop's other coupon is not listed", JobRun.waitForText(coupons, "满100元可用"));
        ViewGroup row = (ViewGroup) JobRun.waitForText(coupons, "满50元可用").getParent();
        View fetch = row.getChildAt(row.getChildCount() - 1);
        fetch.performClick();
        assertEquals("领取成功", JobRun.waitForToast("领取成功"));
        // One a buyer: the fetched coupon can't be fetched again.
        assertEquals(View.GONE, fetch.getVisibility());

        coupons.findViewById(com.jalnelix.android.wdb.goods.R.id.close_btn).performClick();
        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
    }
}

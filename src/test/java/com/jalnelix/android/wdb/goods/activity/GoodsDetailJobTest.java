package com.jalnelix.android.wdb.goods.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.transaction.cart.CartJobTest;
import com.jalnelix.transaction.cart.SkuDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The goods page as a buyer uses it: the good loads, and its count chosen goes into the cart. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The text shown somewhere down the page, scrolled to as the buyer would; null when none shows it. */
    private static TextView scrollTo(Activity page, String text) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int pass = 0; pass < 5; pass++) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                JobRun.idle();
                TextView found = find(page.getWindow().getDecorView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Button button(Activity activity, String text) {
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void goodsPageLoadsAndAddsTheChosenCountToTheCart() throws Exception {
        MainTabsActivity tabs = CartJobTest.signedInTabs();
        Activity goods = JobRun.open(tabs, "goods_detail?product_id=2001");
        assertNotNull("the good's name did not show", scrollTo(goods, "云南蓝莓 125g 4盒"));
        assertNotNull("its description did not show", scrollTo(goods, "云南蓝莓 125g 4盒，昆明山间果园发货"));

        goods.findViewById(R.id.wdb_add_shopping_cart_btn).performClick();
        JobRun.idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("adding to the cart opened no chooser", chooser);
        assertEquals(SkuDialogActivity.class.getName(), chooser.getComponent().getClassName());
        Activity sku = JobRun.build(chooser);
        assertNotNull("the chooser showed no price", JobRun.waitForText(sku, "59.90"));
        // Fewer than one is refused, then two are chosen.
        button(sku, "-").performClick();
        assertEquals("1", JobRun.waitForText(sku, "1").getText().toString());
        button(sku, "+").performClick();
        button(sku, "加入购物车").performClick();
        JobRun.idle();
        assertEquals("已加入购物车", String.valueOf(ShadowToast.getTextOfLatestToast()));

        Activity cart = JobRun.open(goods, "cart");
        assertEquals("2", ((TextView) CartJobTest.line(cart, "云南蓝莓").findViewById(
                com.jalnelix.transaction.R.id.txt_amount)).getText().toString());
    }
}

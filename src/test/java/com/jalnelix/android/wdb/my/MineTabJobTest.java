package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.order.OrderJobTest;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.gateway.GatewayServer;

/** My: the Mine tab shows the signed-in buyer's name and counts, and its liked goods open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MineTabJobTest {
    /** The tabs a test showed Mine in. */
    private Activity tabs;

    /**
     * The tabs' window is closed when a test ends, before the instrumentation is put back, so that its views' detach
     * work (the liked goods' video views stop watching the network) runs where their receiver was registered, and not
     * in the next test.
     */
    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        if (tabs != null) {
            tabs.getWindowManager().removeViewImmediate(tabs.getWindow().getDecorView());
        }
        LaunchHookReset.restore();
    }

    @Test
    public void mineTabShowsTheBuyer() throws Exception {
        tabs = AccountJobTest.signIn("13800009999");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        // Before the profile's name is read the buyer shows as the masked phone.
        assertNotNull(JobRun.waitForText(tabs, "138****9999"));
    }

    @Test
    public void mineHeaderShowsTheOrdersOfEachState() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        tabs = OrderJobTest.signedInWithOrders(gateway, ids);
        gateway.orders.markPaid(Collections.singletonList(ids[1]));
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        assertNotNull(JobRun.waitForText(tabs, "待付款"));
        View orders = tabs.findViewById(R.id.order_view);
        TextView unpaid = orders.findViewById(R.id.order_pending_payment_pannel).findViewById(R.id.order_count_txt);
        TextView unshipped = orders.findViewById(R.id.order_pending_shipped_pannel).findViewById(R.id.order_count_txt);
        for (int i = 0; i < 30 && unpaid.getVisibility() != View.VISIBLE; i++) {
            JobRun.idle();
        }
        assertEquals("1", unpaid.getText().toString());
        assertEquals("1", unshipped.getText().toString());
        assertEquals(View.GONE, orders.findViewById(R.id.order_pending_receiving_pannel).findViewById(R.id.order_count_txt).getVisibility());
    }

    @Test
    public void aLikedGoodTappedOpensItsPage() throws Exception {
        tabs = AccountJobTest.signIn("13800009191");
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_MYWDBUYER);
        assertNotNull(JobRun.waitForText(tabs, "大家都喜欢"));
        RecyclerView list = ((WdRecyclerView) tabs.findViewById(R.id.ptr_recycler_view)).getContentView();
        TextView name = JobRun.findText(list, "云南蓝莓 125g 4盒");
        for (int i = 0; i < 10 && name == null; i++) {
            // The buyer scrolls down to the liked goods below the header.
            list.scrollBy(0, 200);
            JobRun.idle();
            name = JobRun.findText(list, "云南蓝莓 125g 4盒");
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Pages the sign-in left started are set aside, so the next one is the card's.
        }
        // The buyer brings the card to the middle of the screen and touches its name.
        int[] at = new int[2];
        name.getLocationInWindow(at);
        list.scrollBy(0, at[1] - tabs.getWindow().getDecorView().getHeight() / 2);
        JobRun.idle();
        name = JobRun.findText(list, "云南蓝莓 125g 4盒");
        name.getLocationInWindow(at);
        float x = at[0] + name.getWidth() / 2f;
        float y = at[1] + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        JobRun.idle();
        Intent detail = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertNotNull("the touch at " + x + "," + y + " on a " + name.getWidth() + "x" + name.getHeight()
                + " name opened nothing", detail);
        assertEquals("com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity", detail.getComponent().getClassName());
        assertEquals("2001", detail.getData().getQueryParameter("product_id"));
    }
}

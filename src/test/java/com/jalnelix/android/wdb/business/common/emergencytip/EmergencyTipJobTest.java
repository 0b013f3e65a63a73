package com.jalnelix.android.wdb.business.common.emergencytip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.wdb.order.OrderJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Emergency tips: a notice the operators publish for the cart shows over a signed-in buyer's cart until closed. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTipJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theCartShowsTheNoticeUntilClosed() throws Exception {
        JSONObject place = new JSONObject();
        place.put("page", "cart");
        place.put("location", "top");
        place.put("showType", "allTime");
        JSONObject tip = new JSONObject();
        tip.put("renderTitle", "春节期间部分地区快递暂停揽收");
        tip.put("renderDataJson", place);
        JobRun.gateway().exhibits.publish("trade_test", "trade_tip", tip);
        MainTabsActivity tabs = OrderJobTest.signedInWithOrders(JobRun.gateway(), new String[2]);
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabsActivity.TAG_CART);
        assertNotNull(JobRun.waitForText(tabs, "春节期间部分地区快递暂停揽收"));
        View notice = tabs.findViewById(R.id.emergency_tip_content);
        assertEquals(View.VISIBLE, notice.getVisibility());
        tabs.findViewById(R.id.iv_emergency_close).performClick();
        assertEquals(View.GONE, notice.getVisibility());
    }
}

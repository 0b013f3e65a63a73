package com.jalnelix.android.wdb.business.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.order.OrderJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/** A shop's WeChat contact: the order detail offers it; its card shows the WeChat id and copies it. */
@RunWith(RobolectricTestRunner.class)
public class SellerWeChatJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theOrderDetailOffersTheShopsWeChatToCopy() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        String[] ids = new String[2];
        Activity tabs = OrderJobTest.signedInWithOrders(gateway, ids);
        gateway.orders.setSellerWeChat("101", "Tea House 客服", "新茶上架第一时间通知", "teahouse88");
        Activity detail = JobRun.open(tabs, "order_detail?orderId=" + ids[0]);
        // The seller's WeChat card stands below the order's goods and prices: the buyer scrolls down to it.
        assertNotNull(JobRun.scrollTo(detail, "Tea House 客服"));
        JobRun.scrollTo(detail, "加微信").performClick();
        Intent card = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(PrecipitationCustomerDialog.class.getName(), card.getComponent().getClassName());
        Activity dialog = JobRun.build(card);
        assertNotNull(JobRun.waitForText(dialog, "teahouse88"));
        dialog.findViewById(R.id.copy_wechat_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("teahouse88", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", JobRun.waitForToast("复制成功"));
    }
}

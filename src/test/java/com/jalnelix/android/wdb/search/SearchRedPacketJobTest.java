package com.jalnelix.android.wdb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.search.dialog.RedPackageDialog;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponRespDTO;

import melrelor.api2.GoodsThorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The search's red packet: a buyer holding a shop's coupon finds goods of that shop, is told of the red packet, opens
 * it and keeps that shop's goods (the results' 可用红包); a buyer holding none is told of none.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRedPacketJobTest {

    /**
     * The double-tap guard keeps the last tap's time; Robolectric's clock starts again with each test. The app keeps
     * its settings for the process, whose one-time red packet tip an earlier test may have shown: this buyer has not
     * seen it yet.
     */
    @Before
    public void newBuyer() throws ReflectiveOperationException {
        Field last = ClickUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        FileUtil.saveString(RuntimeEnvironment.getApplication(), "search_red_package_show", "");
    }

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theRedPacketKeepsTheGoodsOfTheCouponsShop() throws Exception {
        // The config center shows the red packet once the results' second row is in view.
        JobRun.gateway().configs.put(8, "kShowCouponTipIndex", 1);
        Activity tabs = AccountJobTest.signIn("13800008181");
        // The tea shop's coupon of 8 off 60, fetched as the goods page's coupon dialog fetches it.
        fetchCoupon("5003", "1002");

        Activity results = search(tabs, "玫瑰");
        assertNotNull("the other shop's good is not found", JobRun.waitForText(results, "玫瑰精油 护手霜"));
        TextView tip = JobRun.waitForText(results, "你有1个红包可用，最高减¥8");
        assertNotNull("no red packet tip", tip);
        Spanned shown = (Spanned) tip.getText();
        ForegroundColorSpan[] red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals("¥8", shown.subSequence(shown.getSpanStart(red[0]), shown.getSpanEnd(red[0])).toString());
        int colour = red[0].getForegroundColor();
        assertTrue("the amount is not in red", Color.red(colour) > 200 && Color.green(colour) < 128 && Color.blue(colour) < 128);

        View button = results.findViewById(R.id.wdb_red_packet_btn);
        assertTrue("the red packet button is not shown", button.isShown());
        button.performClick();
        Intent toDialog = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(RedPackageDialog.class.getName(), toDialog.getComponent().getClassName());
        Activity dialog = JobRun.build(toDialog);
        assertNotNull(JobRun.waitForText(dialog, "云上茶铺"));
        assertNotNull(JobRun.waitForText(dialog, "满60元可用"));
        assertNotNull(JobRun.waitForText(dialog, "¥8"));
        assertNotNull(JobRun.waitForText(dialog, "去使用"));

        dialog.findViewById(R.id.red_package_content).performClick();
        assertTrue(dialog.isFinishing());
        assertNotNull("the red packet tag is not among the keywords", JobRun.waitForText(results, "可用红包"));
        String list = "";
        for (int i = 0; i < 30 && (list.contains("玫瑰精油") || !list.contains("玫瑰花茶 罐装")); i++) {
            JobRun.idle();
            list = SearchJobTest.text(SearchJobTest.find(results.getWindow().getDecorView(), RecyclerView.class));
        }
        assertTrue(list, list.contains("玫瑰花茶 罐装") && !list.contains("玫瑰精油"));
        assertNotNull(JobRun.waitForText(results, "玫瑰花茶 罐装"));
    }

    @Test
    public void aBuyerWithoutACouponIsToldOfNoRedPacket() throws Exception {
        JobRun.gateway().configs.put(8, "kShowCouponTipIndex", 1);
        Activity tabs = AccountJobTest.signIn("13800008282");

        Activity results = search(tabs, "玫瑰");
        assertNotNull(JobRun.waitForText(results, "玫瑰精油 护手霜"));
        JobRun.idle();
        assertEquals(View.GONE, results.findViewById(R.id.red_package_tip_content).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.wdb_red_packet_btn).getVisibility());
    }

    /** Searches the keyword from the search page, as typed in its box; the results page. */
    private static Activity search(Activity tabs, String keyword) throws Exception {
        Activity search = JobRun.open(tabs, "search_new");
        ((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
        search.findViewById(R.id.search).performClick();
        return JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
    }

    /** The signed-in buyer fetches the shop's coupon by the call the goods page's coupon dialog makes. */
    private static void fetchCoupon(String couponId, String shopId) {
        FetchShopCouponReqDTO req = new FetchShopCouponReqDTO();
        req.couponId = couponId;
        req.shopId = shopId;
        final boolean[] fetched = new boolean[1];
        ThorManager.getInstance().getService(GoodsThorApi.class).fetchShopCoupon(req,
                new ThorCallback<FetchShopCouponRespDTO>() {
                    @Override
                    public void onSuccess(ThorStatus status, FetchShopCouponRespDTO result) {
                        fetched[0] = true;
                    }

                    @Override
                    public void onFailure(ThorException e) {
                    }
                });
        for (int i = 0; i < 10 && !fetched[0]; i++) {
            JobRun.idle();
        }
        assertTrue("the coupon was not fetched", fetched[0]);
    }
}

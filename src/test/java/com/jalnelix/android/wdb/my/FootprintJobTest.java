package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.footprint.R;
import com.jalnelix.android.wdb.goods.bean.request.ItemInfoRequest;

import melrelor.api2.GoodsThorApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: the goods a signed-in buyer looked at show in the footprints. */
@RunWith(RobolectricTestRunner.class)
public class FootprintJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void viewedGoodsShowInTheFootprints() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800006666");
        // The buyer looks at two goods, as the goods page asks for them.
        viewGoods("2001", "2003");
        Activity footprints = JobRun.open(tabs, "wdb_footprint");
        assertNotNull(JobRun.waitForText(footprints, "云南蓝莓 125g 4盒"));
        assertNotNull(JobRun.waitForText(footprints, "褚橙 礼盒 10斤"));
    }

    @Test
    public void tickingADayInEditModeSelectsItsGoodsForDeletion() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800006667");
        viewGoods("2001", "2003");
        Activity footprints = JobRun.open(tabs, "wdb_footprint");
        assertNotNull(JobRun.waitForText(footprints, "褚橙 礼盒 10斤"));
        JobRun.waitForText(footprints, "编辑").performClick();
        JobRun.idle();
        // Both goods were viewed today: ticking the day's row selects them both.
        footprints.findViewById(R.id.flayout_foot_print_delete).performClick();
        JobRun.idle();
        assertTrue(footprints.findViewById(R.id.btn_foot_print_goods_delete).isEnabled());
        assertEquals("2", ((TextView) footprints.findViewById(R.id.layout_checkout_text)).getText().toString());
    }

    /** The buyer looks at the goods, as the goods page asks for them. */
    private static void viewGoods(String... itemIds) {
        for (String itemId : itemIds) {
            ItemInfoRequest request = new ItemInfoRequest();
            request.setItemId(itemId);
            ThorManager.getInstance().getService(GoodsThorApi.class).getItemInfo(request, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object o) {
                }

                @Override
                public void onFailure(ThorException e) {
                }
            });
            JobRun.idle();
        }
    }
}

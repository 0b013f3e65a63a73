package com.jalnelix.android.wdb.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.wdb.order.activity.SearchOrderResultActivity;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.gateway.GatewayServer;
import standin.gateway.OrderStore;

/** Order search: a keyword finds the orders whose goods or shop match it; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void searchFindsTheMatchingOrderOnly() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        Activity searching = JobRun.open(OrderJobTest.signedInWithOrders(gateway, new String[2]), "searching_order");
        EditText input = searching.findViewById(searching.getResources().getIdentifier("et_search", "id", searching.getPackageName()));

        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        input.setText(" notebook ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity result = OrderJobTest.next();
        assertEquals(SearchOrderResultActivity.class, result.getClass());
        assertNotNull(JobRun.waitForText(result, "Book Corner"));
        assertNull(JobRun.waitForText(result, "Tea House"));
    }

    /** A pull-up under the first page of results shows the second page, not the third. */
    @Test
    public void pullingUpShowsTheSecondPageOfResults() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        Activity tabs = OrderJobTest.signedInWithOrders(gateway, new String[2]);
        for (int i = 1; i <= 24; i++) {   // newest first, ten a page: 24..15 | 14..05 | 04..01
            gateway.orders.place(OrderJobTest.BUYER, "30" + i, String.format("Ledger Shop %02d", i),
                    Collections.singletonList(new OrderStore.Item("2005", "Ledger", "", "A5", 990, 1)), 0, null);
        }
        Activity searching = JobRun.open(tabs, "searching_order");
        EditText input = searching.findViewById(searching.getResources().getIdentifier("et_search", "id", searching.getPackageName()));
        input.setText("ledger");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchOrderResultActivity result = (SearchOrderResultActivity) OrderJobTest.next();
        assertNotNull(JobRun.waitForText(result, "Ledger Shop 24"));

        result.onPullUpToRefresh();
        JobRun.idle();
        WdRecyclerView list = result.findViewById(result.getResources().getIdentifier("rcv_content", "id", result.getPackageName()));
        list.setSelection(12);
        assertNotNull(JobRun.waitForText(result, "Ledger Shop 12"));
    }
}

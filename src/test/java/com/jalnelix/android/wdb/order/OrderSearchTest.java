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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.gateway.GatewayServer;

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
}

package com.jalnelix.android.wdb.melrelor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Live: in a shop's room a signed-in buyer opens the goods bag and sees every good the room sells; a row opens its good's page. */
@RunWith(RobolectricTestRunner.class)
public class LiveGoodsTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void goodsBagListsTheRoomsGoodsAndOpensOne() throws Exception {
        MainTabsActivity tabs = JobRun.tabs();
        JobRun.idle();
        ACLoginInfo login = new ACLoginInfo();
        login.setUid("7002");
        login.setSid("7002");
        login.setLoginToken("token-7002");
        login.setCookie("wduss=token-7002");
        ACHelper.saveLoginInfo(login);
        JobRun.idle();
        FragmentActivity live = JobRun.open(tabs, "video_live?id=9001");
        assertNotNull("the goods card", JobRun.waitForText(live, "云南蓝莓 125g 4盒"));

        live.findViewById(R.id.goods_layout).performClick();
        JobRun.idle();
        DialogFragment bag = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("LiveGoodsListDialog");
        assertNotNull("the goods bag did not open", bag);
        View list = bag.getDialog().getWindow().getDecorView();
        for (int i = 0; i < 50 && find(list, "褚橙 礼盒 10斤") == null; i++) {
            Thread.sleep(100);
            JobRun.idle();
        }
        assertNotNull(find(list, "丑橘 5斤装"));
        View row = find(list, "褚橙 礼盒 10斤");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }

        // Its row opens that good's page.
        row.performClick();
        JobRun.idle();
        Intent next;
        String seen = "";
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            seen += next.getData() + " " + next.getExtras() + "\n";
        }
        assertTrue(seen, seen.contains("2003"));
    }
}

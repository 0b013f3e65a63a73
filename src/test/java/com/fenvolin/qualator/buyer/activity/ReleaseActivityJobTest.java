package com.fenvolin.qualator.buyer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.gateway.GatewayServer;

/** A seller chooses one of the shop's activities and publishes it as a dynamic with a text. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void sellerReleasesTheShopDiscount() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        gateway.accounts.openShop("13800008282", "1001");
        Activity from = AccountJobTest.signIn("13800008282");

        Activity choose = JobRun.open(from, "choose_activity");
        View discount = JobRun.waitForText(choose, "山间果园全店折扣");
        assertNotNull(discount);
        while (!(discount.getParent() instanceof RecyclerView)) {
            discount = (View) discount.getParent();
        }
        discount.performClick();
        Activity release = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertTrue(choose.isFinishing());
        assertNotNull(JobRun.waitForText(release, "山间果园全店折扣"));

        ((EditText) release.findViewById(R.id.edit_text)).setText("全店折扣今天开始");
        // Shared nowhere: the group option, chosen at first, is turned off.
        release.findViewById(R.id.share_group_img).performClick();
        release.findViewById(R.id.release_btn).performClick();
        assertEquals("发布成功", JobRun.waitForToast("发布成功"));
        assertTrue(release.isFinishing());

        List<JSONObject> posts = gateway.shopActivities.posts();
        assertEquals(1, posts.size());
        assertEquals("discount", posts.get(0).getString("kind"));
        assertEquals("全店折扣今天开始", posts.get(0).getString("content"));
        assertEquals("d1001", posts.get(0).getJSONArray("activities").getJSONObject(0).getString("id"));
    }
}

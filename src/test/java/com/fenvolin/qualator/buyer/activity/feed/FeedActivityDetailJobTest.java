package com.fenvolin.qualator.buyer.activity.feed;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

/** A shop's published activity from its link (as a follow card opens it): the text, the offer and all its goods. */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityDetailJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void detailShowsThePublishedDiscountWithAllItsGoods() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        gateway.accounts.openShop("13800009393", "1001");
        Activity from = AccountJobTest.signIn("13800009393");
        Activity choose = JobRun.open(from, "choose_activity");
        View discount = JobRun.waitForText(choose, "山间果园全店折扣");
        while (!(discount.getParent() instanceof RecyclerView)) {
            discount = (View) discount.getParent();
        }
        discount.performClick();
        Activity release = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.waitForText(release, "山间果园全店折扣");
        ((EditText) release.findViewById(R.id.edit_text)).setText("蓝莓橘子一起打折");
        release.findViewById(R.id.release_btn).performClick();
        JobRun.waitForToast("发布成功");
        List<com.alibaba.fastjson.JSONObject> posts = gateway.shopActivities.posts();
        String feedId = posts.get(posts.size() - 1).getString("feedId");

        Activity detail = JobRun.open(from, "feed_activity_detail?shop_id=1001&feed_id=" + feedId);
        assertNotNull(JobRun.waitForText(detail, "蓝莓橘子一起打折"));
        assertNotNull(JobRun.waitForText(detail, "今日3件打折"));
        assertNotNull(JobRun.waitForText(detail, "云南蓝莓 125g 4盒"));
        assertNotNull(JobRun.waitForText(detail, "褚橙 礼盒 10斤"));
    }
}

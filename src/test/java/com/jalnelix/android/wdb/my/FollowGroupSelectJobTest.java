package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.model.ReqCreateClassifyBean;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.ui.activity.SelectClassifyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My: following a shop opens the group picker, which lists the buyer's groups and moves the shop into the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class FollowGroupSelectJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void followedShopGoesIntoTheGroupPicked() throws Exception {
        AccountJobTest.signIn("13800004444");
        ReqCreateClassifyBean group = new ReqCreateClassifyBean();
        group.groupName = "喝茶";
        group.groupPublicVisual = 1;
        ThorManager.getInstance().getService(AresService.class).createClassify(group, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
        JobRun.idle();

        // A follow button's follow opens the picker.
        UpdateShopToClassifyRequest follow = new UpdateShopToClassifyRequest();
        follow.shopId = "1002";
        SyveVanControlCenter.getInstance().collectShop(follow, null);
        JobRun.idle();
        Activity picker = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(SelectClassifyActivity.class, picker.getClass());
        assertNotNull(JobRun.waitForText(picker, "喝茶"));
        ((android.view.View) JobRun.waitForText(picker, "喝茶").getParent()).performClick();
        assertEquals("添加成功，可在“我的”中查看", JobRun.waitForToast("添加成功，可在“我的”中查看"));
    }
}

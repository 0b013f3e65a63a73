package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.model.CreateClassifyResponse;
import com.fenvolin.qualator.buyer.model.ReqCreateClassifyBean;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.jalnelix.android.wdb.business.ui.DrawableCenterButton;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.ui.activity.SyveVanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: a group of the buyer's followed shops opens (shop_collect, as a group card opens it) and lists its shops. */
@RunWith(RobolectricTestRunner.class)
public class ShopCollectJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void groupOpensItsShops() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        ReqCreateClassifyBean create = new ReqCreateClassifyBean();
        create.groupName = "喝茶";
        create.groupPublicVisual = 1;
        final String[] groupId = new String[1];
        ThorManager.getInstance().getService(AresService.class).createClassify(create, new ThorCallback<CreateClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus status, CreateClassifyResponse response) {
                groupId[0] = response.groupId;
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
        JobRun.idle();
        // The tea shop goes into the group, the fruit shop stays in none.
        for (String shopId : new String[]{"1002", "1001"}) {
            UpdateShopToClassifyRequest follow = new UpdateShopToClassifyRequest();
            follow.shopId = shopId;
            follow.groupId = "1002".equals(shopId) ? groupId[0] : "0";
            SyveVanControlCenter.getInstance().collectShop(follow, null, false);
            JobRun.idle();
        }

        Activity group = JobRun.open(tabs, "shop_collect?classifyId=" + groupId[0] + "&classifyName=喝茶");
        assertEquals(SyveVanActivity.class, group.getClass());
        assertNotNull(JobRun.waitForText(group, "云上茶铺"));
        assertNotNull(JobRun.findText(group.getWindow().getDecorView(), "喝茶"));
        assertNull(JobRun.findText(group.getWindow().getDecorView(), "山间果园"));
    }

    /** On another buyer's deleted group, the title bar's follow button leaves the page standing. */
    @Test
    public void followOnAnotherBuyersDeletedGroupKeepsThePage() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        Activity group = JobRun.open(tabs, "shop_collect?classifyId=99&classifyName=喝茶&userId=8001");
        assertNotNull(JobRun.waitForText(group, "该店集已被删除"));
        View follow = shownFollowButton(group.getWindow().getDecorView());
        assertNotNull(follow);

        follow.performClick();
        JobRun.idle();
        assertFalse(group.isFinishing());
        assertNotNull(JobRun.waitForText(group, "该店集已被删除"));
    }

    private static View shownFollowButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof DrawableCenterButton) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownFollowButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

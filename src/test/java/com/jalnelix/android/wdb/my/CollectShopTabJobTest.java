package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.jalnelix.android.wdb.my.ui.activity.CollectShopTabActivity;
import com.jalnelix.android.wdb.my.ui.activity.SyveVanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My: the followed shops' "店集" opens the shop groups tab, which shows the buyer's groups with their shops;
 * a group's card opens the group with its shops. */
@RunWith(RobolectricTestRunner.class)
public class CollectShopTabJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void groupsShowWithTheirShops() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        UpdateShopToClassifyRequest follow = new UpdateShopToClassifyRequest();
        follow.shopId = "1002";
        SyveVanControlCenter.getInstance().collectShop(follow, null, false);
        JobRun.idle();
        Activity create = JobRun.open(tabs, "create_classify?shopId=1002&originalClassifyId=0");
        ((EditText) create.findViewById(R.id.edt_classify_name)).setText("喝茶");
        JobRun.waitForText(create, "完成").performClick();
        JobRun.waitForToast("添加成功-可到“我的”中查看");

        Activity followed = JobRun.open(tabs, "my_collect_shop");
        JobRun.waitForText(followed, "店集").performClick();
        Activity groups = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(CollectShopTabActivity.class, groups.getClass());
        assertNotNull(JobRun.waitForText(groups, "喝茶"));
        assertNotNull(JobRun.waitForText(groups, "1个店主"));
        assertNotNull(JobRun.waitForText(groups, "云上茶铺"));

        View card = JobRun.waitForText(groups, "喝茶");
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Activity group = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(SyveVanActivity.class, group.getClass());
        assertNotNull(JobRun.waitForText(group, "云上茶铺"));
    }

    /** Clearing the collected groups' invalid ones (confirmed) takes their rows off the list. */
    @Test
    public void clearedInvalidGroupsLeaveTheList() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800007777");
        // A group the buyer collected has since been deleted by its owner.
        JobRun.gateway().register("ares", "collect.getFailureCollect", "1.0", call -> JSON.parseObject(
                "{\"num\":1,\"groupList\":[{\"groupId\":\"900\",\"groupName\":\"旧店集\",\"status\":0}]}"));
        Activity groups = JobRun.open(tabs, "collect_shop_tab?type=1");
        assertNotNull(JobRun.waitForText(groups, "旧店集"));
        JobRun.waitForText(groups, "清空").performClick();
        JobRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_button).performClick();
        JobRun.idle();
        JobRun.draw(groups);
        assertNull(JobRun.findText(groups.getWindow().getDecorView(), "旧店集"));
    }
}

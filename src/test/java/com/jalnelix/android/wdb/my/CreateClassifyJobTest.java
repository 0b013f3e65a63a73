package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My: a new shop group is made and a followed shop moved into it. */
@RunWith(RobolectricTestRunner.class)
public class CreateClassifyJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void newGroupTakesTheShop() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800005555");
        UpdateShopToClassifyRequest follow = new UpdateShopToClassifyRequest();
        follow.shopId = "1003";
        SyveVanControlCenter.getInstance().collectShop(follow, null, false);
        JobRun.idle();

        Activity create = JobRun.open(tabs, "create_classify?shopId=1003&originalClassifyId=0");
        ((EditText) create.findViewById(R.id.edt_classify_name)).setText("护肤");
        TextView done = JobRun.waitForText(create, "完成");
        done.performClick();
        assertEquals("添加成功-可到“我的”中查看", JobRun.waitForToast("添加成功-可到“我的”中查看"));
    }
}

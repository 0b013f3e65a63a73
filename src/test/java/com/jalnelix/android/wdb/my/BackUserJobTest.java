package com.jalnelix.android.wdb.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.fenvolin.qualator.buyer.backuser.BackUserDetailActivity;
import com.fenvolin.qualator.buyer.backuser.BackUserEditActivity;
import com.fenvolin.qualator.buyer.backuser.BackUserSuccessActivity;
import com.fenvolin.qualator.buyer.backuser.bean.WriteSayingRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.AresVapService;
import com.fenvolin.qualator.buyer.view.RecommendPopWindow;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.gateway.OrderStore;

import java.util.Arrays;
import java.util.Collections;


/** My: a returning customer's saying on a shop shows in the shop's returning-customer list and opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class BackUserJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void sayingShowsInTheShopsList() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800001234");
        // The buyer writes a saying on the fruit shop, as the write page sends it.
        WriteSayingRequest request = new WriteSayingRequest();
        request.shopId = "1001";
        request.text = "第三次回购，蓝莓很新鲜";
        request.itemIdList.add("2001");
        ThorManager.getInstance().getService(AresVapService.class).writeBackUserSaying(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
        JobRun.idle();
        Activity list = JobRun.open(tabs, "repur_say_list?shopId=1001");
        assertNotNull(JobRun.waitForText(list, "第三次回购，蓝莓很新鲜"));
        assertNotNull(JobRun.waitForText(list, "用户1234"));
        assertNotNull(JobRun.waitForText(list, "59.9"));
    }

    @Test
    public void sayingOpensItsDetailWhereACommentIsKept() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800001234");
        WriteSayingRequest request = new WriteSayingRequest();
        request.shopId = "1001";
        request.text = "第五次回购，樱桃又大又甜";
        ThorManager.getInstance().getService(AresVapService.class).writeBackUserSaying(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
            }

            @Override
            public void onFailure(ThorException e) {
            }
        });
        JobRun.idle();
        Activity list = JobRun.open(tabs, "repur_say_list?shopId=1001");
        JobRun.waitForText(list, request.text).performClick();
        Intent toDetail = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(BackUserDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = JobRun.build(toDetail);
        assertNotNull(JobRun.waitForText(detail, request.text));
        detail.findViewById(R.id.write_comment_text).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(android.R.id.edit)).setText("樱桃核很小");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("评论成功", JobRun.waitForToast("评论成功"));
        assertNotNull(JobRun.waitForText(detail, "用户1234: 樱桃核很小"));
    }

    @Test
    public void sayingWrittenOnTheEditPageShowsInTheList() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800001234");
        Activity list = JobRun.open(tabs, "repur_say_list?shopId=1001");
        StartTest.waitForView(list, "tv_write_saying").performClick();
        Intent toEdit = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(BackUserEditActivity.class.getName(), toEdit.getComponent().getClassName());
        FragmentActivity edit = (FragmentActivity) JobRun.build(toEdit);
        assertNotNull(JobRun.waitForText(edit, "山间果园"));
        EditText saying = edit.findViewById(R.id.edt_saying);
        // Too short a saying is refused on the page.
        saying.setText("蓝莓很新鲜");
        edit.findViewById(R.id.tv_comment).performClick();
        assertEquals("至少要20个字哦，再多说些吧", JobRun.waitForToast("至少要20个字哦，再多说些吧"));
        String text = "第四次回购了，草莓个头大又甜，包装也很用心，下次还来买";
        saying.setText(text);
        edit.findViewById(R.id.tv_comment).performClick();
        JobRun.idle();
        // No photo: the tip asks once; the buyer submits anyway.
        DialogFragment tip = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("commonDialog");
        tip.getView().findViewById(R.id.left_button).performClick();
        assertEquals("收到！感谢亲，么么哒~", JobRun.waitForToast("收到！感谢亲，么么哒~"));
        Intent done = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(BackUserSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertNotNull(JobRun.waitForText(JobRun.open(JobRun.build(done), "repur_say_list?shopId=1001"), text));
    }

    @Test
    public void goodsPickerHasRoomForEachBoughtGood() throws Exception {
        Activity tabs = AccountJobTest.signIn("13800001234");
        // The buyer has paid for two of the fruit shop's goods.
        JobRun.gateway().orders.markPaid(Collections.singletonList(JobRun.gateway().orders.place(ACHelper.getUid(tabs), "1001", "山间果园",
                Arrays.asList(new OrderStore.Item("2001", "云南蓝莓 125g 4盒", "", "4盒", 5990, 1),
                        new OrderStore.Item("2002", "丑橘 5斤装", "", "5斤", 3980, 1)), 0, null)));
        Activity list = JobRun.open(tabs, "repur_say_list?shopId=1001");
        StartTest.waitForView(list, "tv_write_saying").performClick();
        FragmentActivity edit = (FragmentActivity) JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        JobRun.idle();
        // Both are on a new saying; the buyer keeps one of them, then opens the picker again.
        edit.findViewById(R.id.select_item_layout).performClick();
        edit.getSupportFragmentManager().executePendingTransactions();
        RecommendPopWindow picker = (RecommendPopWindow) edit.getSupportFragmentManager().findFragmentByTag("select_pop");
        View row = null;
        for (int i = 0; i < 30 && row == null; i++) {
            JobRun.idle();
            row = JobRun.findShownText(picker.getDialog().getWindow().getDecorView(), "云南蓝莓 125g 4盒");
        }
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        picker.getDialog().findViewById(R.id.finish_button).performClick();
        JobRun.idle();
        edit.findViewById(R.id.select_item_layout).performClick();
        JobRun.idle();
        picker = (RecommendPopWindow) edit.getSupportFragmentManager().findFragmentByTag("select_pop");
        // A row for each of the two goods.
        assertEquals(AppUtil.DensityUtil.dip2px(edit, 100 + 2 * 102f), picker.getDialog().getWindow().getAttributes().height);
    }
}

package com.jalnelix.android.wdb.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.wdaccount.AccountJobTest;
import com.jalnelix.android.wdb.im.extent.IMPay;
import com.jalnelix.android.wdb.im.ui.activity.PayGatherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.im.ImServer;
import standin.im.ImStore;

/** Messages: a seller asks for a payment on the pay_gather page (the chat's payment item's link); the page hands the collection back. */
@RunWith(RobolectricTestRunner.class)
public class PayGatherJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void theChatsPanelOffersTheServersPaymentItemToAShopOwnerAndItOpensThePage() throws Exception {
        ImServer im = MessagesJobTest.imServer();
        JobRun.gateway().accounts.openShop("13800006667", "1001");
        Activity tabs = AccountJobTest.signIn("13800006667");
        im.store.user(AuthorityManager.getFenvolinUserInfo(tabs).loginResponse.userId, null);
        ImStore.User buyer = im.store.user("buyer-7", "Buyer Seven");
        Activity chat = MessagesJobTest.chat(tabs, "key_to_userid=" + buyer.uid + "&key_chat_type=0");
        chat.findViewById(R.id.im_id_btn_bulk).performClick();
        JobRun.waitForText(chat, "发起收款").performClick();
        JobRun.idle();
        Activity page = JobRun.build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PayGatherActivity.class, page.getClass());
    }

    @Test
    public void theOwnerSetsAnAmountAndThePageReturnsTheCollection() throws Exception {
        JobRun.gateway().accounts.openShop("13800006666", "1001");
        Activity tabs = AccountJobTest.signIn("13800006666");
        Activity page = JobRun.open(tabs, "pay_gather");
        assertEquals(PayGatherActivity.class, page.getClass());
        // no amount, no request
        page.findViewById(R.id.tv_gathering).performClick();
        assertEquals("请设置金额~", JobRun.waitForToast("请设置金额~"));
        ((EditText) page.findViewById(R.id.edt_money)).setText("12.50");
        ((EditText) page.findViewById(R.id.edt_note)).setText("deposit");
        page.findViewById(R.id.tv_gathering).performClick();
        for (int i = 0; i < 20 && !page.isFinishing(); i++) {
            JobRun.idle();
        }
        assertTrue("the page closes with the collection", page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        IMPay pay = (IMPay) shadowOf(page).getResultIntent().getSerializableExtra("key_pay_gather_result");
        assertEquals("the seller's catalogue shop", "山间果园", pay.name);
        assertEquals("12.50", pay.count);
        assertEquals("deposit", pay.remark);
        assertTrue(pay.url, pay.url.startsWith(JobRun.gateway().baseUrl() + "/gather/"));
    }

    @Test
    public void theOwnerCorrectsTheWholePartOfAnAmountThatHasTwoDecimals() throws Exception {
        JobRun.gateway().accounts.openShop("13800006668", "1001");
        Activity tabs = AccountJobTest.signIn("13800006668");
        EditText money = JobRun.open(tabs, "pay_gather").findViewById(R.id.edt_money);
        money.setText("12.50");
        money.getText().insert(0, "1");
        assertEquals("112.50", money.getText().toString());
    }
}

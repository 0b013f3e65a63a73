package com.fenvolin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/**
 * Pay: from the bank card page the buyer adds a card: its number looked up by BIN, the holder's
 * details, then the code the bank sent to the phone. (One test a class: the cashier address is
 * read once a process, and each test gets a new gateway.)
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardAddJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void addACardWithTheCodeTheBankSent() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        Activity cards = BankCardJobTest.bankCards(gateway);
        assertNotNull(JobRun.waitForText(cards, "Test Bank"));
        cards.findViewById(id(cards, "add_bank_container")).performClick();
        Intent toNumber = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity number = JobRun.build(toNumber);
        type(number, "edit_card_number", "6222021234567895");
        number.findViewById(id(number, "btn_next_step")).performClick();
        assertEquals("a mistyped number goes no further", "银行卡号有误，请核对", JobRun.waitForToast("银行卡号有误，请核对"));
        type(number, "edit_card_number", "6216611111222239");
        number.findViewById(id(number, "btn_next_step")).performClick();
        assertNotNull("a bank that takes no binding now says so", JobRun.waitForText(number, "暂不支持绑定"));
        assertFalse(number.findViewById(id(number, "btn_next_step")).isEnabled());
        type(number, "edit_card_number", "6222021234567894");
        number.findViewById(id(number, "btn_next_step")).performClick();
        Intent toInfo = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity info = JobRun.build(toInfo);
        assertNotNull(JobRun.waitForText(info, "工商银行"));
        type(info, "edit_card_owner", "Li Lei");
        type(info, "edit_owner_id_number", "110101199003071234");
        type(info, "edit_phone_number", "13800001111");
        ((CheckBox) info.findViewById(id(info, "check_user_agreement"))).setChecked(true);
        info.findViewById(id(info, "btn_next_step")).performClick();
        Intent toSms = StartTest.nextStarted(RuntimeEnvironment.getApplication());
        Activity sms = JobRun.build(toSms);
        String sent = gateway.pays.smsCode("13800001111");
        type(sms, "edit_sms_code", sent.equals("000000") ? "111111" : "000000");
        sms.findViewById(id(sms, "btn_next_step")).performClick();
        assertEquals("a wrong code binds nothing", "绑卡失败", JobRun.waitForToast("绑卡失败"));
        // The code can be sent again after a minute; the one before it no longer counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        sms.findViewById(id(sms, "btn_send_sms_code")).performClick();
        JobRun.idle();
        type(sms, "edit_sms_code", gateway.pays.smsCode("13800001111"));
        sms.findViewById(id(sms, "btn_next_step")).performClick();
        JobRun.idle();
        back(info, toSms, sms);
        back(number, toInfo, info);
        back(cards, toNumber, number);
        assertEquals("绑卡成功", JobRun.waitForToast("绑卡成功"));
        assertNotNull(JobRun.waitForText(cards, "工商银行"));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void type(Activity activity, String field, String text) {
        ((TextView) activity.findViewById(id(activity, field))).setText(text);
        JobRun.idle();
    }

    /** The finished page's result handed to the page that started it. */
    private static void back(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        JobRun.idle();
    }
}

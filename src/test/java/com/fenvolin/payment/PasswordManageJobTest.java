package com.fenvolin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvolin.payment.activity.PasswordModifyActivity;
import com.fenvolin.payment.widget.PasswordInputEditText;
import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.wdb.order.OrderJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/** Pay: from the bank card page the buyer changes the pay password, after the old one is checked. */
@RunWith(RobolectricTestRunner.class)
public class PasswordManageJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    @Test
    public void changePayPasswordAfterTheOldOneIsChecked() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        Activity cards = BankCardJobTest.bankCards(gateway);
        assertNotNull(JobRun.waitForText(cards, "Test Bank"));
        cards.findViewById(id(cards, "manage_password_container")).performClick();
        Activity manage = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        manage.findViewById(id(manage, "modify_pwd_container")).performClick();
        Activity modify = JobRun.build(StartTest.nextStarted(RuntimeEnvironment.getApplication()));
        assertEquals(PasswordModifyActivity.class, modify.getClass());
        PasswordInputEditText input = modify.findViewById(id(modify, "pay_password_input"));

        type(input, "111111");
        assertEquals("", input.getText().toString());
        type(input, "135790");
        type(input, "246801");
        type(input, "246802");
        assertEquals("a second entry that differs is asked again", "135790", gateway.pays.password(OrderJobTest.BUYER));
        type(input, "246801");
        type(input, "246801");
        assertEquals("246801", gateway.pays.password(OrderJobTest.BUYER));
        assertTrue(modify.isFinishing());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void type(PasswordInputEditText input, String digits) {
        for (char digit : digits.toCharArray()) {
            input.onKeyClick(String.valueOf(digit));
        }
        JobRun.idle();
    }
}

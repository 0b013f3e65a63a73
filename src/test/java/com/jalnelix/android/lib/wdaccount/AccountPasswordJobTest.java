package com.jalnelix.android.lib.wdaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACSetPwdCommunityActivity;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACRegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.gateway.GatewayServer;

/** Account: a new phone tried on the password login is led to register with an SMS code and a password, then logs in with it; the login page's country is chosen from the list. */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static void passwordLogin(Activity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.ac_phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.ac_password_edit)).setText(pwd);
        login.findViewById(R.id.ac_login).performClick();
        JobRun.idle();
    }

    @Test
    public void registerThenLogInWithThePassword() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        Activity tabs = JobRun.tabs();
        Activity login = JobRun.open(tabs, "login_page");
        passwordLogin(login, "13800005555", "abc12345");
        assertFalse(ACHelper.isLogin());
        // The phone is not registered: the dialog offers to register it.
        AccountJobTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.ac_go_register));
        Activity register = JobRun.build(AccountJobTest.next());
        assertEquals(ACRegisterActivity.class, register.getClass());
        ((CheckBox) register.findViewById(R.id.ac_agreement_check)).setChecked(true);
        register.findViewById(R.id.ac_register_btn).performClick();
        JobRun.idle();
        AccountJobTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.ac_com_confirm));
        Activity setPwd = JobRun.build(AccountJobTest.next());
        assertEquals(ACSetPwdCommunityActivity.class, setPwd.getClass());
        JobRun.idle();
        ((EditText) setPwd.findViewById(R.id.sms_code_edit)).setText(gateway.accounts.smsCode("13800005555"));
        ((EditText) setPwd.findViewById(R.id.ac_password_edit)).setText("abc12345");
        setPwd.findViewById(R.id.commit_btn).performClick();
        JobRun.idle();
        assertTrue(gateway.accounts.signedIn("13800005555"));
        assertTrue(ACHelper.isLogin());

        String token = ACHelper.loadLoginInfo().getLoginToken();
        Activity again = JobRun.open(tabs, "login_page");
        passwordLogin(again, "13800005555", "abc99999");
        assertEquals(token, ACHelper.loadLoginInfo().getLoginToken());
        passwordLogin(again, "13800005555", "abc12345");
        assertNotEquals(token, ACHelper.loadLoginInfo().getLoginToken());

        // Choose the country of another phone: its code and name show on the login page.
        again.findViewById(R.id.ac_zone_name).performClick();
        Intent toCountries = AccountJobTest.next();
        Activity countries = JobRun.build(toCountries);
        ((View) JobRun.waitForText(countries, "阿根廷").getParent()).performClick();
        shadowOf(again).receiveResult(toCountries, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("54", ((EditText) again.findViewById(R.id.ac_zone_code_edit)).getText().toString());
        assertEquals("阿根廷", ((TextView) again.findViewById(R.id.ac_zone_name)).getText().toString());
    }
}

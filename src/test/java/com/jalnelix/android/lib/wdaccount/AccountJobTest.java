package com.jalnelix.android.lib.wdaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartTest;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACPhoneLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACSMSVerifyCommunityActivity;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.gateway.GatewayServer;

/** Account jobs as a buyer meets them: the login that the first start forces, by phone and SMS code, log out and reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The next activity the app starts, waiting a little for background work. */
    public static Intent next() throws InterruptedException {
        return StartTest.nextStarted(RuntimeEnvironment.getApplication());
    }

    /**
     * From the main tabs: agrees to the privacy terms that show over them, opens the login bridge and signs the phone
     * in by SMS code, trying a wrong code first. Returns the tabs.
     */
    public static Activity signIn(String phoneNum) throws Exception {
        GatewayServer gateway = JobRun.gateway();
        Activity tabs = JobRun.tabs();
        // JobRun.tabs() agreed to the privacy terms already; the app's start work (the login setup among it) ran.
        JobRun.open(tabs, "force_login_bridge");
        // A new install first tries the one-click sign-in, which hands on to the login page where it is not had; once a
        // buyer logged in by phone (an earlier test of this JVM), the login goes straight to the phone login.
        Intent first = next();
        Activity phone;
        if (ACPhoneLoginCommunityActivity.class.getName().equals(first.getComponent().getClassName())) {
            phone = JobRun.build(first);
        } else {
            JobRun.build(first);
            Intent toLogin = next();
            assertEquals(ACLoginCommunityActivity.class.getName(), toLogin.getComponent().getClassName());
            JobRun.build(toLogin).findViewById(R.id.login_btn).performClick();
            phone = JobRun.build(next());
        }
        ((EditText) phone.findViewById(R.id.phone_edit)).setText(phoneNum);
        ((CheckBox) phone.findViewById(R.id.agreement_cb)).setChecked(true);
        phone.findViewById(R.id.commit_btn).performClick();

        Intent toVerify = next();
        assertEquals(ACSMSVerifyCommunityActivity.class.getName(), toVerify.getComponent().getClassName());
        Activity verify = JobRun.build(toVerify);
        String code = null;
        for (int i = 0; i < 20 && code == null; i++) {
            JobRun.idle();
            code = gateway.accounts.smsCode(phoneNum);
        }
        assertNotNull("no SMS code was asked for", code);
        // A wrong code is refused and nobody is signed in.
        ((EditText) verify.findViewById(R.id.sms_code_edit)).setText(code.equals("000000") ? "111111" : "000000");
        JobRun.idle();
        assertFalse(ACHelper.isLogin());
        ((EditText) verify.findViewById(R.id.sms_code_edit)).setText(code);
        JobRun.idle();
        assertTrue(gateway.accounts.signedIn(phoneNum));
        assertTrue(ACHelper.isLogin());
        return tabs;
    }

    /** Signs in by SMS code, logs out from the settings, then sets a password through "forgot password". */
    @Test
    public void smsLoginLogoutThenResetThePassword() throws Exception {
        Activity tabs = signIn("13800001111");
        assertEquals("13800001111", ACHelper.loadLoginInfo().getPhone());

        Activity settings = JobRun.open(tabs, "settings");
        settings.findViewById(R.id.logout).performClick();
        JobRun.idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        JobRun.idle();
        assertFalse(JobRun.gateway().accounts.signedIn("13800001111"));
        assertFalse(ACHelper.isLogin());
        assertTrue(settings.isFinishing());

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Pages the logout opened are left aside, so the link below opens the login bridge.
        }
        // The login bridge now goes straight to the phone login, the way the buyer last logged in.
        JobRun.open(tabs, "force_login_bridge");
        Activity phone = JobRun.build(next());
        assertEquals(ACPhoneLoginCommunityActivity.class, phone.getClass());
        phone.findViewById(R.id.forget_password_btn).performClick();
        Activity verifyPhone = JobRun.build(next());
        ((EditText) verifyPhone.findViewById(R.id.phone_edit)).setText("13800001111");
        ((CheckBox) verifyPhone.findViewById(R.id.agreement_cb)).setChecked(true);
        verifyPhone.findViewById(R.id.commit_btn).performClick();
        JobRun.idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), verifyPhone.getString(R.string.ac_com_confirm));
        Activity setPwd = JobRun.build(next());
        JobRun.idle();
        ((EditText) setPwd.findViewById(R.id.sms_code_edit)).setText(JobRun.gateway().accounts.smsCode("13800001111"));
        ((EditText) setPwd.findViewById(R.id.ac_password_edit)).setText("pwd2026x");
        setPwd.findViewById(R.id.commit_btn).performClick();
        JobRun.idle();
        assertTrue(JobRun.gateway().accounts.signedIn("13800001111"));
        assertTrue(ACHelper.isLogin());
        assertEquals("pwd2026x", JobRun.gateway().accounts.password("13800001111"));
    }

    public static void clickText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

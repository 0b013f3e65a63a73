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

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACPhoneLoginCommunityActivity;
import com.jalnelix.android.lib.wdaccount.community.ui.activity.ACSMSVerifyCommunityActivity;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.gateway.GatewayServer;

/** Account jobs as a buyer meets them: the login that the first start forces, by phone and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    /** The next activity the app starts, waiting a little for background work. */
    private static Intent next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing was started");
    }


    @Test
    public void smsLoginFromTheForcedLoginSignsTheBuyerIn() throws Exception {
        GatewayServer gateway = JobRun.gateway();
        Activity tabs = JobRun.tabs();
        // The privacy terms show over the tabs until the buyer agrees; the app's start work (the login setup) waits.
        tabs.findViewById(tabs.getResources().getIdentifier("privacy_button", "id", tabs.getPackageName())).performClick();
        JobRun.idle();
        JobRun.open(tabs, "force_login_bridge");
        // A new install first tries the one-click sign-in, which hands on to the login page where it is not had.
        JobRun.build(next());
        Intent toLogin = next();
        assertEquals(ACLoginCommunityActivity.class.getName(), toLogin.getComponent().getClassName());
        Activity login = JobRun.build(toLogin);
        login.findViewById(R.id.login_btn).performClick();

        ACPhoneLoginCommunityActivity phone = (ACPhoneLoginCommunityActivity) JobRun.build(next());
        ((EditText) phone.findViewById(R.id.phone_edit)).setText("13800001111");
        ((CheckBox) phone.findViewById(R.id.agreement_cb)).setChecked(true);
        phone.findViewById(R.id.commit_btn).performClick();

        Intent toVerify = next();
        assertEquals(ACSMSVerifyCommunityActivity.class.getName(), toVerify.getComponent().getClassName());
        Activity verify = JobRun.build(toVerify);
        String code = null;
        for (int i = 0; i < 20 && code == null; i++) {
            JobRun.idle();
            code = gateway.accounts.smsCode("13800001111");
        }
        assertNotNull("no SMS code was asked for", code);
        // A wrong code is refused and nobody is signed in.
        ((EditText) verify.findViewById(R.id.sms_code_edit)).setText(code.equals("000000") ? "111111" : "000000");
        JobRun.idle();
        assertFalse(ACHelper.isLogin());
        ((EditText) verify.findViewById(R.id.sms_code_edit)).setText(code);
        JobRun.idle();
        assertTrue(gateway.accounts.signedIn("13800001111"));
        assertTrue(ACHelper.isLogin());
        assertEquals("13800001111", ACHelper.loadLoginInfo().getPhone());
    }
}

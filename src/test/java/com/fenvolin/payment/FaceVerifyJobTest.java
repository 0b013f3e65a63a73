package com.fenvolin.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvolin.qualator.buyer.JobRun;
import com.fenvolin.qualator.buyer.LaunchHookReset;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Face verification as a cashier page asks for it: the bridge's "service.UNISDKPayService" call with action
 * "faceVerify" goes through the pay plugin to FaceVerifyHelper, which hands the token to the channel's face SDK.
 * No device here passes liveness, so each channel ends in its own failure answer to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyJobTest {

    @After
    public void restoreInstrumentation() throws ReflectiveOperationException {
        LaunchHookReset.restore();
    }

    private static List<String> faceVerify(Activity page, String channel, String token) throws Exception {
        final List<String> answers = new ArrayList<>();
        JSONObject param = new JSONObject().put("params",
                new JSONObject().put("action", "faceVerify").put("livingChannel", channel).put("token", token));
        JSBridge.create(page).callPlugin("service", "UNISDKPayService", param, new ICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answers.add("ok " + result);
            }

            @Override
            public void onFail(String message) {
                answers.add("fail " + message);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        });
        JobRun.idle();
        return answers;
    }

    @Test
    public void faceVerifyAnswersThePageWithTheChannelsFailure() throws Exception {
        Activity page = JobRun.tabs();
        // The default channel's SDK has had no login from this flow, so it finishes unverified.
        assertEquals("[fail WBFaceErrorDomainNativeProcess: 未登录]", faceVerify(page, "wb", "face-1001").toString());
        // The "eqb" channel's SDK was never initialised with a licence, so it refuses the face auth code.
        assertEquals("[fail : 请先调用init方法初始化SDK]", faceVerify(page, "EQB", "auth-2002").toString());
    }
}

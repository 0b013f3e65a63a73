package com.fenvolin.lib.hwpush;

import android.content.Context;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;

/**
 * Huawei's channel counts as supported once it has handed over a token.
 */
class HWPushTokenHelper {

    static void onTokenReceived(Context context) {
        PushHelper.setPushChannelSupport(context, PushConstants.PushType.HW, true);
    }
}

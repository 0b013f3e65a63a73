/*
 * Receives cross-app calls through the SFABroadcastReceiver base and opens the given URL in
 * WebJumpActivity, ignoring calls whose URL is empty.
 */
package com.fenvolin.qualator.buyer.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.lib.command.support.sfa.SFABroadcastReceiver;
import com.fenvolin.qualator.buyer.activity.WebJumpActivity;

public class WDSFAReceiver extends SFABroadcastReceiver {

    /**
     * 在具体应用中把逻辑完成一个处理，只需要复写此方法即可
     */
    @Override
    protected void onCrossAppCall(Context context, String sfaUrl, String type) {
        if (!TextUtils.isEmpty(sfaUrl)) {
            Intent intent = new Intent(context,WebJumpActivity.class);
            intent.setData(Uri.parse(sfaUrl));
            // NEW_TASK is needed because the receiver's context is not an Activity, and Android
            // refuses to start an activity from such a context without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}

/*
 * Handles scheduled local-push broadcasts that carry a JumpEntityInfo under the "data" extra. If
 * the info has no extras bundle, or its "expire" extra (seconds since the epoch) has already
 * passed, the matching alarm is cancelled. In the expired case the push id is also removed from
 * the stored "local_push_ids" list. Otherwise the info is turned into a jump entity, which posts
 * the push message.
 */
package com.fenvolin.qualator.buyer.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.jump.AbsJumpEntity;
import com.fenvolin.qualator.buyer.jump.JumpEntityFactory;
import com.fenvolin.qualator.buyer.jump.JumpEntityInfo;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;

public class LocalPushReceiver extends BroadcastReceiver {

    private static final Logger logger = LogUtil.getLogger();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.fenvolin.qualator.buyer.action.local_push".equals(intent.getAction())) {
            try {
                JumpEntityInfo jumpInfo = intent.getParcelableExtra("data");
                // expire stays 0 when the extra is absent or not a number, and 0 never counts as
                // expired. For example, "120" becomes 120000 ms, which is already past, so that
                // push is cancelled.
                long expire = 0;
                Bundle b = jumpInfo.extras;
                if (b != null) {
                    logger.d("receive local push:" + b.toString());
                    if (!TextUtils.isEmpty(b.getString("expire"))) {
                        try {
                            expire = Long.parseLong(b.getString("expire")) * 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (b == null || (expire > 0 && expire < System.currentTimeMillis())) {
                    logger.d("cancel local push");
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The PendingIntent is rebuilt from the received intent with request code 0.
                    // An alarm is cancelled only if it was scheduled with an equal intent and the
                    // same request code.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    am.cancel(pi);
                    // With no extras there is no id to remove, so only the alarm is cancelled.
                    if (b != null) {
                        FileUtil.removeString(context, "local_push_ids", b.getString("id"));
                    }
                } else {
                    AbsJumpEntity jumpEntity = JumpEntityFactory.createJumpEntity(context, jumpInfo);
                    if (jumpEntity != null) {
                        jumpEntity.notifyPushMessage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}

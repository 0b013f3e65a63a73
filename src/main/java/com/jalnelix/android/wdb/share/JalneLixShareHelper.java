package com.jalnelix.android.wdb.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.wdb.im.ui.activity.IMShareFilterActivity;

/**
 * 打开站内好友的分享页，内容放在 extra "share" 里。
 */
public final class JalneLixShareHelper {

    private JalneLixShareHelper() {
    }

    /**
     * @return 是否已打开分享页
     */
    public static boolean toShare(JalneLixShare share, Context context) {
        if (share == null || context == null) {
            return false;
        }
        Intent intent = new Intent(context, IMShareFilterActivity.class);
        intent.putExtra("share", share);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}

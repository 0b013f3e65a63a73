package com.jalnelix.android.lib.share.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.share.ui.activity.JalneLixShareActivity;
import com.jalnelix.android.lib.share.ui.activity.ShareContactsActivity;

/**
 * 站内分享的页面跳转：先选联系人(最近会话、好友)，再确认发送。内容放在 extra "share" 里。
 */
public final class ShareNavigator {

    public static final String EXTRA_SHARE = "share";

    private ShareNavigator() {
    }

    /** 打开选联系人页 */
    public static void navigate(JalneLixShare share, Context context) {
        if (share == null || context == null) {
            return;
        }
        start(context, new Intent(context, ShareContactsActivity.class).putExtra(EXTRA_SHARE, share));
    }

    public static void share(JalneLixShare share, Context context) {
        navigate(share, context);
    }

    /** 选好联系人后打开确认发送页 */
    public static void openShareConfirm(JalneLixShare share, Context context) {
        if (share == null || context == null) {
            return;
        }
        start(context, new Intent(context, JalneLixShareActivity.class).putExtra(EXTRA_SHARE, share));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Hosts the recent contacts fragment for a logged-in user. While the page is in the foreground it
 * also watches for the IM kicked-out broadcast and asks the user whether to go home or reconnect.
 * The receiver is registered in onResume and unregistered in onPause, so the dialog can only
 * appear while the page is visible. Each resume and pause also clears the unread counts of two
 * fixed sessions, and the finish and start overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.ui.fragment.ContactsFragment;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class RecentContactActivity extends DefaultActivity implements IForbidPage {

    /**
     * A single instance is created with the activity and reused for each register and unregister
     * pair.
     */
    private IMKickedOutReceiver kickedOutReceiver = new IMKickedOutReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the activity closes before the fragment is added.
        if (!AuthorityManager.isLogin(this)) {
            finish();
            return;
        }
        setContentView(R.layout.wdb_im_activity_recent_contact);
        ContactsFragment fragment = ContactsFragment.newInstance(true);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();

    }

    @Override
    protected void onResume() {
		/* 监听IM被踢下线的广播 */
        super.onResume();
        IntentFilter f = new IntentFilter(IMAdapter4Jalnelix.getKickedOutAction(this));
        // Ordered broadcasts reach higher-priority receivers first. Together with abortBroadcast
        // below, this receiver keeps the kicked-out broadcast from reaching lower-priority
        // receivers while this page is resumed.
        f.setPriority(10);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(kickedOutReceiver, f);
        // 清空这两个固定会话的未读数
        IMChatManager.getInstance().clearUnreadCound(7070000000000000000L);
        IMChatManager.getInstance().clearUnreadCound(7090000000000000000L);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so the dialog cannot be triggered once the page leaves
        // the foreground.
        unregisterReceiver(kickedOutReceiver);
        super.onPause();
        // 清空这两个固定会话的未读数
        IMChatManager.getInstance().clearUnreadCound(7070000000000000000L);
        IMChatManager.getInstance().clearUnreadCound(7090000000000000000L);
    }

    public class IMKickedOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showKickedOutDialog();
            // Stops further delivery of the ordered broadcast after the dialog is requested.
            abortBroadcast();
        }
    }

    private void showKickedOutDialog() {
        // No dialog is shown on an activity that is already finishing.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("在其它设备或应用中正在使用聊天功能，当前聊天暂时下线。是否重新连接？");
        dialog.setPositiveButton("去首页", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WDBRoute.home(RecentContactActivity.this, "home");
                finish();
            }
        });
        dialog.setNegativeButton("重新上线", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the session manager to check the connection or connect again; the dialog
                // closes and the page stays open.
                IMSessionManager.getInstance().checkOrConnect(true);
            }
        });
        // Not cancelable, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the call, since the super call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}

/*
 * Shows a blocking reconnect dialog when the IM session is pushed offline, with one receiver per
 * registered activity. Register and unregister must be called with the same activity instance,
 * since its identity hash is part of the key. Each registration takes a higher ordered-broadcast
 * priority from a shared counter, and a receiver aborts the broadcast after handling it, so the
 * latest registered activity that is not finishing handles it first. The dialog either turns off
 * auto-connect and broadcasts an exit action, or asks IMSessionManager to reconnect.
 */
package com.fenvolin.lib.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.notify.util.NotifyUtil;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 被挤下线的提示
 */
class KickoutHelper {

    /**
     * Entries are keyed by activity instance (class name plus identity hash), so two open
     * activities of the same class each keep their own receiver. Unregistering removes the entry,
     * and the next registration creates a fresh one.
     */
    private static Map<String, KickoutEntry> kickoutEntryMap = new HashMap<>();

    public static void registerKickoutReceiver(Activity context) {
        String clzName = context.getClass().getName() + "@" + System.identityHashCode(context);
        KickoutEntry entry = kickoutEntryMap.get(clzName);
        if (entry == null) {
            entry = new KickoutEntry(context);
            kickoutEntryMap.put(clzName, entry);
        }
        entry.registerKickoutReceiver();
    }

    /**
     * Removing the entry also drops the map's strong hold on the activity through KickoutEntry, so
     * this belongs in the activity's teardown.
     */
    public static void unregisterKickoutReceiver(Activity context) {
        String clzName = context.getClass().getName() + "@" + System.identityHashCode(context);
        KickoutEntry entry = kickoutEntryMap.get(clzName);
        if (entry != null) {
            entry.unregisterKickoutReceiver();
            kickoutEntryMap.remove(clzName);
        }
    }

    private static class KickoutEntry {
        private BroadcastReceiver mReceiver;
        private Activity mContext;
        private boolean isShowing = false;
        /**
         * Shared by all entries; the first registration gets priority 2, because incrementAndGet
         * runs before the value is used.
         */
        protected static AtomicInteger mPriorGenerator = new AtomicInteger(1);
        public KickoutEntry(Activity context) {
            mContext = context;
        }

        public void registerKickoutReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(IMUtils.ActionUtil.getKickedOutAction(mContext));

            //每次注册递增优先级，后注册的接收者先收到广播
            filter.setPriority(mPriorGenerator.incrementAndGet());
            // An intent's categories must all appear in the filter, so this lets kick-out intents
            // that carry CATEGORY_DEFAULT match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mReceiver = new IMCommonReceiver(mContext);
            mContext.registerReceiver(mReceiver, filter);
        }

        public void unregisterKickoutReceiver() {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
            }
        }

        private class IMCommonReceiver extends BroadcastReceiver {
            private WeakReference<Activity> mAcitivtyRecerence;
            public IMCommonReceiver(Activity activity) {
                mAcitivtyRecerence = new WeakReference<>(activity);
            }
            @Override
            public void onReceive(Context context, Intent intent) {
                // Returns without aborting, so for a dead or finishing activity a lower-priority
                // receiver still gets the broadcast.
                if (mAcitivtyRecerence.get() == null || mAcitivtyRecerence.get().isFinishing()) {
                    return;
                }

                String action = intent.getAction();
                if (IMUtils.ActionUtil.getKickedOutAction(context).equals(action)) {
                    showKickedOutDialog(mAcitivtyRecerence.get());
                    // Runs even when no dialog was shown because one is already open or dialogs
                    // are suppressed; abortBroadcast only takes effect on ordered broadcasts.
                    abortBroadcast();
                }
            }
        }

        /**
         * isShowing stops repeated broadcasts from stacking dialogs; it is reset only in the two
         * button handlers, and the dialog is non-cancelable so back or outside taps cannot close
         * it.
         */
        private void showKickedOutDialog(final Activity activity) {
            if (activity == null ||
                    activity.isFinishing() ||
                    isShowing) {
                return;
            }

            if (NotifyUtil.isDialogSuppressed(activity.getApplicationContext())) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("在其它设备或应用中正在使用聊天功能，当前聊天暂时下线。是否重新连接？");
            // The positive slot, labelled cancel, stops auto-reconnect and broadcasts the exit
            // action with CATEGORY_DEFAULT so filters like the one above can match it.
            builder.setPositiveButton("取消", (dialog, which) -> {
                IMHelper.getInstance().setUserIgnoreAutoConnect(true);
                Intent intent = new Intent(IMUtils.ActionUtil.getExitWhenKickOutAction(activity));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                AppUtils2.sendBroadcastSafely(activity, intent);
                isShowing = false;
            });
            builder.setNegativeButton("重新上线", (dialog, which) -> {
                IMSessionManager.getInstance().checkOrConnect(true);
                isShowing = false;
            });
            builder.setCancelable(false);
            builder.show();

            // Set after show; both run on the main thread inside onReceive, so no other broadcast
            // is handled in between.
            isShowing = true;
        }
     }
}

/*
 * Relays group subscribe and unsubscribe requests between two sets of local broadcast actions. A
 * request action is sent again as the matching talk action, carrying only the groupId extra. The
 * class shares one static receiver: registerRelay installs it once, and unregisterRelay removes
 * it. After removal, registering again builds a fresh receiver.
 */
package melrelor.chatutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 将群组订阅/取消订阅请求转发为对应的talk广播
 */
public class GroupSubscribeRelay {
    private static final String requestSubscribeAction = "com.jalnelix.android.wdb.im.request.subscribe.group";
    private static final String requestUnsubscribeAction = "com.jalnelix.android.wdb.im.request.unsubscribe.group";
    private static final String talkSubscribeAction = "com.jalnelix.android.wdb.talk.subscribe.group";
    private static final String talkUnsubscribeAction = "com.jalnelix.android.wdb.talk.unsubscribe.group";

    private static BroadcastReceiver relayReceiver;

    public static void registerRelay(Context context) {
        // Repeat calls are ignored while a receiver is held, so a second call does not add a
        // second receiver.
        if (relayReceiver != null) return;

        relayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String groupId = intent.getStringExtra("groupId");
                // A request without a non-empty groupId is dropped, and nothing is sent.
                if (groupId == null || groupId.isEmpty()) return;
                String action = intent.getAction();
                String targetAction = null;
                if (requestSubscribeAction.equals(action)) {
                    targetAction = talkSubscribeAction;
                } else if (requestUnsubscribeAction.equals(action)) {
                    targetAction = talkUnsubscribeAction;
                }
                // targetAction stays null for any other action, and the filter below does not
                // admit other actions anyway.
                if (targetAction != null) {
                    Intent sendIntent = new Intent(targetAction);
                    sendIntent.putExtra("groupId", groupId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(requestSubscribeAction);
        intentFilter.addAction(requestUnsubscribeAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(relayReceiver, intentFilter);
    }

    public static void unregisterRelay(Context context) {
        if (relayReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(relayReceiver);
            // Clearing the field lets a later registerRelay call register again.
            relayReceiver = null;
        }
    }
}

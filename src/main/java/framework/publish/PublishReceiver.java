/*
 * Listens for in-app publish broadcasts. When a publish succeeds with a feed id, it reports that
 * id together with the list cached for the current session. The receiver and filter are static and
 * built once. register and unregister go in pairs: unregister clears the receiver, so the next
 * register creates and registers a new one. The report itself is handed to TaskRunner.
 */
package framework.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.TaskRunner;

import framework.track.SessionListCache;
import framework.track.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class PublishReceiver {

    private static final String ACTION_PUBLISH_SUCCESS = "com.android.action.publish.success";
    private static final String ACTION_CIRCLE_PUBLISH = "com.android.action.circle.publish";
    private static final String ACTION_PUBLISH_FAIL = "com.android.action.publish.fail";

    private static final String ACTION_PUBLISH_FAIL_ALT = "com.android.action.publish.fail";
    private static IntentFilter intentFilter;
    private static BroadcastReceiver receiver;

    public static void register(Context context) {
        // An existing receiver means registration already happened, so a repeated call does not
        // register it twice.
        if (receiver != null && receiver != null) {
            return;
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PUBLISH_SUCCESS);
            intentFilter.addAction(ACTION_CIRCLE_PUBLISH);
            intentFilter.addAction(ACTION_PUBLISH_FAIL);
            intentFilter.addAction(ACTION_PUBLISH_FAIL_ALT);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    try {
                        // Both success actions carry the feed id in the feedId extra. Failure
                        // actions are matched but do nothing, and any exception while handling is
                        // dropped.
                        if (ACTION_PUBLISH_SUCCESS.equals(action) || ACTION_CIRCLE_PUBLISH.equals(action)) {
                    /* 发布内容成功 */
                            String feedId = intent.getStringExtra("feedId");
                            reportPublishApplied(feedId);
                        } else if (ACTION_PUBLISH_FAIL.equals(action)) {
                            /* 发布内容失败 */
                        } else if (ACTION_PUBLISH_FAIL_ALT.equals(action)) {
                            /* 发布内容失败 */
                        }
                    } catch (Exception e) {
                    }
                }
            };
        }

        try {
            // Registered through LocalBroadcastManager, so only broadcasts sent through that
            // manager in this process arrive here.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Context context) {
        try {
            // The filter is kept for the next register; only the receiver is cleared.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiver = null;
    }

    private static void reportPublishApplied(final String feedId) {

        if (TextUtils.isEmpty(feedId)) {
            return;
        }


        // The session id is read now, on the receiving thread, so the task uses the session that
        // was current when the broadcast arrived.
        final String sessionId = SessionUTUtil.getSessionId();

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {

                String selectedList = readSessionList(sessionId);
                // Nothing is reported when the session has no cached list.
                if (!TextUtils.isEmpty(selectedList)) {

                    Map<String, Object> ext = new HashMap<>();
                    ext.put("feedId", feedId);
                    ext.put("list", selectedList);
                    StatsReporter.report("publish", "publishApplied", ext);
                }
            }
        });
    }

    private static String readSessionList(String sessionId) {

        // The entry is removed right after it is read, whether or not it held a list.
        String ret = SessionListCache.get(sessionId);
        SessionListCache.remove(sessionId);

        return ret;
    }
}

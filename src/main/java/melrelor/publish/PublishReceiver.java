/*
 * Listens on the local broadcast bus for publish results. When a feed is published, it reports the
 * material list stored for the current session to tracking. register builds one shared filter and
 * receiver and registers them, and unregister drops the receiver so a later register builds a
 * fresh one. Success and circle-publish broadcasts carry a feedId that drives onFeedPublished;
 * fail broadcasts are received but not acted on.
 */
package melrelor.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;

import java.util.HashMap;
import java.util.Map;

import melrelor.util4.MaterialStore;
import melrelor.util4.UtTracker;

public class PublishReceiver {
    private static final String ACTION_PUBLISH_SUCCESS = "com.android.action.publish.success";
    private static final String ACTION_CIRCLE_PUBLISH = "com.android.action.circle.publish";
    private static final String ACTION_PUBLISH_FAIL = "com.android.action.publish.fail";
    private static final String ACTION_PUBLISH_FAIL_ALT = "com.android.action.publish.fail";
    private static BroadcastReceiver receiver;
    private static IntentFilter intentFilter;

    /**
     * Reads through readCacheEntry, which deletes the stored entry once it has been read.
     */
    static String loadPublishedList(String key) {
        String compressed = readCacheEntry(key);

        return compressed;
    }

    /**
     * Returns early when a receiver already exists, so repeated calls do not register twice; the
     * filter is built only once and kept across unregister.
     */
    public static void register(Context context) {
        if (receiver != null && receiver != null) {
            return;
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PUBLISH_SUCCESS);
            intentFilter.addAction(ACTION_CIRCLE_PUBLISH);
            intentFilter.addAction(ACTION_PUBLISH_FAIL);
            intentFilter.addAction(ACTION_PUBLISH_FAIL_ALT);
            intentFilter.addCategory("android.intent.category.DEFAULT");
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Any exception while handling an intent is swallowed, so it does not
                    // propagate out of onReceive.
                    try {
                        if (ACTION_PUBLISH_SUCCESS.equals(action) || ACTION_CIRCLE_PUBLISH.equals(action)) {
                            onFeedPublished(intent.getStringExtra("feedId"));
                        } else if (ACTION_PUBLISH_FAIL.equals(action)) {

                        } else if (ACTION_PUBLISH_FAIL_ALT.equals(action)) {

                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            };
        }
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Context context) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if unregistering threw, so the next register call creates and registers a
        // new receiver.
        receiver = null;
    }

    private static void onFeedPublished(final String feedId) {
        // Broadcasts without a feedId are ignored.
        if (TextUtils.isEmpty(feedId)) return;

        // The session ID is read on the calling thread before the background task runs, so the
        // lookup uses the session current at broadcast time.
        final String sessionId = SessionUTUtil.getSessionId();
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                String list = loadPublishedList(sessionId);
                // An event is logged only when a non-empty list was stored for this session.
                if (!TextUtils.isEmpty(list)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("feedId", feedId);
                    params.put("list", list);
                    UtTracker.trackEvent("publish", "publishApplied", params);
                }
            }
        });
    }

    private static String readCacheEntry(String key) {
        String compressed = MaterialStore.loadCompacted(key);
        MaterialStore.delete(key);
        return compressed;
    }
}

/*
 * Shows at most one MessageBar at a time on the resumed activity. show checks the context and
 * foreground state, builds the bar and posts it to the main looper. There the previous bar, held
 * only weakly, is dismissed before the new one is shown.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.wdb.talk.util.BackgroundMonitor;

import java.lang.ref.WeakReference;

public class MessageBarManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static WeakReference<MessageBar> currentBar;

    private MessageBarManager() {
    }

    private static void postShow(MessageBar messageBar, Activity activity) {
        mainHandler.post(() -> {
            showOnMain(messageBar, activity);
        });
    }

    private static void showOnMain(MessageBar messageBar, Activity activity) {
        MessageBar bar = getCurrentBar();
        if (bar != null) {
            bar.dismiss();
        }

        currentBar = new WeakReference<>(messageBar);
        messageBar.show(activity);
    }

    private static MessageBar getCurrentBar() {
        return currentBar != null ? currentBar.get() : null;
    }

    /**
     * True means the bar was posted, not yet shown. It returns false for a null context, a
     * screen-off or background app, or no resumed activity.
     */
    public static boolean show(Context context, MessageBean message) {
        if (context == null) {
            return false;
        }
        if (BackgroundMonitor.INSTANCE.isScreenOffOrBackground(context)) {
            return false;
        }

        Activity activity = BackgroundMonitor.INSTANCE.getResumedActivity();
        if (activity == null) {
            return false;
        }

        MessageBar messageBar = MessageBar.create(activity);
        messageBar.setMessage(message);
        postShow(messageBar, activity);
        return true;
    }
}

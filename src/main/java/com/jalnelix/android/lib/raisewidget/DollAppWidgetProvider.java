/*
 * Receives the widget's system broadcasts and handles pin requests. Each onUpdate schedules a data
 * update through DollAppWidgetJobService, and removing the last widget cancels that job.
 * requestPin records the widget ids present at request time, together with a callback
 * PendingIntent, in pendingIntents. The next onUpdate sends each recorded callback whose snapshot
 * lacks one of the updated ids, then empties the list; a main-thread timer drops each entry after
 * five seconds anyway. Size changes rebuild one widget's layout on an IO thread, and every
 * received intent is also passed to WidgetIntentExtras.handle.
 */
package com.jalnelix.android.lib.raisewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.raisewidget.util.AppWidgetUtil;
import com.jalnelix.android.lib.raisewidget.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 桌面小组件 Provider
 */
public class DollAppWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "DollAppWidgetProvider";

    /**
     * Each pair holds the widget ids seen at pin request time and the pin callback. An entry lives
     * until the next onUpdate or five seconds, whichever comes first.
     */
    private static final List<Pair<int[], PendingIntent>> pendingIntents = new CopyOnWriteArrayList<>();

    /**
     * Main-looper handler used only to expire pendingIntents entries.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static boolean hasWidget(Context context) {
        // Any error from the widget manager is treated as no widget being placed.
        try {
            ComponentName componentName = new ComponentName(context, DollAppWidgetProvider.class);
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
            if (ids != null && ids.length > 0) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;

    }

    @Override
    public void onEnabled(Context context) {
        LogUtil.e(TAG, "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.e(TAG, "onDisabled");
        // onDisabled fires when the last instance is removed, so the pending update job has
        // nothing left to update.
        DollAppWidgetJobService.cancelJob(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtil.e(TAG, "onDeleted", "id:" + Arrays.toString(appWidgetIds));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.e(TAG, "onUpdate", "id:" + Arrays.toString(appWidgetIds));
        // Each update broadcast starts a data refresh before the pin callbacks are checked.
        DollAppWidgetJobService.scheduleUpdate(context);
        sendPendingIntents(appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to the callbacks above. Afterwards every
        // intent, including taps sent through createPendingIntent, goes to
        // WidgetIntentExtras.handle.
        super.onReceive(context, intent);
        WidgetIntentExtras.handle(intent);
    }

    static PendingIntent createPendingIntent(Context context, WidgetIntentExtras extras) {
        Intent intent = new Intent(context, DollAppWidgetProvider.class);
        if (extras != null) {
            extras.putExtras(intent);
        }
        // Request code 0 and the same target make every call return the same PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras with the newest ones, and Android 12 and later
        // require the explicit FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        LogUtil.e("onAppWidgetOptionsChanged", "minWidth", String.valueOf(minWidth), "maxHeight", String.valueOf(maxHeight),
                "minHeight", String.valueOf(minHeight), "maxWidth", String.valueOf(maxWidth));

        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                // The layout for this one widget is rebuilt off the main thread; the sizes above
                // are only logged.
                WidgetCache.updateLayout(context, appWidgetId);
            }
        });
    }

    public static boolean requestPin(Context context, WidgetIntentExtras extras) {
        boolean success = false;
        // Pinning needs API 26 and a launcher that supports it; otherwise false is returned and
        // nothing is recorded.
        if (AppWidgetUtil.isSupported(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, DollAppWidgetProvider.class);
            PendingIntent callback = createPendingIntent(context, extras);
            // Recorded before the request so that an early onUpdate for the new widget can already
            // find it. The same PendingIntent also goes to the system as its success callback.
            addPendingIntent(context, callback);
            // true only means the request was sent, not that the user placed the widget.
            success = appWidgetManager.requestPinAppWidget(componentName, null, callback);
        }

        return success;
    }

    private static void addPendingIntent(Context context, PendingIntent intent) {
        ComponentName componentName = new ComponentName(context, DollAppWidgetProvider.class);
        // Snapshot of the ids placed before pinning, used later to spot the newly added one.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        final Pair<int[], PendingIntent> pair = new Pair<>(ids, intent);
        pendingIntents.add(pair);
        // Expires the entry after 5000 ms so a declined pin does not fire on some later update.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingIntents.remove(pair);
            }
        }, 5 * 1000);
    }

    private static void sendPendingIntents(int[] ids) {
        for (Pair<int[], PendingIntent> pair : pendingIntents) {
            PendingIntent intent = pair.second;
            if (intent == null) {
                continue;
            }
            int[] oldIds = pair.first;
            // Collects the ids in this update that were not in the snapshot. Example: snapshot [3]
            // and update [3, 7] give [7], so the callback is sent; update [3] gives [], so it is
            // not.
            List<Integer> newIdList = new ArrayList<>();
            if (ids != null) {
                for (int id : ids) {
                    newIdList.add(id);
                }
            }
            if (oldIds != null) {
                for (int id : oldIds) {
                    // Removes by value. Passing an int would remove by index instead.
                    newIdList.remove(Integer.valueOf(id));
                }
            }
            if (newIdList.size() > 0) {
                try {
                    // Failures such as a cancelled PendingIntent are ignored.
                    intent.send();
                } catch (Throwable ignore) {
                }
            }
        }
        // Clears every entry, sent or not, so each callback is checked against one update only.
        pendingIntents.clear();
    }
}

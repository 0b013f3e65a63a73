package com.jalnelix.android.lib.raisewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalnelix.android.lib.raisewidget.thor.DollWidgetResponse;
import com.jalnelix.android.lib.raisewidget.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The widget's last answer, kept in a file so the widget shows it after a restart, and drawn into
 * every placed widget: the award's title, value and picture (a "loading" title while the first
 * answer is asked); a tap opens the award's page.
 */
final class WidgetCache {

    private static final String TAG = "WidgetCache";
    private static final String FILE_NAME = "raise_widget_doll.ser";

    private static volatile DollWidgetResponse cached;
    private static volatile boolean loaded;
    private static volatile boolean requesting;
    private static volatile long autoUpdateStart;

    private WidgetCache() {
    }

    static void onAutoUpdateStart() {
        autoUpdateStart = System.currentTimeMillis();
    }

    static void prepareRequest() {
        requesting = true;
    }

    static boolean hasCache() {
        return cached != null;
    }

    /** Keeps the answer (in memory and in the file) and draws it into the widgets. */
    static void save(Context context, DollWidgetResponse response) {
        requesting = false;
        cached = response;
        loaded = true;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context)))) {
            out.writeObject(response);
        } catch (Throwable e) {
            LogUtil.w(TAG, "save fail", LogUtil.getStackTrace(e));
        }
        refresh(context);
    }

    /** Draws the kept answer (read from the file the first time) into every placed widget. */
    static void refresh(Context context) {
        requesting = false;
        load(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, DollAppWidgetProvider.class));
        if (ids != null && ids.length > 0) {
            manager.updateAppWidget(ids, views(context));
        }
        LogUtil.i(TAG, "refreshed", String.valueOf(System.currentTimeMillis() - autoUpdateStart), "ms after the update started");
    }

    /** Draws the kept answer into one widget (after its size changed). */
    static void updateLayout(Context context, int appWidgetId) {
        load(context);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views(context));
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private static void load(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        File file = file(context);
        if (!file.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            cached = (DollWidgetResponse) in.readObject();
        } catch (Throwable e) {
            LogUtil.w(TAG, "load fail", LogUtil.getStackTrace(e));
        }
    }

    private static RemoteViews views(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.raise_widget_doll);
        DollWidgetResponse response = cached;
        if (response == null) {
            views.setTextViewText(R.id.raise_widget_title, requesting ? "加载中…" : "点击领取奖励");
            views.setTextViewText(R.id.raise_widget_value, "");
            views.setImageViewResource(R.id.raise_widget_award, R.drawable.raise_widget_award_placeholder);
        } else {
            views.setTextViewText(R.id.raise_widget_title, response.title);
            views.setTextViewText(R.id.raise_widget_value, response.value);
            if (response.getAwardBitmap() != null) {
                views.setImageViewBitmap(R.id.raise_widget_award, response.getAwardBitmap());
            } else {
                views.setImageViewResource(R.id.raise_widget_award, R.drawable.raise_widget_award_placeholder);
            }
        }
        String url = DollWidgetResponse.getJumpUrl(context);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, RaiseWidgetWebActivity.class);
            intent.putExtra(RaiseWidgetWebActivity.EXTRA_WEB_URL, url);
            intent.putExtra(RaiseWidgetWebActivity.EXTRA_RAISE_WIDGET_FROM, "doll");
            intent.putExtra(RaiseWidgetWebActivity.EXTRA_RAISE_WIDGET_IS_INIT, response == null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            views.setOnClickPendingIntent(R.id.raise_widget_root, PendingIntent.getActivity(context, 0, intent, flags));
        }
        return views;
    }
}

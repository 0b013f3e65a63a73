package com.jalnelix.dur;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Sends a navigation to the class of the first rule of {@link DynamicUrlRouter} whose pattern its
 * link matches. hook returns false (handled) only when that page was started.
 */
public class NavHooker implements Nav.NavHooker {

    private static final String TAG = "DynamicUrlRouter";

    private final Application application;

    public NavHooker(Application application) {
        this.application = application;
    }

    @Override
    public boolean hook(Context context, Intent intent) {
        Uri uri = intent.getData();
        RouterItem[] items = DynamicUrlRouter.getInstance().getItems();
        if (uri == null || items == null || items.length == 0) {
            return true;
        }
        RouterItem[] sorted = items.clone();
        Arrays.sort(sorted);
        String link = uri.toString();
        for (RouterItem item : sorted) {
            if (item == null || TextUtils.isEmpty(item.getUrl()) || TextUtils.isEmpty(item.getClassName())) {
                continue;
            }
            if (!TextUtils.isEmpty(item.getVersion()) && !TextUtils.equals(Globals.getVersionName(), item.getVersion())) {
                continue;
            }
            try {
                if (Pattern.compile(item.getUrl()).matcher(link).find()) {
                    return !jump(context, intent, item);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "bad rule " + item.getUrl(), e);
            }
        }
        return true;
    }

    private boolean jump(Context context, Intent intent, RouterItem item) {
        Context from = context != null ? context : application;
        if (from == null) {
            return false;
        }
        Intent target = new Intent(intent);
        target.setData(mapParams(intent.getData(), item.getParamMap()));
        String packageName = TextUtils.isEmpty(item.getPackageName()) ? from.getPackageName() : item.getPackageName();
        target.setClassName(packageName, item.getClassName());
        if (!(from instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            from.startActivity(target);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "can't open " + item.getClassName(), e);
            return false;
        }
    }

    /** Adds each mapped source parameter's value again under its new name. */
    private Uri mapParams(Uri uri, Map<String, String> mapping) {
        if (mapping == null || mapping.isEmpty() || uri.isOpaque()) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            String value = uri.getQueryParameter(entry.getKey());
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(entry.getValue())
                    && uri.getQueryParameter(entry.getValue()) == null) {
                builder.appendQueryParameter(entry.getValue(), value);
            }
        }
        return builder.build();
    }
}

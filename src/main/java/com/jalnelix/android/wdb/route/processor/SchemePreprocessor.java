/*
 * Keeps a list of scheme-to-redirect entries, read from the SupportSchemes config and replaced
 * whenever that config changes, and uses it to hand matching URIs off to another activity. When a
 * URI's scheme matches an entry, the code starts whatever activity resolves that URI. If none
 * does, it opens the entry's redirect URL inside this app's own package. beforeNavTo returns false
 * for such handed-off URIs and for empty ones, and true otherwise. The static checks can also be
 * called directly with a String or a Uri.
 */
package com.jalnelix.android.wdb.route.processor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.route.util.RouteJsonUtil;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.util.ArrayList;

public class SchemePreprocessor implements Nav.NavPreprocessor {

    /**
     * Static, so every instance and every static caller share one list. It is reassigned whole,
     * and a failed parse keeps the previous list.
     */
    private static ArrayList<SchemeEntry> SCHEME_ENTRIES = new ArrayList<>();

    public SchemePreprocessor() {
        try {
            SCHEME_ENTRIES = RouteJsonUtil.fromJson(ConfigAgent.getConfigParams("SupportSchemes"), new TypeReference<ArrayList<SchemeEntry>>() {});
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }

        // Each constructed instance registers one more listener, and non-String values are
        // ignored.
        ConfigCenter.getInstance().addConfigChangedListener("SupportSchemes", new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String key, Object object) {
                try {
                    if (object != null && object instanceof String) {
                        SCHEME_ENTRIES = RouteJsonUtil.fromJson((String) object, new TypeReference<ArrayList<SchemeEntry>>() {});
                    }
                } catch (Exception e) {
                    LogUtil.getLogger().w(e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        return !isJalnelixAppScheme(Globals.getApplication(), uri);
    }

    public static boolean isJalnelixAppScheme(Context context, String scheme) {
        try {
            return isJalnelixAppScheme(context, Uri.parse(scheme));
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
        return false;
    }

    public static boolean isJalnelixAppScheme(Context context, Uri data) {
        try {
            // A URI without a scheme makes the equals call below throw, and the catch turns that
            // into false.
            String scheme = data.getScheme();
            SchemeEntry entry = null;

            if (CollectionUtil.isEmpty(SCHEME_ENTRIES)) {
                return false;
            }

            // Matching is exact and case-sensitive, and the first entry with that scheme wins.
            for (SchemeEntry item : SCHEME_ENTRIES) {
                if (scheme.equals(item.scheme)) {
                    entry = item;
                    break;
                }
            }

            if (entry == null) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            context.getPackageManager();

            if (Nav.resolveActivity(context, intent) != null) {
                // NEW_TASK is needed because the context may be the application rather than an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } else {

                // setPackage limits the redirect to this app's own activities; if none accepts it,
                // the exception is caught and false is returned.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.redirectUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);

                return true;
            }

        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }

        return false;
    }

    public static class SchemeEntry implements Serializable {
        public String scheme;
        public String redirectUrl;

        public SchemeEntry() {
        }

        public SchemeEntry(String scheme, String redirectUrl) {
            this.scheme = scheme;
            this.redirectUrl = redirectUrl;
        }
    }
}

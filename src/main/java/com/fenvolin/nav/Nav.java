package com.fenvolin.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App router: opens the page a link maps to. The link becomes an ACTION_VIEW intent that runs through
 * the registered skip hookers, preprocessors and hookers and is then resolved against the intent
 * filters of the app's own activities (of any package once {@link #allowEscape()} is called).
 * <p>
 * A preprocessor returning false stops the navigation and toUri returns false. A hooker returning
 * false has handled the navigation itself, and toUri returns true.
 */
public final class Nav {

    private static final String TAG = "Nav";

    /**
     * Sees (and may rewrite) every navigation intent before it is resolved; false stops it.
     */
    public interface NavPreprocessor {
        boolean beforeNavTo(Intent intent);
    }

    /**
     * May take a navigation over: false means the hooker handled it and nothing more is done.
     */
    public interface NavHooker {
        boolean hook(Context context, Intent intent);
    }

    /**
     * A hooker consulted after the preprocessors, on the intent they produced.
     */
    public interface Hooker extends NavHooker {
    }

    /** Run first, before all other preprocessors. */
    private static final List<NavPreprocessor> sStickPreprocessors = new CopyOnWriteArrayList<>();
    private static final List<NavPreprocessor> sPreprocessors = new CopyOnWriteArrayList<>();
    /** Consulted on the raw intent, before any preprocessor. */
    private static final List<NavHooker> sSkipHookers = new CopyOnWriteArrayList<>();
    /** Consulted on the preprocessed intent, just before it is resolved. */
    private static final List<NavHooker> sHookers = new CopyOnWriteArrayList<>();

    private final Context mContext;
    private final Fragment mFragment;
    private final Bundle mExtras = new Bundle();
    private int mFlags;
    private int mRequestCode = -1;
    private boolean mAllowEscape;
    private boolean mDisallowLoopback;

    private Nav(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public static Nav from(Context context) {
        return new Nav(context, null);
    }

    public static Nav from(Fragment fragment) {
        return new Nav(fragment.getContext(), fragment);
    }

    public static Nav with(Context context) {
        return from(context);
    }

    public static void registerPreprocessor(NavPreprocessor preprocessor) {
        if (preprocessor != null && !sPreprocessors.contains(preprocessor)) {
            sPreprocessors.add(preprocessor);
        }
    }

    public static void registerStickPreprocessor(NavPreprocessor preprocessor) {
        if (preprocessor != null && !sStickPreprocessors.contains(preprocessor)) {
            sStickPreprocessors.add(preprocessor);
        }
    }

    public static void unregisterPreprocessor(NavPreprocessor preprocessor) {
        sPreprocessors.remove(preprocessor);
        sStickPreprocessors.remove(preprocessor);
    }

    public static void registerHooker(NavHooker hooker) {
        if (hooker != null && !sHookers.contains(hooker)) {
            sHookers.add(hooker);
        }
    }

    public static void registerSkipHooker(NavHooker hooker) {
        if (hooker != null && !sSkipHookers.contains(hooker)) {
            sSkipHookers.add(hooker);
        }
    }

    /**
     * The best activity for the intent, or null when none can open it. An intent bound to a
     * package only resolves within that package.
     */
    public static ResolveInfo resolveActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (intent.getComponent() != null) {
            return pm.resolveActivity(intent, 0);
        }
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        ResolveInfo best = infos.get(0);
        for (ResolveInfo info : infos) {
            if (info.priority > best.priority) {
                best = info;
            }
        }
        return best;
    }

    public Nav withExtras(Bundle extras) {
        if (extras != null) {
            mExtras.putAll(extras);
        }
        return this;
    }

    public Nav withFlags(int flags) {
        mFlags |= flags;
        return this;
    }

    public Nav forResult(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** Lets the link open an activity of another app when this app has none for it. */
    public Nav allowEscape() {
        mAllowEscape = true;
        return this;
    }

    /** Refuses a link that would open the calling activity's own class again. */
    public Nav disallowLoopback() {
        mDisallowLoopback = true;
        return this;
    }

    public boolean navigate(String url) {
        return toUri(url);
    }

    public boolean toUri(NavUri navUri) {
        return navUri != null && toUri(navUri.build());
    }

    public boolean toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return toUri(Uri.parse(url.trim()));
    }

    public boolean toUri(Uri uri) {
        if (uri == null || mContext == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        Intent intent = buildIntent(uri);
        for (NavHooker hooker : sSkipHookers) {
            if (!callHooker(hooker, intent)) {
                return true;
            }
        }
        for (NavPreprocessor preprocessor : sStickPreprocessors) {
            if (!callPreprocessor(preprocessor, intent)) {
                return false;
            }
        }
        for (NavPreprocessor preprocessor : sPreprocessors) {
            if (!callPreprocessor(preprocessor, intent)) {
                return false;
            }
        }
        for (NavHooker hooker : sHookers) {
            if (!callHooker(hooker, intent)) {
                return true;
            }
        }
        if (!resolveTo(intent)) {
            Log.w(TAG, "no activity for " + intent.getData());
            return false;
        }
        return start(intent);
    }

    /**
     * The intent this link would start (its target class set), built without the preprocessors, or
     * null when no activity can open it.
     */
    public Intent getIntent(Uri uri) {
        if (uri == null || mContext == null) {
            return null;
        }
        Intent intent = buildIntent(uri);
        return resolveTo(intent) ? intent : null;
    }

    private Intent buildIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (!mExtras.isEmpty()) {
            intent.putExtras(mExtras);
        }
        if (mFlags != 0) {
            intent.addFlags(mFlags);
        }
        return intent;
    }

    /** Sets the intent's target: this app's own activity first, another app's when escape is allowed. */
    private boolean resolveTo(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        toRoute(intent);
        ResolveInfo info = resolveActivity(mContext, intent);
        if (info == null && mAllowEscape) {
            intent.setPackage(null);
            info = resolveActivity(mContext, intent);
        }
        if (info == null || info.activityInfo == null) {
            return false;
        }
        ActivityInfo activityInfo = info.activityInfo;
        if (mDisallowLoopback) {
            Activity current = findActivity();
            if (current != null && current.getClass().getName().equals(activityInfo.name)) {
                return false;
            }
        }
        intent.setClassName(activityInfo.packageName, activityInfo.name);
        return true;
    }

    /**
     * An http(s) link to a page of the app's route host (http://wdb/pay) opens that route's page
     * (<route_scheme>://wdb/pay) when the app has one, not the web view.
     */
    private void toRoute(Intent intent) {
        Uri data = intent.getData();
        int scheme = mContext.getResources().getIdentifier("route_scheme", "string", mContext.getPackageName());
        if (data == null || scheme == 0 || !("http".equals(data.getScheme()) || "https".equals(data.getScheme()))) {
            return;
        }
        Intent page = new Intent(intent).setData(data.buildUpon().scheme(mContext.getString(scheme)).build());
        if (resolveActivity(mContext, page) != null) {
            intent.setData(page.getData());
        }
    }

    private boolean start(Intent intent) {
        try {
            if (mFragment != null && mFragment.isAdded()) {
                if (mRequestCode >= 0) {
                    mFragment.startActivityForResult(intent, mRequestCode);
                } else {
                    mFragment.startActivity(intent);
                }
                return true;
            }
            Activity activity = findActivity();
            if (activity != null) {
                if (mRequestCode >= 0) {
                    activity.startActivityForResult(intent, mRequestCode);
                } else {
                    activity.startActivity(intent);
                }
            } else {
                // Only an activity can start another in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "failed to open " + intent.getData(), e);
            return false;
        }
    }

    private Activity findActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private boolean callPreprocessor(NavPreprocessor preprocessor, Intent intent) {
        try {
            return preprocessor.beforeNavTo(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "preprocessor " + preprocessor + " failed", e);
            return true;
        }
    }

    private boolean callHooker(NavHooker hooker, Intent intent) {
        try {
            return hooker.hook(mContext, intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "hooker " + hooker + " failed", e);
            return true;
        }
    }
}

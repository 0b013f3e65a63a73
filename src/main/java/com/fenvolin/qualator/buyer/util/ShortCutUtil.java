/*
 * Puts a home-screen shortcut to the splash activity, guarded by a stored boolean flag.
 * createShortCut first asks shouldCreateShortcut, which reads the flag, finds the content provider
 * of the default home app and queries its favorites table for a row titled with the app name. If
 * no such row turns up, addShortcut either asks ShortcutManager to pin a shortcut on API 26+ or
 * sends the legacy install broadcast. Both creation paths write the flag false so later calls stop
 * early, but the pinned path does so only when the pin request is accepted. The last two methods
 * check whether a package is installed.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.SplashActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShortCutUtil {

    /**
     * Preference key for the "may still add a shortcut" flag; it is read with a default of true
     * and written false by the creation paths.
     */
    private static final String KEY_ADD_SHORTCUT = "add_shortcut";

    public static void createShortCut(final Context context) {
        if (shouldCreateShortcut(context)) {
            addShortcut(context);
        }
    }

    /** 判断是否需要创建快捷方式 **/
    private static boolean shouldCreateShortcut(Context context) {
        // Once a creation path has stored false, this returns at once with no launcher lookup or
        // query.
        if (!FileUtil.loadBoolean(AppUtil.getAppContext(), KEY_ADD_SHORTCUT, true)) {
            return false;
        }
        // needCreate starts true, so an exception anywhere in the lookup or query falls through to
        // creating the shortcut.
        boolean needCreate = true;
        boolean hasIcon = false;
        try {
            ProviderInfo info = getDefaultLauncherProvider(context);
            // With no matching launcher provider there is no table to check, so creation goes
            // ahead.
            if (info == null || TextUtils.isEmpty(info.authority)) {
                return true;
            }
            // A launcher rejected by checkShouldCreateByLauncher skips creation, and the flag is
            // left unchanged, so the same check repeats on every call.
            if (!checkShouldCreateByLauncher(info)) {
                return false;
            }

            String authority = "content://" + info.authority;
            Uri CONTENT_URI = Uri.parse(authority + "/favorites?notify=true");
            //只查询title字段，按应用名称筛选
            Cursor c = context.getContentResolver().query(CONTENT_URI, new String[]{"title"}, "title='" + context.getResources().getString(R.string.wdb_app_name) + "'", null, null);
            // A null cursor leaves needCreate true; otherwise any row whose title equals the app
            // name counts as an existing icon and suppresses creation.
            if (c != null) {
                if (c.moveToNext()) {
                    if (c.getCount() > 0) {
                        hasIcon = true;
                    }
                }
                c.close();
                needCreate = !hasIcon;
            }
        } catch (Exception e) {
        }

        return needCreate;

    }

    /**
     * Chooses the API by platform level: pinned shortcuts from API 26 (O) on, the install
     * broadcast below it.
     */
    private static void addShortcut(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createSpecialShortCutForO(context, getShortCutIntent(context));
        } else {
            createSpecialShortCut(context, getShortCutIntent(context));
        }
    }

    /** 老版本创建快捷方式逻辑 */
    private static void createSpecialShortCut(Context context, Intent shortcutIntent) {
        // The broadcast carries the label, an icon resource from this package and the launch
        // intent; "duplicate" false asks the launcher not to add a second copy. The flag is
        // written false right after sending, whether or not the launcher acts on it.
        Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
                .getString(R.string.wdb_app_name));
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                context, R.drawable.wdb_app_logo);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addShortcutIntent.putExtra(
                "duplicate", false);
        context.sendBroadcast(addShortcutIntent);
        FileUtil.saveBoolean(AppUtil.getAppContext(), KEY_ADD_SHORTCUT, false);
    }
    /** 8.0创建快捷方式 */
    private static void createSpecialShortCutForO(Context context, Intent shortcutIntent) {
        // The pin request is made only while the app is in the foreground; otherwise nothing
        // happens, the flag stays true and a later call tries again.
        if (AppUtil.isAppOnForeground(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // The shortcut id is fixed, so repeated requests refer to the same shortcut. The
                // flag is written false only when requestPinShortcut returns true, and the null
                // callback means no result is sent back.
                if (shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(context, "wdbuyer")
                                .setIcon(Icon.createWithResource(context, R.drawable.wdb_app_logo))
                                .setShortLabel(context.getResources().getString(R.string.wdb_app_name))
                                .setIntent(shortcutIntent)
                                .build(),
                        null)) {
                    FileUtil.saveBoolean(AppUtil.getAppContext(), KEY_ADD_SHORTCUT, false);
                }
            }
        }
    }

    /** 统一快捷方式点击事件 */
    private static Intent getShortCutIntent(Context context) {
        // Both creation paths launch SplashActivity with the MAIN action and LAUNCHER category, as
        // the normal app icon does, plus a "package" extra.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("package", "com.fenvolin.qualator.buyer");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    /**
     * Returns false only when the provider's package name contains the substring tested here; a
     * null package name counts as allowed.
     */
    private static boolean checkShouldCreateByLauncher(ProviderInfo info) {
        if (info.packageName == null || info.packageName.indexOf("com.miui") == -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first provider owned by the default home package. It returns null when no
     * default resolves, no home providers exist or none belongs to that package.
     */
    private static ProviderInfo getDefaultLauncherProvider(Context context) {
        String defaultLauncher = getDefaultLauncherPackageName();
        List<ProviderInfo> launchers = null;
        if (TextUtils.isEmpty(defaultLauncher)) {
            return null;
        }
        launchers = getLauncherProviders(context);
        if (launchers == null || launchers.size() == 0) {
            return null;
        }
        for (int i = 0; i < launchers.size(); i++) {
            if (defaultLauncher.equals(launchers.get(i).packageName)) {
                return launchers.get(i);
            }
        }
        return null;
    }

    /**
     * Works in two passes: it collects the packages of all activities that handle MAIN/HOME, then
     * scans installed packages with their providers and keeps each provider owned by one of them.
     * The HashSet keeps a package with several home activities from being counted twice. It
     * returns null when no home activity or no installed package is found, and an empty list when
     * none has a provider.
     */
    private static List<ProviderInfo> getLauncherProviders(Context context) {

        List<ProviderInfo> launcherProviders = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> launchers = getIntentProcess(context, intent);
        if (launchers == null || launchers.size() == 0) {
            return null;
        }

        Set<String> packageNames = new HashSet<String>();
        for (int i = 0; i < launchers.size(); i++) {
            ActivityInfo ai = launchers.get(i).activityInfo;
            if (ai != null && !TextUtils.isEmpty(ai.packageName)) {
                packageNames.add(ai.packageName);
            }
        }

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (infos == null || infos.size() == 0) {
            return null;
        }

        launcherProviders = new ArrayList<ProviderInfo>();
        for (int i = 0; i < infos.size(); i++) {
            ProviderInfo[] providers = infos.get(i).providers;
            if (providers == null || providers.length <= 0) {
                continue;
            }
            for (ProviderInfo provider : providers) {
                if (packageNames.contains(provider.packageName)) {
                    launcherProviders.add(provider);
                }
            }
        }
        return launcherProviders;
    }

    /**
     * Resolves the MAIN/HOME intent to the current default home activity. A result in the
     * "android" package is treated as having no default.
     */
    private static String getDefaultLauncherPackageName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager packageManager = AppUtil.getAppContext().getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        if ("android".equals(resolveInfo.activityInfo.packageName)) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }

    private static List<ResolveInfo> getIntentProcess(Context context, Intent intent) {
        return context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
    }

    /**
     * Only NameNotFoundException turns the result false; any other lookup result counts as
     * installed.
     */
    public static boolean isApplicationAvilible(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean available = true;
        try {
            packageManager.getApplicationInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            available = false;
        }
        return available;
    }

    /**
     * Applies isApplicationAvilible to one fixed package name.
     */
    public static boolean isShopManagerApp(Context context) {
        return isApplicationAvilible(context, "com.fenvolin.weishop");
    }

}

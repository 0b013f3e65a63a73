/*
 * Manages which launcher alias of the app is enabled, alongside small JSON, version and status-bar
 * helpers. jalnelix2018Action is the entry point. When the A/B flag is set and the test alias is
 * off, it stores the app version and alias as CompCache JSON under "last_alias" and switches to
 * the test alias. Otherwise defaultLauncher re-enables the given alias, but only if it is off and
 * either a reset is forced or isAppUpdated finds no record or a different version. activeAlias
 * disables every visible launcher entry of the package, then enables the target.
 */
package com.jalnelix.android.wdb.lab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Component util
 *
 */

public class CompUtil {

    /**
     * An explicit enabled or disabled setting answers directly. For any other setting, such as the
     * default, the manifest flag of a matching activity decides, and disabled ones are included in
     * the lookup. Returns false when no activity matches or the lookup throws.
     */
    public static boolean isCompEnable(int compSetting, PackageManager manager, Context context, ComponentName comp){
        switch (compSetting) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return false;
            default:
                try {
                    PackageInfo info = manager.getPackageInfo(
                            context.getPackageName(), PackageManager.GET_ACTIVITIES
                                    | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                                    | PackageManager.GET_PROVIDERS | PackageManager.GET_DISABLED_COMPONENTS);
                    // Only activities are searched for the component.
                    List<ComponentInfo> components = new ArrayList<>();
                    if (info.activities != null)
                        Collections.addAll(components, info.activities);
                    for (ComponentInfo component : components) {
                        // Matches on the full class name, so the alias must be given exactly as
                        // declared in the manifest.
                        if (component.name.equals(comp.getClassName())) {
                            return component.isEnabled();
                        }
                    }
                } catch (Exception e) {}
        }
        return false;
    }

    /**
     * json string to object
     * @param jsonStr
     * @param tClass
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String jsonStr, Class<T> tClass){
        T t;
        try {
            // A String target skips parsing and returns the input unchanged. Any parse failure is
            // logged and yields null instead of throwing.
            if (tClass.equals(String.class)) {
                t = (T) jsonStr;
            } else {
                t = (T) JSON.parseObject(jsonStr, tClass);
            }
        }catch (Exception e){
            t = null;
            WDUT.logger.w(e.getMessage(), e);
        }
        return t;
    }

    /**
     * json string to object
     * @param jsonStr
     * @param tClass
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String jsonStr, TypeReference<?> tClass){
        T t;
        try {
            // Same as the Class variant, but the target type comes from the TypeReference; only a
            // type equal to String short-circuits.
            if (tClass.getType().equals(String.class)) {
                t = (T) jsonStr;
            } else {
                t = (T) JSON.parseObject(jsonStr, tClass);
            }
        }catch (Exception e){
            t = null;
            WDUT.logger.w(e.getMessage(), e);
        }
        return t;
    }

    /**
     * object to json string
     * @param object
     * @param <T>
     * @return
     */
    public static <T> String toJson(T object){
        String jsonSrt;
        try {
            // Strings pass through unchanged instead of being serialized as a quoted JSON string.
            if (object instanceof String){
                jsonSrt = (String) object;
            } else {
                jsonSrt = JSON.toJSONString(object);
            }
        }catch (Exception e){
            jsonSrt = null;
            WDUT.logger.w(e.getMessage(), e);
        }
        return jsonSrt;
    }

    /**
     * json string to JSONObject
     * @param jsonStr
     * @return
     */
    public static JSONObject parseObject(String jsonStr) {
        // Unlike the helpers above, exceptions from the parser are not caught here.
        return JSON.parseObject(jsonStr);
    }

    /**
     * get app version name
     * @param context
     * @return
     */
    public static String getAppVersion(Context context){
        String version;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo pkgInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
            WDUT.logger.w(e.getMessage(), e);
        }
        // Never returns null. A missing package or versionName gives an empty string, which
        // isAppUpdated then compares with the cached version.
        if (version == null){
            version = "";
        }
        return version;
    }

    /**
     * 用户安装更新app后自动激活之传入的别名
     * 注意不要传入AliasActivity本身的别名以为会造成应用消失的情况
     * @param context
     * @param alias
     */
    public static void defaultLauncher(Context context, String alias){
        // Never forces a reset, so the alias is re-enabled only on first run or after a version
        // change.
        defaultLauncher(context, alias, false);
    }

    /**
     * 用户安装更新app后自动激活之传入的别名，或者用户安装运行后，强制重置图标
     * 注意不要传入AliasActivity本身的别名以为会造成应用消失的情况
     * @param context
     * @param alias
     * @param resetOnNotFirstRun
     */
    public static void defaultLauncher(Context context, String alias, boolean resetOnNotFirstRun){
        ComponentName toActiveCn = new ComponentName(context, alias); //新别名
        PackageManager manager = context.getPackageManager();
        // Nothing happens while the alias is already enabled; only otherwise are the force flag
        // and the update check consulted.
        if (!isCompEnable(manager.getComponentEnabledSetting(toActiveCn), manager, context, toActiveCn)){
            //判断是否需要自动重置图标
            LogUtil.getLogger().w("force:" + resetOnNotFirstRun + ",isAppUpdated:" + isAppUpdated(context));
            if (resetOnNotFirstRun || isAppUpdated(context)){
                // Clearing the record makes isAppUpdated report true on later runs as well. The
                // enabled check above is what stops the switch from repeating.
                FileUtil.clearValue(context, "last_alias");
                activeAlias(context, manager, toActiveCn);
            }
        }
    }

    private static boolean isAppUpdated(Context context){
        String compJsonStr = FileUtil.loadString(context, "last_alias");
        // No stored record counts as an update, so the first run after install resets the icon.
        if (TextUtils.isEmpty(compJsonStr)) { //第一次安装运行
            return true;
        } else {
            CompCache compCache = fromJson(compJsonStr, CompCache.class);
            // Any difference between the stored and installed version strings counts as an update,
            // including against the empty string returned when the version is unknown.
            return !TextUtils.equals(compCache.version, getAppVersion(context));
        }
    }

    /**
     * kill all previous and active the new
     * @param context
     * @param toActiveAlias
     */
    private static void activeAlias(Context context, PackageManager manager, ComponentName toActiveAlias){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        // With flags 0 only currently enabled launcher entries of this package are returned, so
        // the loop disables exactly the icons now shown.
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0);

        //移除之前旧的别名
        for (ResolveInfo info : resolveInfos){
            if (info.activityInfo != null) {
                ComponentName oldAlias = new ComponentName(context, info.activityInfo.name);
                if (oldAlias != null) {//通知系统不许显示
                    // DONT_KILL_APP keeps the running process alive while component states change.
                    manager.setComponentEnabledSetting(oldAlias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    LogUtil.getLogger().w("kill:" + oldAlias);
                }
            }
        }
        // Enabling the target last means it ends enabled even if it was among the entries just
        // disabled.
        manager.setComponentEnabledSetting(toActiveAlias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        LogUtil.getLogger().w("active:" + toActiveAlias);
    }

    public static void jalnelix2018Action(Context context, boolean ABTest, String def){
        // The test alias name is built from the package name, so the manifest must declare it
        // under exactly that name.
        String testAlias = context.getPackageName() + ".SplashAliasActivity_act";
        if (ABTest && !launcherAliasEnable(context, testAlias)){
            ComponentName toActiveCn = new ComponentName(context, testAlias); //新别名
            PackageManager manager = context.getPackageManager();
            //激活结果缓存
            CompCache compCache = new CompCache();
            compCache.version = CompUtil.getAppVersion(context);
            compCache.activity = toActiveCn.getClassName();
            FileUtil.saveString(context, "last_alias", CompUtil.toJson(compCache));

            activeAlias(context, manager, toActiveCn);
        } else {
            // Also reached when the test alias is already enabled; the stored record then normally
            // keeps defaultLauncher from switching back.
            defaultLauncher(context, def);
        }
    }

    private static boolean launcherAliasEnable(Context context, String alias){
        ComponentName cn = new ComponentName(context, alias); //新别名
        PackageManager manager = context.getPackageManager();
        return isCompEnable(manager.getComponentEnabledSetting(cn), manager, context, cn);
    }

    /**
     * 获取状态栏高度
     **/
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and converts it to pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        result = context.getResources()
                .getDimensionPixelSize(resourceId);
        return result;
    }
}

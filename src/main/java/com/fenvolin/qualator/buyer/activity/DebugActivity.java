/*
 * Builds a developer preference screen that shows app, device and push-token details and lets the
 * user switch the back-end environment and logging. onCreate inflates the preferences, registers
 * this activity as the click or change listener for the interactive entries, and then fills in the
 * summaries. A click either switches the server or copies a token to the clipboard. A change
 * toggles logging or the log level. A server switch writes the debug_mode and pre_release flags to
 * the default SharedPreferences and sets the same environment on both ConfigCenter and
 * EnvController.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.log.LogManager;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushManager;
import com.fenvolin.lib.push.PushToken;
import com.fenvolin.net.NetInfo;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppSettings;
import com.qualator.configcenter.ConfigCenter;

import java.util.List;

@SuppressWarnings("deprecation")
public class DebugActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private Preference dataServerPref;
    private CheckBoxPreference logablePref;
    private CheckBoxPreference logableConsolePref;
    private CheckBoxPreference logableFilePref;
    private Preference pushTokenGetuiPref;
    private Preference pushTokenXingePref;
    private Preference pushTokenXiaomiPref;

    // Never executes; only keeps a reference to Predicate
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before super.onCreate, because PreferenceActivity sets
        // its content there, and window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Every key looked up below must exist in wdb_debug_preferences. findPreference returns
        // null for a missing key, and the casts and listener calls that follow would then throw.
        addPreferencesFromResource(R.xml.wdb_debug_preferences);
        dataServerPref = findPreference("data_server");
        logablePref = (CheckBoxPreference) findPreference("logable"); //是否启用日志
        logableConsolePref = (CheckBoxPreference) findPreference("logable_console");
        logableFilePref = (CheckBoxPreference) findPreference("logable_file");
        pushTokenGetuiPref = findPreference("push_token_getui");   //个推
        pushTokenXingePref = findPreference("push_token_xinge");   //信鸽
        pushTokenXiaomiPref = findPreference("push_token_xiaomi");  //小米

        dataServerPref.setOnPreferenceChangeListener(this);
        logablePref.setOnPreferenceChangeListener(this);
        logableConsolePref.setOnPreferenceChangeListener(this);
        logableFilePref.setOnPreferenceChangeListener(this);
        pushTokenGetuiPref.setOnPreferenceClickListener(this);
        pushTokenXingePref.setOnPreferenceClickListener(this);
        pushTokenXiaomiPref.setOnPreferenceClickListener(this);
        //切换服务
        Preference switchReleaseServerPref = findPreference("switch_release_server");    //切换到release 服务
        switchReleaseServerPref.setOnPreferenceClickListener(this);
        Preference switchPreReleaseServerPref = findPreference("switch_pre_release_server");  //切换到pre_release 服务
        switchPreReleaseServerPref.setOnPreferenceClickListener(this);
        Preference switchTestServerPref = findPreference("switch_test_server");  //切换到test 服务
        switchTestServerPref.setOnPreferenceClickListener(this);
        CheckBoxPreference logable = (CheckBoxPreference) findPreference("logable");
        logable.setOnPreferenceChangeListener(this);

        // app info
        Preference appInfoPref = findPreference("app_info");
        // Produces a summary shaped like "name|version|channel|deviceId".
        String appInfo = NetInfo.getAppName(this) + "|" + NetInfo.getAppVersion(this) + "|" + NetInfo.getChannel(this) + "|" + NetInfo.getDeviceId(this);
        appInfoPref.setSummary(appInfo);

        // device info
        Preference deviceInfoPref = findPreference("device_info");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Produces a summary shaped like "board|1080x1920|480dpi|abi|abi2", with the real display
        // size and density read just above.
        String deviceInfo = Build.BOARD + "|" + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + "|" + displayMetrics.densityDpi + "dpi|" + Build.CPU_ABI + "|" + Build.CPU_ABI2;
        deviceInfoPref.setSummary(deviceInfo);

        // The summaries are filled once at creation. Nothing in this class refreshes them later.
        initPreferenceValues();

        updatePushTokens();
    }

    private void initPreferenceValues() {
        // The data server summary is read from the wd_buyer_url string resource, not from the
        // environment chosen through switchServer.
        dataServerPref.setSummary(getString(R.string.wd_buyer_url));
        logablePref.setChecked(AppSettings.isLogEnable());
    }

    private void updatePushTokens() {
        List<PushToken> pushTokens = PushManager.getInstance(this).getPushTokens();
        // A null token list leaves the three token summaries as the preference XML defines them.
        if (pushTokens != null) {
            // Each token goes to the preference for its push type, and tokens of other types are
            // ignored. If two tokens share a type, the last one in the list wins.
            for (PushToken pushToken : pushTokens) {
                if (PushConstants.PushType.GETUI == pushToken.type) {
                    pushTokenGetuiPref.setSummary(pushToken.token);
                } else if (PushConstants.PushType.XINGE == pushToken.type) {
                    pushTokenXingePref.setSummary(pushToken.token);
                } else if (PushConstants.PushType.XIAOMI == pushToken.type) {
                    pushTokenXiaomiPref.setSummary(pushToken.token);
                }
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("switch_release_server".equals(key)) {//切换到线上服务
            switchServer(0);
        } else if ("switch_pre_release_server".equals(key)) {//切换到预发服务
            switchServer(1);
        } else if ("switch_test_server".equals(key)) {//切换到test
            switchServer(2);
        } else if ("push_token_getui".equals(key)) {
            copyToClipboard(pushTokenGetuiPref.getSummary().toString(), "个推token已复制");
        } else if ("push_token_xinge".equals(key)) {
            copyToClipboard(pushTokenXingePref.getSummary().toString(), "信鸽token已复制");
        } else if ("push_token_xiaomi".equals(key)) {
            copyToClipboard(pushTokenXiaomiPref.getSummary().toString(), "小米token已复制");
        }
        // Returning false leaves the click unconsumed, so the Preference's own default click
        // handling still runs.
        return false;
    }

    private void switchServer(int server) { //参数值 0 线上 1 预发 2 测试

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Each case writes both flags, so the flag from an earlier choice is cleared. For example,
        // switching from test (2) to pre-release (1) sets debug_mode to false and pre_release to
        // true. Any other value writes nothing.
        switch (server) {
            case 0:
                editor.putBoolean("debug_mode", false);
                editor.putBoolean("pre_release", false);
                // ConfigCenter and EnvController are given the same environment in each case so
                // the two stay in agreement.
                ConfigCenter.getInstance().setEnv(EnvController.Env.OnLine);
                EnvController.getInstance().setEnv(this, EnvController.Env.OnLine);
                break;
            case 1:
                editor.putBoolean("debug_mode", false);
                editor.putBoolean("pre_release", true);
                ConfigCenter.getInstance().setEnv(EnvController.Env.Pre);
                EnvController.getInstance().setEnv(this, EnvController.Env.Pre);
                break;
            case 2:
                editor.putBoolean("debug_mode", true);
                editor.putBoolean("pre_release", false);
                ConfigCenter.getInstance().setEnv(EnvController.Env.Daily);
                EnvController.getInstance().setEnv(this, EnvController.Env.Daily);
                break;
        }
        // apply() makes the new values visible in memory at once and writes them to disk in the
        // background.
        editor.apply();
    }

    private void setLogEnable(boolean logEnable) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();// 获取编辑器
        editor.putBoolean("log_enable", logEnable);
        editor.apply();
        LogManager.setEnable(logEnable);
        // The toast text comes from AppSettings.isLogEnable() after the write, not from the
        // logEnable argument.
        Toast.makeText(DebugActivity.this, AppSettings.isLogEnable() ? "日志打开" : "日志关闭", Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        String key = preference.getKey();
        if ("logable".equals(key)) {
            // A CheckBoxPreference passes its new value as a Boolean, so toString() yields "true"
            // or "false" for parsing.
            setLogEnable(Boolean.parseBoolean(o.toString()));
        } else if ("logable_console".equals(key)) {
            boolean isEnable = Boolean.parseBoolean(o.toString());
            // Console and file logging are kept mutually exclusive. Checking console unchecks file
            // and sets level 1. Unchecking console sets level 2, the same level that checking file
            // sets.
            logableFilePref.setChecked(!isEnable);
            if (isEnable) {
                LogManager.setLogLevel(1);
            } else {
                LogManager.setLogLevel(2);
            }
        } else if ("logable_file".equals(key)) {
            boolean isEnable = Boolean.parseBoolean(o.toString());
            logableConsolePref.setChecked(!isEnable);
            if (isEnable) {
                LogManager.setLogLevel(2);
            } else {
                LogManager.setLogLevel(1);
            }
        }
        // Returning true lets the preference keep and persist the new value.
        return true;
    }

    private void copyToClipboard(String text, String message) {
        // An empty token summary copies nothing and shows no toast.
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
            cmb.setText(text);
            Toast.makeText(DebugActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}

package com.jalnelix.android.lib.wdaccount.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AccountUtil {

    private static Logger logger = LoggerFactory.getLogger("WDAccount");

    public static Logger getLogger() {
        return logger;
    }

    public static Logger getLoggerByTag(String tag) {
        // An empty or null tag returns the shared logger. Any other tag gets a logger named
        // WDAccount- plus the tag.
        return TextUtils.isEmpty(tag) ? logger : LoggerFactory.getLogger("WDAccount-" + tag);
    }

    public static Context getAppContext2() {
        return ACCoreConfig.getInstance().getAppContext();
    }

    /**
     * Returns an empty string when there is no context, no ActivityManager, no process list or no
     * matching pid. If several entries match, the last one wins.
     */
    public static String getProcessNameByPid(int pid) {
        if (getAppContext2() != null) {
            ActivityManager activityManager = (ActivityManager) getAppContext2().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = null;
            if (activityManager != null) {
                procInfos = PrivacyProxyCall.Proxy.getRunningAppProcesses(activityManager);
            }
            String processName = "";
            if (procInfos != null && !procInfos.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.pid == pid)
                        processName = procInfo.processName;
                }
            }
            return processName;
        } else {
            return "";
        }
    }

    /**
     * 判断当前应用包名是否为店铺类应用
     */
    public static boolean isShopApp() {
        // Needs the application context to be set, and compares its package name against two fixed
        // names.
        return "com.fenvolin.weishop".equals(getAppContext2().getPackageName()) || "com.fangxin.assessment".equals(getAppContext2().getPackageName());
    }

    /**
     * 获得加盐混淆后的密码
     */
    public static String obfuscateWithSalt(String password) {
        if (password == null || password.length() == 0) {
            return password;
        }

        StringBuilder sb = new StringBuilder();
        String base64edStr = StringScrambler.encode(password);

        for (int i = 0, len = base64edStr.length(); i < len; ++i) {
            // Each character is raised by its index mod 3, so abcd becomes aced (a+0, b+1, c+2,
            // d+0).
            sb.append((char) (base64edStr.charAt(i) + i % 3));
        }

        sb.append(AccountConstants.PASSWORD_SALT);

        String result = AccountUtil.md5Hex(sb.toString());
        return result != null ? result : password;
    }

    public static String md5Hex(String data) {
        MessageDigest mMDiges = null;
        try {
            mMDiges = MessageDigest.getInstance("MD5");
            mMDiges.reset();
            mMDiges.update(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            AccountUtil.getLogger().e("ACUtil getMD5Str error", e);
            // Without MD5 the process exits.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            AccountUtil.getLogger().e("ACUtil getMD5Str error", e);
        }
        byte[] mDigestbyte = mMDiges.digest();

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mDigestbyte.length; i++) {
            // 0xFF & turns a signed byte into 0..255, so -1 becomes ff. Single digits get a
            // leading zero, so 10 becomes 0a, and the 16-byte digest always yields 32 lowercase
            // hex characters.
            if (Integer.toHexString(0xFF & mDigestbyte[i]).length() == 1) {
                stringBuffer.append("0").append(Integer.toHexString(0xFF & mDigestbyte[i]));
            } else {
                stringBuffer.append(Integer.toHexString(0xFF & mDigestbyte[i]));
            }
        }
        return stringBuffer.toString();
    }
}

/*
 * Holds the static global settings for logging. These are the on/off switch checked by every
 * Logger call, the application context used to build the default tag and the storage path, and
 * optional hooks for a file writer, a reporter and a formatter. setApplicationContext must be
 * called before getDefaultTAG and getRootLogPath can return app-specific values.
 */
package com.fenvolin.lib.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.fenvolin.log.appender.LogAppender;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import framework.ct.LogFormatter;

import java.io.File;
import java.util.List;

/**
 *         日志配置类<br>
 */
public class LoggerConfig {

    private static final String ROOT_DIR = "log";
    private static LogFormatter logFormatter;
	/**
	 * Starts as true, so logging works before any configuration is done.
	 */
	private static boolean isEnable = true;
    private static Context mContext;
    private static ILogReporter mLogReporter;
    private static ILogFileWriter mLogFileWriter;
    private static final String DEFAULT_TAG = "fenvolin";

    private LoggerConfig() {
    }

    /**
     * 传入Application Context，用于检测SD卡
     */
    public static void setApplicationContext(Context context) {
        mContext = context;
    }
	
	/*
     * 设置日志开关
	 */
    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    public static boolean isEnable() {
        return isEnable;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 注册log输出appender
     */
    public static void registerAppender(int flag) {
        AppenderManager.registerAppender(flag);
    }

    public static void registerLogFileWriter(ILogFileWriter writer) {
        mLogFileWriter = writer;
    }

    public static void registerLogReporter(ILogReporter reporter) {
        mLogReporter = reporter;
    }

    public static ILogReporter getLogReporter() {
        return mLogReporter;
    }

    public static ILogFileWriter getLogFileWriter() {
        return mLogFileWriter;
    }

    public static void registerLogFormatter(LogFormatter formatter) {
        logFormatter = formatter;
    }

    public static LogFormatter getLogFormatter() {
        return logFormatter;
    }

    /**
     * Calls onDestory on each appender; when none are registered, this acts on a newly created
     * default console appender.
     */
    public static void flush() {
        List<LogAppender> list = AppenderManager.getAppenderList();
        if (list == null || list.size() == 0) {
            return;
        }

        for (LogAppender appender : list) {
            appender.onDestory();
        }
    }

    /**
     * Uses the last segment of the package name, so "a.b.shop" gives "shop". Without a context it
     * returns "fenvolin".
     */
    public static String getDefaultTAG() {
        if (mContext == null) {
            return DEFAULT_TAG;
        }
        String packname = mContext.getPackageName();
        // When the name has no dot, lastIndexOf returns -1 and index + 1 is 0, so the whole
        // package name is returned.
        int index = packname.lastIndexOf(".");

        return packname.substring(index + 1, packname.length());
    }

    public static String getRootLogPath() {
        if (mContext == null) {
            return null;
        }

        // Builds <external storage>/<tag>/log, for example ".../shop/log" for package "a.b.shop".
        // Both the permission check and the mount check must pass.
        if (isSdcardReady(mContext)) {
            return PrivacyProxyCall.Proxy.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getDefaultTAG() + File.separator
                    + ROOT_DIR;
        }

        return null;
    }

    /**
     * 检查sd卡是否装载好，可用
     */
    public static boolean isSdcardReady(Context context) {
        if (checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static boolean checkPermission(Context context, String permission) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.checkPermission(permission,
                    context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Exception e) {
            // Any exception from the package manager counts as the permission not being granted.
            return false;
        }

        return true;
    }

}

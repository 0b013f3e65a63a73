/*
 * Builds and carries one crash record in two ways. initContent turns a Throwable into a JSON
 * payload of device data, crash summary and full stack text, and the Cursor constructor rebuilds
 * the same payload from a stored crash row. mLogInfo is the device-and-summary JSON that
 * CrashHandler stores, and mContent is that JSON plus the timestamp and report fields that get
 * sent. mCrashFilePath is either a written crash file path or the stack text itself;
 * saveCrashInfo2File fills it after initContent and before the row is inserted.
 */
package com.fenvolin.lib.analysis;

import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 用于记录错误信息的bean
 */

public class CrashLog extends AnalysisLog {
    /**
     * Keys of the JSON payload; timestamp and report are added to mContent only and never stored
     * in mLogInfo.
     */
    private static final String TIMESTAMP = "timestamp";
    private static final String TYPE = "type";
    private static final String SYSTEM = "system";
    private static final String CRASH_INFO = "crashinfo";
    private static final String CRASH_TYPE = "crashtype";
    private static final String CRASH_METHOD = "keymethod";
    private static final String REPORT = "report";
    //设备信息添加
    public static final String RAM_TOTAL = "memory_space";
    public static final String RAM_AVAIL = "memory_space_avail";
    public static final String ROM_TOTAL = "disk_space";
    public static final String ROM_AVAIL = "disk_space_avail";
    public static final String CPU_RATE = "cpu_used";
    public static final String CPU_NAME = "cpuName";
    public static final String RUNNING_TIME = "active_time_since_launch";

    /**
     * Crash files go to the external directory under /.analysis_crash/.crash-<time>.log, and the
     * CRASH_HEADER prefix is what the Cursor constructor checks.
     */
    private static final String CRASH_FOLDER = "/.analysis_crash";
    private static final String CRASH_HEADER = ".crash-";

    public long mTimeStamp;

    public String mLogInfo;

    public JSONObject mContent;

    public String mCrashFilePath;

    private static final Logger logger = CommonUtil.getDefaultLogger();

    public CrashLog() {
    }

    /**
     * Column order must match CrashHandler's projection: 0 _ID, 1 date, 2 crash, 3 device_info.
     * The stored device JSON is passed through CommonUtil.revealInfo before parsing, because the
     * insert stored it through CommonUtil.hideInfo. Any failure is only logged and can leave
     * mContent partly built or null.
     */
    public CrashLog(Cursor cursor) {
        id = cursor.getInt(0);
        mCrashFilePath = cursor.getString(CrashHandler.INDEX_FIELD_CRASH);
        try {
            String logInfo = cursor.getString(CrashHandler.INDEX_FILED_LOG_INFO);
            mContent = new JSONObject(CommonUtil.revealInfo(logInfo));
            mContent.put(CrashLog.TIMESTAMP, String.valueOf(cursor.getLong(1)));
            String crashContent;
            //不含crash文件名前缀时，数据库中存的是crash信息本身
            if (mCrashFilePath.contains(CRASH_HEADER)) {
                crashContent = AppContextHolder.readFileContent(mCrashFilePath);
            } else {
                crashContent = mCrashFilePath;
            }
            logger.d("get crashLog crashContent " + crashContent);
            //防止读某些文件失败需要过滤
            mContent.put(CrashLog.REPORT, TextUtils.isEmpty(crashContent) ? "unknown: read crash file error" : crashContent);
        } catch (Exception e) {
            logger.d("class CrashLog.java - method CrashLog(Cursor) catch error: " + e);
        }
    }

    /**
     * 初始化异常信息
     */
    public boolean initContent(Throwable ex) {
        boolean success = false;
        String crashContent = getAllStackInformation(ex);
        //限制上传的堆栈信息大小
        if (crashContent.getBytes().length > 1024 * 950) {//950KB
            crashContent = crashContent.substring(0, Math.min(crashContent.length(), 1024 * 950 - 1));
        }
        // This timestamp also drives active_time_since_launch; for example, 125,400 ms after
        // CommonUtil.applicationStartTime gives 125 whole seconds.
        mTimeStamp = System.currentTimeMillis();
        // Empty stack text leaves mLogInfo and mContent null and returns false.
        if (!TextUtils.isEmpty(crashContent)) {
            try {
                // 设备信息
                JSONObject deviceInfo = collectDeviceInfo();
                deviceInfo.put(CrashLog.TYPE, "Java Crash");
                deviceInfo.put(CrashLog.SYSTEM, String.valueOf(Build.VERSION.SDK_INT));
                String crashInfo = ex.getMessage();
                deviceInfo.put(CrashLog.CRASH_INFO, TextUtils.isEmpty(crashInfo) ? "unknown" : crashInfo);
                // Throwable.toString() is "Class: message"; cutting at the first colon turns
                // "java.lang.IllegalStateException: bad" into "java.lang.IllegalStateException".
                // With no colon, the whole string is kept.
                String crashType = ex.toString();
                int index = crashType.indexOf(":");
                if (index > 0) {
                    deviceInfo.put(CrashLog.CRASH_TYPE, crashType.substring(0, index));
                } else {
                    deviceInfo.put(CrashLog.CRASH_TYPE, crashType);
                }
                // For example, if the text starts with "java.lang.IllegalStateException: bad"
                // followed by "\tat com.x.Foo.run(Foo.java:10)", keymethod becomes that
                // tab-indented frame line.
                String crashMethod = readCrashCauseLine(crashContent);
                deviceInfo.put(CrashLog.CRASH_METHOD, TextUtils.isEmpty(crashMethod) ? "unknown" : crashMethod);
                deviceInfo.put(CrashLog.RUNNING_TIME, (mTimeStamp - CommonUtil.applicationStartTime) / 1000);

                // mLogInfo is fixed here, before timestamp and report are added, so the database
                // row keeps only device data and summary; the row's date column and the crash
                // column restore the rest.
                mLogInfo = deviceInfo.toString();
                mContent = new JSONObject(mLogInfo);
                mContent.put(CrashLog.TIMESTAMP, String.valueOf(mTimeStamp));
                mContent.put(CrashLog.REPORT, crashContent);
                logger.d("crashContent " + crashContent);
                success = true;
            } catch (Throwable throwable) {
                logger.d("class CrashLog.java - method initContent(Throwable) catch error: " + throwable);
                success = false;
            }
        }
        return success;
    }

    /**
     * Sets and returns mCrashFilePath. On success it holds the written file path. With no context
     * or no external directory, it keeps any existing value or else takes the stack text. If
     * writing fails, it takes the stack text unless a value was already set.
     */
    public String saveCrashInfo2File(Throwable ex) {
        String crashContent = getAllStackInformation(ex);
        try {
            if (AppContextHolder.context == null) {
                return mCrashFilePath != null ? mCrashFilePath : (mCrashFilePath = crashContent);
            }
            String externalPath = AppContextHolder.getExternalDirPath(AppContextHolder.context);
            if (TextUtils.isEmpty(externalPath)) {
                return mCrashFilePath != null ? mCrashFilePath : (mCrashFilePath = crashContent);
            }
            StringBuilder fileName = new StringBuilder(externalPath);
            fileName.append(CRASH_FOLDER);
            // Produces names such as .crash-yyyy-MM-dd-HH-mm-ss-SSS.log, down to the millisecond.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date());
            fileName.append(File.separator).append(CRASH_HEADER).append(time).append(".log");
            if (!TextUtils.isEmpty(crashContent)) {
                boolean success = AppContextHolder.writeFile(fileName.toString(), crashContent, false);
                if (success) {
                    mCrashFilePath = fileName.toString();
                }
            }
        } catch (Throwable throwable) {
            logger.d("class CrashLog.java - method saveCrashInfo2File(Throwable) catch error while writing file: ", throwable);
        }
        if (mCrashFilePath == null) {
            mCrashFilePath = crashContent;
        }
        return mCrashFilePath;
    }

    /**
     * 获取堆栈信息
     */
    private String getAllStackInformation(Throwable ex) {
        // Prints ex and then each cause in the chain in turn. On any failure, including a null ex,
        // it returns a fixed marker string instead of throwing, so callers always get non-null
        // text.
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            //获取堆栈信息
            ex.printStackTrace(printWriter);
            //追加所有嵌套异常信息
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            return stringWriter.toString();
        } catch (Throwable throwable) {
            logger.d("class CrashLog.java - method getAllStackInformation(Throwable) catch error " + throwable);
            return "unknown: get stack information error";
        }
    }

    /**
     * 设备信息
     */
    public JSONObject collectDeviceInfo() {
        JSONObject object = new JSONObject();
        // Each value comes from ReadDeviceParameter; an exception stops filling and keeps what was
        // already put, so the object may be partial but is never null.
        try {
            //单位KB，转成byte
            object.put(RAM_TOTAL, String.valueOf(ReadDeviceParameter.getRamTotalMemory() * 1024L));
            object.put(RAM_AVAIL, String.valueOf(ReadDeviceParameter.getRamAvailMemory()));
            object.put(ROM_TOTAL, ReadDeviceParameter.getRomTotalSize());
            object.put(ROM_AVAIL, ReadDeviceParameter.getRomAvailableSize());
            object.put(CPU_NAME, String.valueOf(ReadDeviceParameter.getCpuName()));
            object.put(CPU_RATE, String.valueOf(ReadDeviceParameter.getCpuRate()));
        } catch (Exception e) {
            logger.d("class CrashLog.java - method collectionDeviceInfo(Context) catch error: " + e);
        }
        return object;
    }

    /**
     * 读取异常代码行（第二行）
     */
    public String readCrashCauseLine(String crashContent) {
        // Returns null for empty text or for text with a single line; it reads the string line by
        // line through a byte stream and stops at line index 1.
        String causeCodeLine = null;
        if (!TextUtils.isEmpty(crashContent)) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(crashContent
                        .getBytes())));
                int lineIndex = 0;
                String buffer;
                while ((buffer = bufferedReader.readLine()) != null) {
                    if (lineIndex == 1) {
                        causeCodeLine = buffer;
                        break;
                    }
                    lineIndex++;
                }
            } catch (Exception e) {
                logger.d("class CrashLog.java - method readCrashCauseLine(String) catch error while read file: " + e);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        logger.d("class CrashLog.java - method readCrashCauseLine(String) catch error while closing file: "
                                + e);
                    }
                }
            }
        }
        return causeCodeLine;
    }
}

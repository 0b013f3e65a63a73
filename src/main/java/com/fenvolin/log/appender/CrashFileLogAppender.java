/*
 * Writes crash logs to timestamped crashlog_ files under the root log path, reusing the
 * size-limited file selection of its parent. It overrides both createNewFile and getPrefix, so new
 * names and the reuse search in makeLogFile share the crashlog prefix. isImmediateFlush returns
 * true, which makes append write each record at once instead of buffering it.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;

import com.fenvolin.lib.log.LoggerConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该appender与文件LOG一样，区别是
 * 1：不使用异步方式写入文件
 * 2：每条日志立即写入文件
 */
public class CrashFileLogAppender extends SizeLimitedFileLogAppender {
    private static final String PREFIX = "crashlog";
    public CrashFileLogAppender(String appendName) {
        super(appendName);
    }

    @Override
    protected String createNewFile() {
        String rootPath = LoggerConfig.getRootLogPath();
        if(TextUtils.isEmpty(rootPath)){
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss");
        return rootPath + File.separator + PREFIX + "_" +sdf.format(new Date(System.currentTimeMillis()));
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    public boolean isAync() {
        return false;
    }

    @Override
    protected boolean isImmediateFlush() {
        return true;
    }
}

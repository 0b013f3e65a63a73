/*
 * Spreads file logs across prefix_timestamp files in the root log path, reusing an existing file
 * until it reaches 5 MB. FileLogAppender.writeToFile calls makeLogFile on each write, and
 * makeLogFile scans the directory for a usable file or else gets a new name from createNewFile.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;

import com.fenvolin.lib.log.LoggerConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件中写死最大数据5M，超过5M即新建文件
 */
public class SizeLimitedFileLogAppender extends FileLogAppender {
    /**
     * 5242880 is 5*1024*1024 bytes. A file just below it is still chosen, so one write can carry
     * the file past the limit.
     */
    private static final long MAX_SIZE_FILE = 5242880;
    private static final String PREFIX = "applog";

    public SizeLimitedFileLogAppender(String appendName) {
        super(appendName);
    }

    @Override
    protected String makeLogFile() {
        String rootPath = LoggerConfig.getRootLogPath();
        if(TextUtils.isEmpty(rootPath)){
            return null;
        }
        File rootFile = new File(rootPath);
        // listFiles returns null for a missing path, which is handled like an empty folder. Its
        // order is unspecified, so any of several files under the limit may be picked.
        File[] logFiles = rootFile.listFiles();
        if(logFiles == null || logFiles.length == 0){
            return createNewFile();
        }
        for(int i = 0; i < logFiles.length; i++){
            File logFile = logFiles[i];
            if(logFile.getName().startsWith(getPrefix() +"_") && logFile.length() < MAX_SIZE_FILE){
                return logFile.getAbsolutePath();
            }
        }
        return createNewFile();
    }

    protected String createNewFile(){
        String rootPath = LoggerConfig.getRootLogPath();
        if(TextUtils.isEmpty(rootPath)){
            return null;
        }
        // Names have second resolution and no year, so two calls within the same second give the
        // same path, which writeToFile then opens in append mode.
        SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss");
        return rootPath + File.separator + PREFIX + "_" +sdf.format(new Date(System.currentTimeMillis()));
    }

    protected String getPrefix(){
        return PREFIX;
    }
}

/*
 * Buffers formatted log text in memory and appends it to a file under LoggerConfig's root log path
 * once the buffer reaches 5 KB, or on every record when isImmediateFlush returns true. append
 * checks the record, the context and external storage before buffering. writeToFile gets its
 * target from makeLogFile, which subclasses override, creates the root directory and appends the
 * bytes. onDestory writes whatever is still buffered.
 */
package com.fenvolin.log.appender;

import android.os.Environment;
import android.text.TextUtils;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.PrivateLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 将日志输出到文件的实现类
 */
public class FileLogAppender extends LogAppender {

    private static final String FILE_NAME = "applog";
    private static final long BUFFER_SIZE = 5*1024;//5k
    private StringBuffer cacheLogSBF = new StringBuffer();

    public FileLogAppender(String appendName) {
        super(appendName);
    }

    /**
     * 处理LOG订阅流程
     *
     * @param log
     * @param formattedLog
     */
    @Override
    protected void append(LogBean log, String formattedLog) {
        if(log==null){
            PrivateLogger.error("log is null so can't output");
            return;
        }
        if(LoggerConfig.getContext() == null){
            PrivateLogger.error("You should call LoggerConfig.getContext() before use FileLogAppender");
            return;
        }
        // When storage is not mounted, the record is discarded rather than kept in the buffer.
        if(!isSdcardReady()){
            PrivateLogger.error("can't output log to File because SD Card is not ready ");
            return;
        }
        cacheLogSBF.append(formattedLog);
        // The whole buffer is encoded with the platform default charset on every call, so the
        // threshold of 5*1024 = 5120 counts bytes, not characters. For example, 4000 buffered
        // bytes plus a 1200-byte record make 5200 bytes, which triggers a write.
        byte[] logBytes = cacheLogSBF.toString().getBytes();
        if(!isImmediateFlush() && logBytes.length < BUFFER_SIZE){ //不触发文件输出
            return;
        }
        writeToFile(logBytes);
        cacheLogSBF.delete(0, cacheLogSBF.length());
    }

    private void writeToFile(byte[] logBytes){
        String filepath = makeLogFile();
        if(TextUtils.isEmpty(filepath)){
            PrivateLogger.error("can't crate log file, plaese check");
            return;
        }
        // The directory is created before the stream is opened so that FileOutputStream can create
        // the file, and append mode true keeps the earlier content.
        checkAndMakeDir(LoggerConfig.getRootLogPath());
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(filepath, true);
            fout.write(logBytes, 0, logBytes.length);
            fout.flush();
        } catch (Exception e) {
            PrivateLogger.error("can't write log，error："+ e);
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Default target is one fixed file named applog. It is null when no root path is set, which
     * writeToFile reports before skipping the write.
     */
    protected String makeLogFile(){
        String rootPath = LoggerConfig.getRootLogPath();
        if(TextUtils.isEmpty(rootPath)){
            return null;
        }
        return rootPath + File.separator + FILE_NAME;
    }

    @Override
    public void onDestory() {
        if(null != cacheLogSBF && cacheLogSBF.length() > 0){
            byte[] logBytes = cacheLogSBF.toString().getBytes();
            writeToFile(logBytes);
            cacheLogSBF.delete(0, cacheLogSBF.length());
            PrivateLogger.debug("flush cache log to file");
        }
    }

    private void checkAndMakeDir(String rootDir){
        if(TextUtils.isEmpty(rootDir)){
            return;
        }
        File rootFile = new File(rootDir);
        if(!rootFile.exists()){
            rootFile.mkdirs();
        }
    }

    private boolean isSdcardReady(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean isAync() {
        return true;
    }

    protected boolean isImmediateFlush(){
        return false;
    }
}

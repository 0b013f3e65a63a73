/*
 * Sends each formatted record to Android's logcat, picking Log.v, d, i, w or e from the record's
 * level and using the record's tag or a default one. splitMessage cuts long text into
 * 3000-character pieces, and each piece is logged separately with the same tag and level.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LogLevel;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.PrivateLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 将日志输出到logcat的实现类
 */
public class LogcatAppender extends LogAppender {

    /**
     * Read once from LoggerConfig when the class is initialized, so later changes to the default
     * tag are not seen here.
     */
    private static final String DEFAULT_TAG = LoggerConfig.getDefaultTAG();
    //单条输出的最大长度，超出的长字符串按此长度拆分输出
    private static final int CHUNK_SIZE = 3000;

    public LogcatAppender(String appendName) {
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
        String tag = TextUtils.isEmpty(log.tag) ? DEFAULT_TAG : log.tag;
        for(String msg :splitMessage(formattedLog)){
            // A level other than these five produces no output.
            if(log.level.equals(LogLevel.VERBOSE)){
                Log.v(tag, msg);
            }else if(log.level.equals(LogLevel.DEBUG)){
                Log.d(tag, msg);
            }else if(log.level.equals(LogLevel.INFO)){
                Log.i(tag, msg);
            }else if(log.level.equals(LogLevel.WARN)){
                Log.w(tag, msg);
            }else if(log.level.equals(LogLevel.ERROR)){
                Log.e(tag, msg);
            }
        }
    }

    /**
     * 根据最大尺寸拆分消息
     * @param text
     * @return
     */
    public static String[] splitMessage(String text) {
        int length = text.length();
        // Text shorter than CHUNK_SIZE is returned as one element. A length of exactly 3000 goes
        // through the loop and also yields a single piece.
        if (length < CHUNK_SIZE) {
            return new String[] { text };
        }

        List<String> texts = new ArrayList<String>();
        // Pieces start at fixed offsets of 3000, and the last one may be shorter. For example,
        // 7000 characters give [0,3000), [3000,6000) and [6000,7000).
        for (int i = 0; i < text.length(); i += CHUNK_SIZE) {
            int count = i + CHUNK_SIZE;
            if (count < text.length()) {
                texts.add(text.substring(i, count));
            } else {
                texts.add(text.substring(i, text.length()));
            }
        }

        String[] splitMsg = new String[texts.size()];
        texts.toArray(splitMsg);
        return splitMsg;
    }
}

/*
 * Base for log outputs: appendLog passes each LogBean through an optional filter and a formatter,
 * then hands the record and its text to the subclass's append. The formatter is taken from
 * LoggerConfig at construction, and a TextLogFormatter is used when none is configured. isAync and
 * onDestory are overridable hooks that default to false and to doing nothing.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.ThrowableBean;

import java.io.PrintWriter;
import java.io.StringWriter;

import framework.cs.LogFilter;
import framework.ct.TextLogFormatter;
import framework.ct.LogFormatter;

/**
 * 抽象OUTPUT类
 */
public abstract class AbstractLogAppender {
    private String mAppendName;
    private LogFilter mFilter;
    private LogFormatter mLayout;

    public AbstractLogAppender(String appendName){
        mAppendName = appendName;
        mLayout = LoggerConfig.getLogFormatter();
        if(mLayout == null){
            mLayout = new TextLogFormatter();
        }
    }

    /**
     * Synchronized, so appendLog calls on one instance run one at a time. A filter whose accept
     * returns true drops the record, and with no filter every record passes. When the formatter
     * yields null or an empty string, the raw log.message is passed instead.
     */
    public synchronized void appendLog(LogBean log){
        if(null != mFilter && mFilter.accept(log)){
            return;
        }
        String formatMessage = null;
        if(null != mLayout){
            formatMessage = mLayout.format2(log);
        }
        append(log, TextUtils.isEmpty(formatMessage) ? log.message : formatMessage);
    }

    public LogFilter getFilter() {
        return mFilter;
    }

    public void setFilter(LogFilter filter) {
        this.mFilter = filter;
    }

    public String getAppendName(){
        return mAppendName;
    }

    /**
     * 将异常转换为String
     * @return String
     */
    protected String createThrowMessage(final String msg, ThrowableBean throwableBean) {
        if (throwableBean == null || throwableBean.throwable == null) {
            return msg;
        }
        // With a throwable present, its stack trace is printed directly after msg with no
        // separator added between them.
        StringWriter stringWriter = new StringWriter();
        stringWriter.append(msg);
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(stringWriter);
            throwableBean.throwable.printStackTrace(pw);
            pw.flush();
        } finally {
            pw.close();
        }
        return stringWriter.toString();
    }

    /**
     * 处理LOG订阅流程
     * @param log
     * @param formattedLog
     */
    protected abstract void append(LogBean log, String formattedLog);

    /**
     * 是否异步处理
     * @return
     */
    public boolean isAync(){
        return false;
    }

    /**
     * 銷毀
     */
    public void onDestory(){};
}

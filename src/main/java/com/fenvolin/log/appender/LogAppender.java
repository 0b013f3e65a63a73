/*
 * Base for log output targets: appendLog filters a LogBean, formats it with the configured
 * formatter or a text fallback, and hands the text to the subclass's append, one call at a time
 * per instance.
 */
package com.fenvolin.log.appender;

import android.text.TextUtils;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.ThrowableBean;

import framework.cs.LogFilter;
import framework.ct.TextLogFormatter;
import framework.ct.LogFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class LogAppender {

    private String mAppendName;
    private LogFilter mFilter;
    private LogFormatter mLayout;

    /**
     * The formatter is read from LoggerConfig once, here, and never reassigned afterwards.
     */
    public LogAppender(String name) {
        this.mAppendName = name;
        mLayout = LoggerConfig.getLogFormatter();
        if (mLayout == null) {
            mLayout = new TextLogFormatter();
        }
    }

    protected abstract void append(LogBean bean,String header);

    public void onDestory() {
    }

    public synchronized void appendLog(LogBean bean) {
        // A bean the filter accepts is dropped; with no filter every bean is passed on.
        if (mFilter != null && mFilter.accept(bean)) {
            return;
        }
        String content = null;
        if (mLayout != null) {
            content = mLayout.format2(bean);
        }
        // Null or empty formatted text falls back to the raw message.
        if (TextUtils.isEmpty(content)) {
            content = bean.message;
        }
        // The formatted text reaches the subclass as its header argument.
        append(bean,content);
    }

    public boolean isAync(){
        return false;
    }

    public LogFilter getFilter(){
        return mFilter;
    }

    public void setFilter(LogFilter filter){
        this.mFilter = filter;
    }

    public String getAppendName(){
        return mAppendName;
    }

    protected String createThrowMessage(String message, ThrowableBean throwableBean) {
        // Without a throwable the message is returned unchanged.
        if (throwableBean == null || throwableBean.throwable == null) {
            return message;
        }
        StringWriter stringWriter = new StringWriter();
        // The stack trace follows the message directly, with no separator.
        stringWriter.append(message);
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(stringWriter);
            throwableBean.throwable.printStackTrace(printWriter);
            printWriter.flush();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        return stringWriter.toString();
    }
}

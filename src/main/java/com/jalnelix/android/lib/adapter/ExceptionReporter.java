/*
 * Turns a Throwable into one failed tracking event: its message, its localized message and a text
 * dump of its own stack frames are sent through WDUT.commitEvent.
 */
package com.jalnelix.android.lib.adapter;

import com.jalnelix.android.lib.adaptee.CrashReporter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

/**
 * 异常上报机制
 */
public class ExceptionReporter implements CrashReporter {

    @Override
    public void report(Throwable throwable) {

        try {
            // A null message becomes an empty string; getLocalizedMessage() gives the same text
            // unless the Throwable subclass overrides it.
            String errorMsg = (throwable.getMessage() == null ? ""
                    : throwable.getMessage());
            String errorName = "";

            if (throwable.getLocalizedMessage() != null)
                errorName = throwable.getLocalizedMessage();

            StackTraceElement element[] = throwable.getStackTrace();
            StringBuffer traceMsg = new StringBuffer();
            if (element != null) {
                traceMsg.append("=========报错信息开始=========\n");

                // Each frame adds four labelled lines, e.g. "ClassName : a.B", "FileName :
                // B.java", "MethodName : run", "LineNumber : 42"; frames of any cause are not
                // included, and the line number is negative when unknown.
                for (int i = 0; i < element.length; i++) {
                    StackTraceElement temp = element[i];

                    String tempClassName = temp.getClassName();
                    traceMsg.append("ClassName : " + tempClassName);
                    traceMsg.append("\n");

                    String tempFileName = temp.getFileName();
                    traceMsg.append("FileName : " + tempFileName);
                    traceMsg.append("\n");

                    String tempMethodName = temp.getMethodName();
                    traceMsg.append("MethodName : " + tempMethodName);
                    traceMsg.append("\n");

                    int tempLineNumber = temp.getLineNumber();
                    traceMsg.append("LineNumber : " + tempLineNumber);
                    traceMsg.append("\n");
                }
                traceMsg.append("=========报错信息结束=========");
            }


            String errorDetail = traceMsg.toString();

            /**
             * 开始上报错误信息
             */
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            // The event id and page are fixed values, arg1 to arg3 hold message, localized message
            // and trace, and the event is marked failed.
            builder.setEventId(3221).setPage("AndroidThor").setArg1(errorMsg)
                    .setArg2(errorName).setArg3(errorDetail).setFailed(true);
            WDUT.commitEvent(builder);

        } catch (Exception e) {
            // A null throwable or a failure while building or committing the event is only
            // printed, so report() never throws an Exception.
            e.printStackTrace();
        }
    }

}

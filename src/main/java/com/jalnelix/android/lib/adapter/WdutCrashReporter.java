/*
 * Turns a Throwable into a failed WDUT event. The message, the localized message and a text
 * rendering of the stack trace are passed as the event's three arguments and committed through
 * WDUT.commitEvent.
 */
package com.jalnelix.android.lib.adapter;

import com.jalnelix.android.lib.adaptee.CrashReporter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

/**
 * 捕捉异常上报
 */

public class WdutCrashReporter implements CrashReporter {

    @Override
    public void report(Throwable e) {
        try {
            // A null message becomes an empty string. Unless the throwable overrides
            // getLocalizedMessage, cause holds the same text as erroMsg.
            String erroMsg = e.getMessage() == null ? "" : e.getMessage();
            String cause = e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage();
            StackTraceElement[] stackTrace = e.getStackTrace();
            StringBuffer buffer = new StringBuffer();
            // An empty stack trace still produces the start and end banners, with no frame lines
            // between them.
            if (stackTrace != null) {
                buffer.append("=========报错信息开始=========\n");
                // Each frame adds four lines: class, file, line number and method, in that order.
                for (StackTraceElement item : stackTrace) {
                    buffer.append("ClassName" + " : " + item.getClassName());
                    buffer.append("\n");

                    buffer.append("FileName" + " : " + item.getFileName());
                    buffer.append("\n");

                    buffer.append("LineNumber" + " : " + item.getLineNumber());
                    buffer.append("\n");

                    buffer.append("MethodName" + " : " + item.getMethodName());
                    buffer.append("\n");
                }
                buffer.append("=========报错信息结束=========");
            }
            String traceInfo = buffer.toString();
            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
            builder.setEventId(3221)
                    .setPage("AndroidThor")
                    .setArg1(erroMsg)
                    .setArg2(cause)
                    .setArg3(traceInfo)
                    .setFailed(true);
            WDUT.commitEvent(builder);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}

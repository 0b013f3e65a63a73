/*
 * Renders a log entry as plain text: level name, a dash and the message, a crash time if the entry
 * is marked crashed, a newline, and then any attached throwable's stack trace.
 */
package framework.ct;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.ThrowableBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextLogFormatter implements LogFormatter {

    @Override
    public String format2(LogBean logBean) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(logBean.level.getName())
                .append(" - ").append(logBean.message);
        if(logBean.isCrashed()){
            // The timestamp is read as epoch milliseconds and shown in the default time zone.
            buffer.append(" crashed time：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(logBean.timeStamp)));
        }
        String record = buffer.append("\n").toString();
        return appendStackTrace(record, logBean.throwableInfo);
    }

    protected String appendStackTrace(String record, ThrowableBean throwableBean){
        if(throwableBean == null || throwableBean.throwable == null){
            return record;
        }
        PrintWriter pw = null;
        // The record is written into the writer first, so the result is the record text followed
        // directly by the printed stack trace.
        StringWriter w = new StringWriter();
        w.append(record);
        try{
            pw = new PrintWriter(w);
            throwableBean.throwable.printStackTrace(pw);
            pw.flush();
        }finally {
            pw.close();
        }
        return w.toString();
    }
    
}

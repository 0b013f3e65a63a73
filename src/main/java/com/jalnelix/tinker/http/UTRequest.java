/*
 * Turns a Throwable into a serializable error-report request and renders it as a URL-encoded form
 * body. The constructor fills a UTLog with a timestamp, a fixed event id and page, an MD5 of the
 * exception message, the exception's simple class name, the app package name and a Base64 stack
 * trace. It then keeps the log's formatted text in s, which getBody later wraps with ak in a JSON
 * object for the param field.
 */
package com.jalnelix.tinker.http;

import android.content.Context;
import android.util.Base64;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;

import org.json.JSONObject;

public class UTRequest implements Serializable {
    public String ak = "tinker";
    public String s = "";

    public UTRequest(Context context, Throwable e) {
        UTLog log = new UTLog();
        log.local_timestamp = String.valueOf(System.currentTimeMillis());
        log.event_id = 1;
        log.page = "superTinker";
        // A null message makes md5 throw inside its try block, so arg1 becomes an empty string.
        log.arg1 = UTRequest.md5(e.getMessage());
        log.arg2 = "【Tinker】" + e.getClass().getSimpleName();
        log.arg3 = context.getPackageName();
        log.args = UTRequest.getStackTraceString(e);
        s = log.getFormattedLog();
    }

    public static String md5(String message) {
        String m = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes());
            // BigInteger with signum 1 reads the 16 digest bytes as unsigned, and %032X left-pads
            // with zeros, so a digest with leading zero bytes still gives 32 uppercase hex digits.
            m = String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        // Walks the whole cause chain, so an UnknownHostException wrapped at any depth still
        // results in an empty trace.
        for (Throwable t = tr; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "";
            }
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            pw.flush();

            byte[] bytes = Base64.encode(sw.toString().getBytes("UTF-8"), Base64.DEFAULT);
            String s = new String(bytes, "UTF-8");
            // Base64.DEFAULT inserts line breaks; stripping whitespace turns the encoded trace
            // into a single line.
            return s.replaceAll("[\\s*\t\n\r]", "");
        } catch (Exception e) {
            e.printStackTrace();
            return tr.getMessage();
        }
    }


    public byte[] getBody() {
        byte[] body = null;
        try {
            String utLoggingContext = "{}";
            String encodedContext = URLEncoder.encode(utLoggingContext);
            JSONObject formatedLog = new JSONObject();
            formatedLog.put("ak", ak);
            formatedLog.put("s", s);
            String encodedLogs = URLEncoder.encode(formatedLog.toString());
            // If building the JSON fails, body stays null, so callers must handle a null return.
            body = ("context=" + encodedContext + "&param=" + encodedLogs).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

}

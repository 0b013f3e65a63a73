/*
 * Sends a batch of LogEntry records with the platform HttpURLConnection, building and encoding the
 * JSON array in the same way as HttpClientUploader but without tracking events. The connection
 * comes from UrlConnectionHelper, and the upload counts as done only when the helper judges the
 * response OK and the reply JSON has "status" 0. Once the connection is open, the finally block
 * closes the output stream and disconnects on every path, including early returns. Failures reach
 * the callback as onError with a fixed message or the caught exception.
 */
package framework.upload;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.LogEncryptor;
import com.jalnelix.android.lib.ut.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * httpUrlConnection 升级策略
 *
 * <p>1.系统自带，无依赖。
 */
public final class UrlConnectionUploader extends BaseUploader<List<LogEntry>> {

    @Override
    public void upload(List<LogEntry> logs, Callback<List<LogEntry>> callback) {
        // A null or empty list returns without calling the callback.
        if (logs == null || logs.isEmpty()) {
            return;
        }

        JSONArray array = new JSONArray();
        for (LogEntry log : logs) {
            // Empty entries are skipped and unparseable ones are printed and dropped, while the
            // callback still receives the full list.
            if (TextUtils.isEmpty(log.log)) {
                continue;
            }
            try {
                array.put(new JSONObject(log.log));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String json = array.toString();

        /** 如果是空数据日志不上报 */
        if (array.length() == 0) {
            if (callback != null) {
                callback.onError(logs, new RuntimeException("JSON parse failed!"));
            }
            return;
        }

        // A null connection ends the upload here, before the try, so there is nothing to close.
        HttpURLConnection connection = UrlConnectionHelper.openConnection(UploadUrls.getLogUrl());
        if (connection == null) {
            if (callback != null) {
                callback.onError(logs, new RuntimeException("HttpURLConnection connection failed!"));
            }
            return;
        }

        /** 需要关闭流与关闭连接 */
        OutputStream out = null;

        try {
            out = new BufferedOutputStream(connection.getOutputStream());
            // Encoding runs after the output stream has opened, so an encoding failure is caught
            // below and still passes through cleanup.
            byte[] data = WDUT.getEnv() == WDUT.Env.Daily || WDUT.getEnv() == WDUT.Env.Pre ? json.getBytes(
                    "UTF-8") : LogEncryptor.encrypt(com.jalnelix.android.lib.ut.core.LogEncoder.encode(json));

            out.write(data);
            // Closing flushes the buffered bytes before the response is read, and the request is
            // not complete until the body is fully written.
            out.close(); // don't forget to close the OutputStream，这关闭后还会刷新Buffer数据

            if (!UrlConnectionHelper.isResponseOk(connection)) {
                if (callback != null) { // 升级失败
                    callback.onError(logs, new RuntimeException("Data request failed!"));
                }
                return;
            }

            // A null result from the helper is reported as "getResultJSONObject is null!".
            JSONObject jsonObject = UrlConnectionHelper.readJson(connection.getInputStream());
            if (jsonObject == null) {
                if (callback != null) { // 解析失败
                    callback.onError(logs, new RuntimeException("getResultJSONObject is null!"));
                }
                return;
            }

            try {
                // A non-zero or missing status ends with onError "Data parse failed!", and any
                // server message is not used.
                if (0 == jsonObject.getInt("status")) { // 等于0才是真正上报成功了
                    if (callback != null) { // 升级成功
                        callback.onSuccess(logs);
                    }
                    return;
                }
            } catch (Exception e) {
                LogUtil.log("Response parse error -> " + e.getMessage());
            }

            if (callback != null) { // 解析失败
                callback.onError(logs, new RuntimeException("Data parse failed!"));
            }
        } catch (Exception exp) {
            // Only Exception is caught here, so Errors propagate, though the finally block still
            // runs.
            LogUtil.log("Report error -> " +  exp.getMessage());
            if (callback != null) { // 升的过程可能抛出异常
                callback.onError(logs, exp);
            }
        } finally {
            // The stream was already closed on the normal path, and a second close that fails is
            // ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
        }
    }

}

/*
 * Uploads a batch of log entries as one JSON array through an HttpURLConnection opened for each
 * call, and reports the result only through the callback. It parses the batch, encodes the payload
 * by environment and treats only status 0 as success, like HttpClientUploader, but it sends no
 * tracking events. HttpHelper opens the connection, checks for success and parses the response.
 * Once the try block is reached, the connection is disconnected on every path.
 */
package melrelor.logupload;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.Encryptor;
import com.jalnelix.android.lib.ut.core.LogCompressor;
import com.jalnelix.android.lib.ut.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpUrlConnectionUploader extends BaseUploader<List<LogEntry>> {
    @Override
    public void upload(List<LogEntry> data, Callback2<List<LogEntry>> callback) {
        // A null or empty batch returns without calling the callback.
        if (data == null || data.isEmpty()) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (LogEntry entry : data) {
            if (TextUtils.isEmpty(entry.log)) {
                continue;
            }
            try {
                JSONObject logObj = new JSONObject(entry.log);
                jsonArray.put(logObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String json = jsonArray.toString();
        // The batch fails before a connection is opened when no entry parsed as a JSON object; the
        // callback gets the full original list.
        if (jsonArray.length() == 0) {
            if (callback != null) {
                callback.onFailure(data, new RuntimeException("JSON parse failed!"));
            }
            return;
        }

        HttpURLConnection connection = HttpHelper.openConnection(UploadEndpoints.getLogUrl());
        // When HttpHelper returns a null connection, the batch fails and the try block and its
        // disconnect are never reached.
        if (connection == null) {
            if (callback != null) {
                callback.onFailure(data, new RuntimeException("HttpURLConnection connection failed!"));
            }
            return;
        }

        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(connection.getOutputStream());
            // daily/pre 环境不加密
            boolean isDailyOrPre = WDUT.getEnv() == WDUT.Env.Daily || WDUT.getEnv() == WDUT.Env.Pre;
            byte[] payload = isDailyOrPre
                    ? json.getBytes("UTF-8")
                    : Encryptor.encrypt(LogCompressor.compressString(json));
            outputStream.write(payload);
            // Closing here flushes the buffered payload before the response is requested. The
            // finally block closes the stream again for paths where writing threw.
            outputStream.close();

            // A non-success result skips reading the body; the finally block still disconnects.
            if (!HttpHelper.isSuccess(connection)) {
                if (callback != null) {
                    callback.onFailure(data, new RuntimeException("Data request failed!"));
                }
                return;
            }

            JSONObject responseJSONObject = HttpHelper.parseResult(connection.getInputStream());
            // A null parse result fails with its own message, separate from the non-zero status
            // case.
            if (responseJSONObject == null) {
                if (callback != null) {
                    callback.onFailure(data, new RuntimeException("getResultJSONObject is null!"));
                }
                return;
            }

            try {
                // A missing status throws and is logged, then falls through to the same failure as
                // a non-zero status.
                if (responseJSONObject.getInt("status") == 0) {
                    // 成功
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                    return;
                }
            } catch (Exception responseError) {
                Logger2.log("Response parse error -> " + responseError.getMessage());
            }

            // 失败
            if (callback != null) {
                callback.onFailure(data, new RuntimeException("Data parse failed!"));
            }
        } catch (Exception error) {
            Logger2.log("Report error -> " + error.getMessage());
            if (callback != null) {
                callback.onFailure(data, error);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
        }
    }
}

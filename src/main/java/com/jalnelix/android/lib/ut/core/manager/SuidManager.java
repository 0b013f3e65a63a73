/*
 * Requests an suid from a remote endpoint: it opens an HTTP connection, makes sure a CUID is
 * available (reloading device ids when it is empty), posts an encrypted JSON body carrying that
 * CUID, and passes the suid to the caller's callback only when the response reports status 0.
 * fetchSuid does the network work on the calling thread, and fetchSuidAsync moves it onto the
 * shared async executor. Failures are logged and otherwise swallowed.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.AccessSUIDCallback;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.core.Encryptor;
import com.jalnelix.android.lib.ut.core.UTThreadPools;
import com.jalnelix.android.lib.ut.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import melrelor.logupload.HttpHelper;
import melrelor.logupload.UploadEndpoints;

@Deprecated
public class SuidManager {

    private static volatile SuidManager instance;

    private SuidManager() {

    }

    public static SuidManager getInstance() {
        if (instance == null) {
            synchronized (SuidManager.class) {
                if (instance == null) {
                    instance = new SuidManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passes no callback, so the response is parsed but its suid is not handed to anyone.
     */
    public void fetchSuidAsync() {
        UTThreadPools.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchSuid(null);
            }
        });
    }

    /**
     * Performs network I/O on the calling thread.
     */
    public void fetchSuid(final AccessSUIDCallback callback) {
        HttpURLConnection connection = HttpHelper.openConnection(UploadEndpoints.getSuidUrl());

        // A null connection means it could not be opened; there is then nothing to write to or
        // disconnect.
        if (connection == null) {
            Logger2.log("connect suid url failed!");
            return;
        }

        try {
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            String cuid = UTDeviceIdManager.getInstance().getCUID();
            // With no cached CUID, the request is sent from the reload callback instead of
            // directly.
            if (TextUtils.isEmpty(cuid)) {
                UTDeviceIdManager.getInstance().reloadDeviceIdInfo(WDUT.getApplication(), new UTDeviceIdManager.DeviceIdCallback() {
                    @Override
                    public void onCuidObtained(String cuid) {
                        sendSuidRequest(connection, out, cuid, callback);
                    }
                });
            } else {
                sendSuidRequest(connection, out, cuid, callback);
            }
        } catch (Exception e) {
            Logger2.log("Get suid error -> " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }

    private void sendSuidRequest(HttpURLConnection connection, OutputStream out, String cuid, AccessSUIDCallback callback) {

        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject headerObj = new JSONObject();
            headerObj.put("cuid", cuid);
            jsonObject.put("header", headerObj);
            // The body is {"header":{"cuid":...}} as UTF-8 bytes, passed through Encryptor before
            // it is written.
            out.write(Encryptor.encrypt(jsonObject.toString().getBytes("UTF-8")));

            // Closing the stream flushes the buffered body; the response is read only after that.
            out.close();

            if (HttpHelper.isResponseOk(connection)) {
                JSONObject object = HttpHelper.readJson(connection.getInputStream());

                if (object == null) {
                    Logger2.log("Get suid jsonObject is null!");
                    return;
                }

                // A missing status, result or suid throws JSONException, which the catch below
                // only logs; suid is read before status is checked, so a response without a result
                // is logged the same way whatever its status.
                int status = object.getInt("status");
                JSONObject result = object.getJSONObject("result");
                String suid = result.getString("suid");
                // Any non-zero status drops the suid without notice.
                if (status == 0) {
                    if (callback != null)
                        callback.onReceive(suid);
                }
            }
        } catch (Exception e) {
            Logger2.log("Get suid error -> " + e.getMessage());
        }
    }
}

/*
 * Keeps one device identity record per process and makes sure it is complete and persisted.
 * getKDEntity serves a class-level cache; otherwise it loads the saved JSON from preferences, then
 * Settings.System, then a hidden file in the storage directory, fills any missing device fields
 * and writes the record back to all three places. When the server id for the current mode is still
 * missing, doRequestSUID asks the server for one on a background task and stores the answer.
 * Loads, saves and cache updates hold the KDEntityHelper class lock, so worker and caller threads
 * do not interleave writes.
 */
package com.fenvolin.lib.statistics;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvolin.lib.statistics.util.ByteCipher;
import com.fenvolin.lib.statistics.util.DigestUtil;
import com.fenvolin.lib.statistics.util.LogUtil2;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class KDEntityHelper {

    /**
     * Callback for a server id request: onSuccess receives the updated entity and the raw
     * response, and onFailure receives a map whose type entry says no id was obtained. Neither
     * runs when the server answers without an id.
     */
    public interface SuidResponseHandler {

        public void onSuccess(KDEntity entity, JSONObject response);

        public void onFailure(Map<String, String> headers);
    }

    /**
     * Preference keys for diagnostic notes; the parse and generate keys are written, with the
     * process name, when a loaded or generated cuid turns out empty.
     */
    public static final String KEY_CUID_CHECK_PARSE = "cuid_check_parseKDEntity";
    public static final String KEY_CUID_CHECK_GENERATSUID = "cuid_check_generatSUID";
    public static final String KEY_CUID_CHECK_GETKDCUID = "cuid_check_getkdCuid";
    private static final String KEY_KDENTITY = "key_kdentity";
    private static final String PERSISTENCE_NAME = ".info";
    /**
     * Process-wide cache, set only once a record passes isValid, so an incomplete record is
     * reloaded from storage on the next getKDEntity call.
     */
    private static KDEntity mKDEntity = null;
    private static final Object object = new Object();

    /**
     * Never returns null, because getLocalKDEntity always builds a record on a cache miss. An
     * incomplete record is returned but not cached, so later calls try loading and filling it
     * again.
     */
    public synchronized static KDEntity getKDEntity(Context context) {
        LogUtil2.debug("KD getKDEntity()");
        KDEntity entity;
        if (mKDEntity != null) {
            entity = mKDEntity;
        } else {
            entity = getLocalKDEntity(context);
            if (entity != null && entity.isValid()) {
                mKDEntity = entity;
            }
        }

        return entity;
    }

    public static void checkAndInitKDEntity(Context context) {
        LogUtil2.debug("KD checkAndInitKDEntity()");
        checkAndInitKDEntity(context, null);
    }

    /**
     * Starts a server id request only when the record is incomplete and its id for the current
     * mode is empty; a record with the id set but another field missing gets no request. A null
     * context does nothing.
     */
    public static void checkAndInitKDEntity(Context context, final SuidResponseHandler handler) {
        LogUtil2.debug("KD checkAndInitK,DEntity()");
        if (context != null) {
            KDEntity entity = getKDEntity(context);
            if (!entity.isValid()
                    && TextUtils.isEmpty(AnalysisUtil.debug ? entity.suid_debug
                            : entity.suid)) {
                doRequestSUID(context, handler);
            }
        }
    }

    /**
     * Writes the record to all stores under the class lock, but only if it is complete.
     */
    public static void flushLocalKDEntityInfo(Context context) {
        KDEntity entity = getKDEntity(context);
        if (null != entity) {
            if (entity.isValid()) {
                saveLocalKDEntitySync(context, entity);
            }
        }
    }

    /**
     * Parses the stored JSON if there is any, otherwise starts from an empty record, then fills
     * each empty cuid, mac, imei or machineName and saves once if anything was filled. A valid
     * stored record is returned as is, with no write.
     */
    private static KDEntity getLocalKDEntity(Context context) {
        LogUtil2.debug("KD getLocalKDEntity()");
        KDEntity entity = null;
        String kdEntityStr = getKDEntityStr(context);

        if (!TextUtils.isEmpty(kdEntityStr)) {
            entity = KDEntity.parseKDEntity(kdEntityStr);
            // A non-empty string always yields an entity here; an empty cuid means the stored text
            // held none, as after cleanKDEntity, so a note is left in preferences before a new
            // cuid is made below.
            if (TextUtils.isEmpty(entity.cuid)) {
                if (context != null) {
                    PreferenceStore.putString(context, KEY_CUID_CHECK_PARSE,
                            "parseKDEntity cuid is null，process ＝" + AnalysisUtil.getProcessName(context));
                }
            }
        }

        if (null == entity) {
            entity = new KDEntity();
        }

        boolean isChange = false;
        if (!entity.isValid()) {
            if (TextUtils.isEmpty(entity.cuid)) {
                // The new cuid is a digest of random data and the time, not read from the device,
                // so it changes whenever all three stores are empty.
                entity.cuid = generatSUID();
                LogUtil2.debug("KD generatSUID cuid = " + entity.cuid);
                if (TextUtils.isEmpty(entity.cuid) && context != null) {
                    PreferenceStore.putString(context, KEY_CUID_CHECK_GENERATSUID,
                            "generatSUID() return null process = " + AnalysisUtil.getProcessName(context));
                }
                isChange = true;
            }

            if (TextUtils.isEmpty(entity.mac)) {
                entity.mac = AnalysisCommonHeader.getLocalMacAddress(context);
                isChange = true;
            }

            if (TextUtils.isEmpty(entity.imei)) {
                entity.imei = AnalysisCommonHeader.getIMEI(context);
                isChange = true;
            }

            if (TextUtils.isEmpty(entity.machineName)) {
                entity.machineName = AnalysisUtil.getDeviceName();
                isChange = true;
            }

            if (isChange) {
                // A record that is incomplete only because its server id is missing sets no flag,
                // so repeated loads do not rewrite storage.
                saveLocalKDEntity(context, entity);
            }
        }

        return entity;
    }

    /**
     * Writes the same JSON to three places: Settings.System when WRITE_SETTINGS is held (failures
     * are only logged), then preferences in multi-process mode, then the file. The last two are
     * written even when the system write is skipped or fails. A null context or entity, or an
     * empty JSON string, writes nothing.
     */
    private static void saveLocalKDEntity(Context context, KDEntity entity) {
        if (context == null || entity == null) {
            return;
        }

        String kdentityInfoJson = entity.toJson();
        if (!TextUtils.isEmpty(kdentityInfoJson)) {
            try {
                if (AnalysisUtil.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                    Settings.System.putString(context.getContentResolver(), KEY_KDENTITY,
                            kdentityInfoJson);
                } else {
                    LogUtil2.error("Could not get permission of android.permission.WRITE_SETTINGS");
                }

            } catch (Exception ignore) {
                LogUtil2.error("saving in system error");
            }

            PreferenceStore.putString(context, KEY_KDENTITY, kdentityInfoJson, Context.MODE_MULTI_PROCESS);
            AnalysisUtil.writeFile(getPersistenceFileName(context), kdentityInfoJson, false);
            LogUtil2.debug("save kd entity：[" + kdentityInfoJson + "]");
        }
    }

    /**
     * Class-locked wrapper for callers that are not already inside getKDEntity, such as
     * flushLocalKDEntityInfo and the server id callback.
     */
    private synchronized static void saveLocalKDEntitySync(Context context, KDEntity entity) {
        saveLocalKDEntity(context, entity);
    }

    /**
     * Returns the first non-empty copy, in the order preferences, Settings.System, storage file,
     * and logs which source it came from; a null context gives null. Settings.System is read only
     * when WRITE_SETTINGS is held.
     */
    private static String getKDEntityStr(Context context) {

        String result = null;

        if (context == null) {
            return result;
        }

        String fromLocation = "unknown";

        result = PreferenceStore.getString(context, KEY_KDENTITY);
        if (!TextUtils.isEmpty(result)) {
            fromLocation = "disk";
        }

        if (TextUtils.isEmpty(result)) {

            if (AnalysisUtil.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                try {
                    if (context.getContentResolver() != null) {
                        result = Settings.System.getString(context.getContentResolver(), KEY_KDENTITY);
                    }
                } catch (Exception e) {
                    LogUtil2.error("get KDEntity from system error:" + e);
                }
            } else {
                LogUtil2.error("get KDEntity from system error: has no permission");
            }

            if (!TextUtils.isEmpty(result)) {
                fromLocation = "Setting.system";
            }
        }

        if (TextUtils.isEmpty(result)) {
            result = AnalysisUtil.readFile(getPersistenceFileName(context));

            if (!TextUtils.isEmpty(result)) {
                fromLocation = "SDCard";
            }
        }

        LogUtil2.debug("obtain kd entity from：[" + fromLocation + "]-[" + result + "]");

        return result;
    }

    /**
     * Settings.System gets an object with empty fields instead of being removed, so the next load
     * finds a non-empty string, parses an empty cuid, records the parse note and regenerates the
     * fields. The object has no machineName key, so that field also reloads empty and is read from
     * the device again.
     */
    public synchronized static void cleanKDEntity(Context context) {
        try {
            if (AnalysisUtil.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                JSONObject json = new JSONObject();
                json.put("suid", "");
                json.put("suid_debug", "");
                json.put("cuid", "");
                json.put("imei", "");
                json.put("mac", "");
                Settings.System.putString(context.getContentResolver(), KEY_KDENTITY,
                        json.toString());
            }
        } catch (Exception e) {
            LogUtil2.error("clean KDEntity error", e);
        }
        PreferenceStore.putString(context, KEY_KDENTITY, "");
        AnalysisUtil.writeFile(getPersistenceFileName(context), "", false);
        mKDEntity = null;
    }

    /**
     * Returns without work if the last request was queued less than 15 seconds ago; e.g. a call
     * 10000 ms after the previous one is dropped. The time is stored as soon as the task is
     * queued, not when the server answers, so a failed request still blocks new requests for 15
     * seconds.
     */
    public static void doRequestSUID(final Context context, final SuidResponseHandler suidResponseHandler) {
        LogUtil2.debug("KD call doRequestSUID()");
        long lastRequestTime = PreferenceStore.getLong(context, "lastRequestTime");
        long time = System.currentTimeMillis() - lastRequestTime;
        if (time >= 15000L) {
            LogUtil2.debug("KD doRequestSUID() doing...");
            TaskRunner.execute(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the worker thread, so a request already answered by an
                    // earlier call is skipped.
                    final KDEntity entity = getKDEntity(context);
                    if (entity == null || TextUtils.isEmpty(AnalysisUtil.debug ? entity.suid_debug
                            : entity.suid)) {

                        SuidRequest request = new SuidRequest(
                                context.getApplicationContext(),
                                AnalysisCommonHeader.SuidUrls.SUID_URL);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("proxy_timestamp", String.valueOf(System.currentTimeMillis()));
                        request.setParams(params);
                        request.setMethod(1);
                        ByteCipher.send(request,
                                new ByteCipher.ResponseCallback() {

                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        final SuidResult resultEntity = SuidResult.parse(response);
                                        if (entity != null
                                                && resultEntity != null
                                                && !TextUtils.isEmpty(resultEntity.suid)) {
                                            LogUtil2.debug("KD suid onSuccess suid = " + resultEntity.suid);
                                            // The id goes into the field for the current mode,
                                            // then the record is saved, and it is cached only if
                                            // it is now complete. This runs under the class lock,
                                            // so it cannot interleave with getKDEntity or
                                            // cleanKDEntity; the handler is called after the lock
                                            // is released.
                                            synchronized (KDEntityHelper.class) {
                                            if (AnalysisUtil.debug) {
                                                entity.suid_debug = resultEntity.suid;
                                            } else {
                                                entity.suid = resultEntity.suid;
                                            }

                                            saveLocalKDEntitySync(context, entity);

                                            if (entity.isValid()) {
                                                mKDEntity = entity;
                                            }
                                            }

                                            if (suidResponseHandler != null) {
                                                suidResponseHandler.onSuccess(entity, response);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(ByteCipher.ResponseError error) {
                                        LogUtil2.error("KD obtain suid error["
                                                + error.code + "-" + error.message + "]");

                                        if (suidResponseHandler != null) {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("type", "can't get suid");
                                            suidResponseHandler.onFailure(map);
                                        }
                                    }
                                });
                    }
                }
            });

            PreferenceStore.putLong(context, "lastRequestTime",
                    System.currentTimeMillis());
        }
    }

    /**
     * Concatenates a random UUID string, an int from SecureRandom and the current time in
     * milliseconds, and returns DigestUtil's digest of the result; the caller notes an empty
     * result.
     */
    private static String generatSUID() {
        LogUtil2.debug("KD generatSUID");
        StringBuilder sb = new StringBuilder(UUID.randomUUID().toString());
        long rand = Math.round(Math.random());
        SecureRandom random = new SecureRandom();
        random.setSeed(rand);
        int millis = random.nextInt();
        long currentTimeMillis = System.currentTimeMillis();
        sb.append(String.valueOf(millis)).append(String.valueOf(currentTimeMillis));
        return DigestUtil.digest(sb.toString());
    }

    /**
     * Returns null when there is no storage directory; otherwise it gives the path of the hidden
     * file PERSISTENCE_NAME inside it.
     */
    private static String getPersistenceFileName(Context context) {
        final String dir = AnalysisUtil.getStorageDir(context);

        return TextUtils.isEmpty(dir) ? null : dir + File.separator + PERSISTENCE_NAME;
    }
}

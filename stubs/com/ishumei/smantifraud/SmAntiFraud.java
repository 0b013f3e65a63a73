// Stand-in for the Shumei device-fingerprint SDK (com.ishumei.smantifraud), a device-id service not rebuilt here: it keeps a local id and has no server to confirm one.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public final class SmAntiFraud {

    /** Error code the callback gets: no fingerprint server answers here. */
    public static final int ERROR_NO_SERVER = -1;

    private static final String PREFS = "sm_anti_fraud";
    private static final String KEY_ID = "local_id";

    private static volatile String deviceId = "";
    private static IServerSmidCallback serverIdCallback;

    private SmAntiFraud() {
    }

    public interface IServerSmidCallback {
        void onSuccess(String boxId);

        void onError(int errCode);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private Set<String> notCollect;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    /**
     * Keeps one local id for the app install; the server id never comes, so a registered callback
     * hears the error.
     */
    public static void create(Context context, SmOption option) {
        if (option == null || option.organization == null || option.organization.isEmpty()) {
            throw new IllegalArgumentException("organization is required");
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).apply();
        }
        deviceId = id;
        IServerSmidCallback callback = serverIdCallback;
        if (callback != null) {
            callback.onError(ERROR_NO_SERVER);
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}

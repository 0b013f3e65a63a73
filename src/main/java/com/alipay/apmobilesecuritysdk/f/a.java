/*
 * Stores and loads encrypted string values by a store name and a key, backed either by a
 * preferences store or by a JSON object read from a file. Reads decrypt with the key from
 * CipherUtil.getKey(), and writes encrypt with the same key, so a value written by one path can be
 * read by the other only if both use that key. Every method swallows all failures: readers return
 * null and writers do nothing. The two file-based methods lock on the class so that their
 * read-then-update steps don't interleave.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import melrelor.crypto.CipherUtil;
import melrelor.storage.ExternalStorage;
import melrelor.storage.FileStore;
import melrelor.storage.PrefsStore;
import melrelor.text.StringChecker;

public class a {
    /**
     * Returns the decrypted preference value, or null when the context is null, the name or key is
     * empty, nothing is stored, or decryption throws.
     */
    public static String a(Context context, String name, String key) {
        String result = null;
        if (!(context == null || StringChecker.isEmpty(name) || StringChecker.isEmpty(key))) {
            try {
                String value = PrefsStore.getValue(context, name, key, "");
                if (!StringChecker.isEmpty(value)) {
                    result = CipherUtil.decrypt(CipherUtil.getKey(), value);
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * JSONObject.getString throws when the key is absent, and that case, like a missing file or
     * unparsable content, ends in the catch with a null result.
     */
    public static String a(String name, String key) {
        synchronized (a.class) {
            String result = null;
            if (StringChecker.isEmpty(name) || StringChecker.isEmpty(key)) {
                return null;
            }
            try {
                String content = FileStore.readFile(name);
                if (!StringChecker.isEmpty(content)) {
                    String string = new JSONObject(content).getString(key);
                    if (!StringChecker.isEmpty(string)) {
                        result = CipherUtil.decrypt(CipherUtil.getKey(), string);
                    }
                }
            } catch (Throwable ignored) {
            }
            return result;
        }
    }

    /**
     * Writes a single-entry map, so only this key is affected in the named store; a null or
     * failing encryption result is lost silently.
     */
    public static void a(Context context, String name, String key, String value) {
        if (!(StringChecker.isEmpty(name) || StringChecker.isEmpty(key) || context == null)) {
            try {
                String encrypted = CipherUtil.encrypt(CipherUtil.getKey(), value);
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put(key, encrypted);
                PrefsStore.putValues(context, name, hashMap);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Existing file content is parsed so the new key is merged into it; unparsable content falls
     * back to an empty object rather than aborting.
     */
    public static void a(String name, String key, String value) {
        synchronized (a.class) {
            if (!(StringChecker.isEmpty(name) || StringChecker.isEmpty(key))) {
                try {
                    String content = FileStore.readFile(name);
                    JSONObject jsonObject = new JSONObject();
                    if (StringChecker.isNotEmpty(content)) {
                        try {
                            jsonObject = new JSONObject(content);
                        } catch (Exception e) {
                            jsonObject = new JSONObject();
                        }
                    }
                    jsonObject.put(key, CipherUtil.encrypt(CipherUtil.getKey(), value));
                    jsonObject.toString();
                    try {
                        // Any system property with the store name is cleared as well.
                        System.clearProperty(name);
                    } catch (Throwable ignored) {
                    }
                    // The value is not written out; any stale copy on external storage is removed
                    if (ExternalStorage.isAvailable()) {
                        // The stale copy lives at .SystemConfig/name under the external storage
                        // root.
                        String path = ".SystemConfig" + File.separator + name;
                        try {
                            if (ExternalStorage.isAvailable()) {
                                File file = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(), path);
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }
}

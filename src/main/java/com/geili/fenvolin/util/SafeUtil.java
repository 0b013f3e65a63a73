package com.geili.fenvolin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request data encryption and the app signature check.
 * <p>
 * Each key id ("kid", e.g. "3.0.1") names a secret. Secrets come from the classpath resource
 * {@code safe_keys.properties} (entries {@code key.<kid>=<secret>}, read by {@link #init}) or
 * from {@link #registerKey}; they are not part of the source. Data is encrypted with AES/CBC
 * (PKCS5 padding) under the MD5 of the secret, with a random IV put in front of the cipher text,
 * and travels as Base64 text. Using a kid without a secret throws IllegalStateException.
 * <p>
 * {@link #checkSignature} compares the app's signing certificates (SHA-256, hex) with the
 * {@code signature} entry of the same resource (comma separated), and their hash codes with
 * {@link SafeConfig}'s; with neither there is nothing to compare and the check passes.
 */
public final class SafeUtil {

    private static final String RESOURCE = "safe_keys.properties";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static final Map<String, String> KEYS = new HashMap<String, String>();
    private static final Set<String> SIGNATURES = new HashSet<String>();
    private static volatile boolean loaded;

    private SafeUtil() {
    }

    /** Reads the key resource once; later calls do nothing. */
    public static void init(Context context) {
        load();
    }

    /** Registers (or replaces) the secret of a key id. */
    public static synchronized void registerKey(String kid, String secret) {
        if (!TextUtils.isEmpty(kid) && !TextUtils.isEmpty(secret)) {
            KEYS.put(kid, secret);
        }
    }

    /** Encrypts data with the kid's secret; the result is Base64 text without line breaks. */
    public static String doEncryptRequestData(Context context, byte[] data, String kid) {
        if (data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, kid, iv).doFinal(data);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("encryption failed for kid " + kid, e);
        }
    }

    /**
     * Decrypts data made by {@link #doEncryptRequestData}; base64 tells whether data is the Base64
     * text (true) or the raw bytes. Returns null for null data or data that does not decrypt.
     */
    public static byte[] doDecryptRequestData(Context context, byte[] data, String kid, boolean base64) {
        if (data == null) {
            return null;
        }
        try {
            byte[] raw = base64 ? Base64.decode(data, Base64.DEFAULT) : data;
            if (raw.length <= IV_LENGTH) {
                return null;
            }
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(raw, 0, iv, 0, IV_LENGTH);
            return cipher(Cipher.DECRYPT_MODE, kid, iv).doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }
    }

    /** Decrypts Base64 text made by {@link #doEncryptRequestData}. */
    public static byte[] decryptRequestData(Context context, byte[] base64Data, String kid) {
        return doDecryptRequestData(context, base64Data, kid, true);
    }

    /**
     * Whether the app is signed with one of the configured certificates; true when none are
     * configured. False when the package cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkSignature(Context context) {
        load();
        Set<String> expected;
        synchronized (SafeUtil.class) {
            expected = new HashSet<String>(SIGNATURES);
        }
        int code = SafeConfig.getSignatureCode();
        if (expected.isEmpty() && code == 0) {
            return true;
        }
        if (context == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures == null) {
                return false;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                String hex = toHex(digest.digest(signature.toByteArray()));
                if (expected.contains(hex) || (code != 0 && signature.hashCode() == code)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static Cipher cipher(int mode, String kid, byte[] iv) throws Exception {
        load();
        String secret;
        synchronized (SafeUtil.class) {
            secret = KEYS.get(kid);
        }
        if (secret == null) {
            throw new IllegalStateException("no SafeUtil key registered for kid " + kid);
        }
        byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void load() {
        if (loaded) {
            return;
        }
        synchronized (SafeUtil.class) {
            if (loaded) {
                return;
            }
            loaded = true;
            InputStream in = SafeUtil.class.getClassLoader() == null ? null
                    : SafeUtil.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (in == null) {
                return;
            }
            try {
                Properties properties = new Properties();
                properties.load(in);
                for (String name : properties.stringPropertyNames()) {
                    String value = properties.getProperty(name);
                    if (name.startsWith("key.") && !TextUtils.isEmpty(value) && !KEYS.containsKey(name.substring(4))) {
                        KEYS.put(name.substring(4), value.trim());
                    } else if (name.equals("signature") && !TextUtils.isEmpty(value)) {
                        for (String sig : value.split(",")) {
                            String s = sig.trim().replace(":", "").toLowerCase(Locale.US);
                            if (s.length() > 0) {
                                SIGNATURES.add(s);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }
}

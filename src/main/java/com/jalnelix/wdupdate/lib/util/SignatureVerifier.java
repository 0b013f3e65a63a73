/*
 * Checks that a downloaded APK is signed with the same key as the running app. verifySignature
 * opens the file as a jar, reads classes.dex to the end so the jar verifier attaches that entry's
 * signer certificates, then verifyCertificates tests each certificate against the public key that
 * getApkPublicKey takes from the app's own first signature. A null argument, missing file, missing
 * entry, missing certificates, failed key lookup or any exception gives false, and the jar is
 * closed whenever it was opened.
 */
package com.jalnelix.wdupdate.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 * 签名校验方法
 * */
public class SignatureVerifier {
    //需要校验的jar包中的目标文件dex
    private static final String dexEntryName = "classes.dex";

    /*
     * context 参数 -> 传入app的context
     * file 参数   -> 传入apk的file文件
     * */
    public static boolean verifySignature(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return false;
        }
        UpdateLog.info("start SignatureVerify");
        JarFile jf = null;
        try {
            jf = new JarFile(file);
            JarEntry je = jf.getJarEntry(dexEntryName);
            if (je == null) {
                UpdateLog.error("SignatureVerify error jarEntry null");
                return false;
            }
            // JarEntry.getCertificates returns certificates only after the entry's data has been
            // read completely, so this read must come before the lookup below; without it certs
            // would be null and the check would fail.
            readEntry(jf, je);
            Certificate[] certs = je.getCertificates();
            if (certs == null) {
                UpdateLog.error("SignatureVerify error certs null");
                return false;
            } else {
                return verifyCertificates(context, certs);
            }
        } catch (Exception e1) {
            UpdateLog.logException(e1);
        } finally {
            if (jf != null) {
                try {
                    jf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught exception; true can come only from verifyCertificates.
        return false;
    }

    /*
     * jf 参数 -> JarFile 实例
     * je 参数 -> JarEntry 实例
     * */
    private static void readEntry(JarFile jf, JarEntry je) throws IOException {
        InputStream is = null;
        try {
            is = jf.getInputStream(je);
            // The bytes are thrown away, because reading to end-of-stream is what makes the jar
            // verifier check digests and record signers for the entry. A digest mismatch throws
            // SecurityException here, which verifySignature catches and turns into false.
            byte[] bufferTmp = new byte[8192];
            //noinspection StatementWithEmptyBody
            while (is.read(bufferTmp) > 0) {
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * context 参数 -> 传入app的context
     * certs 参数 -> Certificate[] 实例
     * */
    private static boolean verifyCertificates(Context context, Certificate[] certs) throws Exception {
        PublicKey apkPublicKey = getApkPublicKey(context);
        if (apkPublicKey == null) {
            UpdateLog.error("check error apkPublicKey null");
            return false;
        }
        // 逐一验证证书
        if (certs != null && certs.length > 0) {
            // Every certificate must verify against the app's key, and the first failure returns
            // false. An empty array skips the loop and returns true.
            for (int i = certs.length - 1; i >= 0; i--) {
                try {
                    certs[i].verify(apkPublicKey);
                } catch (Exception e) {
                    UpdateLog.logException(e);
                    return false;
                }
            }
        }
        return true;
    }

    /*
     * 获取公钥
     * */
    private static PublicKey getApkPublicKey(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Only signatures[0] is used, so when the app has several signers only the first one's
            // key is compared. A null package info or empty signature array throws inside this
            // block and yields null.
            PackageInfo pi = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), PackageManager.GET_SIGNATURES);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(pi.signatures[0].toByteArray()));
            return c.getPublicKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

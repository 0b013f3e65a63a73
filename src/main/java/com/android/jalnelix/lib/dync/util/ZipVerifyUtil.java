/*
 * Checks that a downloaded archive was signed with the same certificate as the installed app, and
 * detects ZIP files by their header. verifyZip(Context, String) chains the steps:
 * checkZipFileForCertificate confirms the manifest and the file list agree and finds the signature
 * block, getCertificateFromZip reads the first certificate from that block, getApkPublicKey takes
 * the key from the app's first signing certificate, the certificate is verified against that key,
 * and verifyJarEntries reads every entry so JarFile checks its digest and the signer. Any
 * exception along the way makes the result false.
 */
package com.android.jalnelix.lib.dync.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipVerifyUtil {

    public static boolean verifyZip(Context context, String newdex) {
         try {
            // The returned entry name selects which signature block supplies the certificate.
            String entryName = checkZipFileForCertificate(newdex);
            Certificate result = getCertificateFromZip(newdex,entryName);
            PublicKey apkPublicKey = getApkPublicKey(context);
            // Because of the short-circuit, entries are read only after the certificate has been
            // verified against the app key.
            return verifyZip(apkPublicKey, result) && verifyJarEntries(newdex, result);
        } catch (Exception e) {
             e.printStackTrace();
             return false;
        }
    }

    /**
     * 校验每个文件的摘要与签名，并确认其由指定证书签名
     */
    private static boolean verifyJarEntries(String path, Certificate certificate) throws IOException {
        // Opening with verify set to true makes JarFile check each entry's digest against the
        // signed manifest as the entry is read.
        JarFile jarFile = new JarFile(new File(path), true);
        try {
            byte[] buffer = new byte[8192];
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                // Signature files are skipped because the manifest digests do not cover them.
                if (name.startsWith("META-INF/") && (name.endsWith(".MF") || name.endsWith(".SF")
                        || name.endsWith(".RSA") || name.endsWith(".DSA"))) {
                    continue;
                }
                InputStream in = jarFile.getInputStream(entry);
                try {
                    while (in.read(buffer) != -1) {
                        // reading the whole entry triggers digest verification
                    }
                } finally {
                    in.close();
                }
                // getCertificates returns certificates only after the entry has been read to its
                // end, which is why the read loop must finish first; null means the entry is
                // unsigned.
                Certificate[] certs = entry.getCertificates();
                // contains relies on Certificate.equals, which compares encoded forms, so the
                // entry must carry the same certificate that was taken from the signature block.
                if (certs == null || !Arrays.asList(certs).contains(certificate)) {
                    return false;
                }
            }
            return true;
        } finally {
            jarFile.close();
        }
    }

    /**
     * 用公钥验证证书
     */
    private static boolean verifyZip(PublicKey key, Certificate certificate) {
        try {
            // verify throws unless the certificate's signature checks out against the app's public
            // key, and any such exception gives false.
            certificate.verify(key);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获得.apk的publicKey
     */
    private static PublicKey getApkPublicKey(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo pi = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is used, so an app signed with several certificates is
            // checked against that one alone.
            Signature signature = pi.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Signature bytes hold the encoded signing certificate, so they parse as X.509.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            return cert.getPublicKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获得Zip签名中的证书
     */
    private static Certificate getCertificateFromZip(String path,String entryName)throws Exception{
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        ZipFile zipFile = new ZipFile(new File(path));
        try {
            ZipEntry zipEntry = zipFile.getEntry(entryName);
            InputStream inputStream = zipFile.getInputStream(zipEntry);

            // generateCertificates parses the whole signature block, but only the first
            // certificate is kept.
            Certificate result = certificateFactory.generateCertificates(inputStream).iterator().next();
            inputStream.close();
            return result;
        } finally {
            zipFile.close();
        }
    }

    /**
     * Returns the name of the signature block entry if every file entry is listed as signed
     * in the manifest and vice versa, otherwise null.
     */
    private static String checkZipFileForCertificate(String fileName) throws IOException {
        // check all entries have certificates
        String certificateEntryName = "";
        ZipFile zipFile = new ZipFile(new File(fileName));
        try {

        // read the manifest
        ZipEntry zipEntry = zipFile.getEntry("META-INF/MANIFEST.MF");
        // The manifest's per-entry sections name the files it covers.
        InputStream inputStream = zipFile.getInputStream(zipEntry);
        Manifest manifest = new Manifest(inputStream);
        inputStream.close();

        Set<String> signedEntries = new HashSet<String>();
        // An entry counts as signed when its section has any attribute whose name contains
        // "-Digest", such as SHA-256-Digest.
        for(Map.Entry<String, Attributes> entry : manifest.getEntries().entrySet()) {
            Attributes attributes = entry.getValue();

            for(Object attrObj : attributes.keySet()) {
                Attributes.Name attrName = null;
                if(attrObj instanceof Attributes.Name) {
                    attrName = (Attributes.Name) attrObj;
                } else {
                    continue;
                }
                if (attrName != null && attrName.toString().indexOf("-Digest") != -1) {
                    signedEntries.add(entry.getKey());
                }
            }
        }

        Set<String> unsignedEntries = new HashSet<String>();
        Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        while(zipEntries.hasMoreElements()) {
            ZipEntry entry = zipEntries.nextElement();
            // Files outside META-INF must be signed, and so must META-INF files other than the
            // manifest, the signature files and the .RSA or .DSA blocks; META-INF/services/x
            // therefore lands in unsignedEntries.
            if(!entry.isDirectory()) {
                String name = entry.getName();
                if (!name.startsWith("META-INF/")) {
                    unsignedEntries.add(name);
                } else if (name.endsWith(".RSA") || name.endsWith(".DSA")) {
                    // If there are several .RSA or .DSA files, the last one enumerated wins.
                    certificateEntryName = name;
                } else if (name.endsWith(".MF") || name.endsWith(".SF")) {
                    // manifest and signature files are not checked
                } else {
                    unsignedEntries.add(name);
                }
            }
        }

        // After the two removals, unsignedEntries holds files that have no digest and
        // signedEntries holds digests that have no file; files {a, b} and digests {a, c} leave {b}
        // and {c}, so null is returned.
        Set<String> oldUnsignedEntries = new HashSet<String>(unsignedEntries);
        unsignedEntries.removeAll(signedEntries);

        signedEntries.removeAll(oldUnsignedEntries);

        if (unsignedEntries.isEmpty() && signedEntries.isEmpty()) {
            // Both sets being empty means the manifest covers exactly the archive's files.
            return certificateEntryName;
        } else {
            return null;
        }
        } finally {
            zipFile.close();
        }
    }

    public static boolean isZip(final File file) {
        //若文件为空，直接返回false
        if (null == file) {
            return false;
        }
        //文件长度小于4，直接返回false
        if (file.length() < 4) {
            return false;
        }

        boolean flag = false;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            //读取一个文件前四个字节判断是否等于0x504b0304
            byte[] header = new byte[4];
            // A single read may return fewer than four bytes, and that case counts as not a ZIP.
            int readHeaderLength = inputStream.read(header, 0, header.length);
            if (readHeaderLength == header.length && //读的长度是否相应
                    header[0] == 0x50 && header[1] == 0x4b && header[2] == 0x03 && header[3] == 0x04) {
                // The four bytes match the local file header signature that ZIP archives start
                // with.
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;


    }
}

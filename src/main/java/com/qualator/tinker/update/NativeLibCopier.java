package com.qualator.tinker.update;

import android.os.Build;

import com.qualator.tinker.common.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies a merged APK's native libraries for this device into the patch's lib directory.
 */
public class NativeLibCopier {

    /**
     * Takes the first of the device's ABIs that the APK has and copies each lib/ABI/*.so into
     * libDir. Returns how many were copied (0 when the APK has none for this device), or -1 when
     * the APK can't be read or a library can't be written.
     */
    public static int copyNativeLibs(File apkFile, File libDir, List<String> supportAbis) {
        String abi = null;
        for (String deviceAbi : Build.SUPPORTED_ABIS) {
            if (supportAbis.contains(deviceAbi)) {
                abi = deviceAbi;
                break;
            }
        }
        if (abi == null) {
            return 0;
        }
        String prefix = "lib/" + abi + "/";
        int copied = 0;
        try (ZipFile zip = new ZipFile(apkFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".so")
                        || name.indexOf('/', prefix.length()) >= 0) {
                    continue;
                }
                File target = new File(libDir, name.substring(prefix.length()));
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    FileUtils2.copy(in, out);
                }
                copied++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return copied;
    }
}

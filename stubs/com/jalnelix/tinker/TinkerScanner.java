// Stand-in for the maker's modified Tinker (com.jalnelix.tinker), a fork of Tencent's Tinker that no registry serves: what a merged APK holds that a patch can load.
package com.jalnelix.tinker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class TinkerScanner {
    private TinkerScanner() {
    }

    public static final class APK {
        public boolean hasArsc;
        public boolean hasAssets;
        public boolean hasDex;
        public boolean hasManifest;
        public boolean hasResources;
        public boolean hasSo;
        /** The ABIs under lib/ that hold native libraries, in the APK's order. */
        public final List<String> supportAbis = new ArrayList<>();

        @Override
        public String toString() {
            return "APK{arsc=" + hasArsc + ", assets=" + hasAssets + ", dex=" + hasDex + ", manifest=" + hasManifest
                    + ", resources=" + hasResources + ", so=" + hasSo + ", abis=" + supportAbis + "}";
        }
    }

    /** null when the file is not a readable zip. */
    public static APK scan(File apkFile) {
        APK apk = new APK();
        try (ZipFile zip = new ZipFile(apkFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                if (name.equals("resources.arsc")) {
                    apk.hasArsc = true;
                } else if (name.equals("AndroidManifest.xml")) {
                    apk.hasManifest = true;
                } else if (name.startsWith("classes") && name.endsWith(".dex")) {
                    apk.hasDex = true;
                } else if (name.startsWith("assets/")) {
                    apk.hasAssets = true;
                } else if (name.startsWith("res/")) {
                    apk.hasResources = true;
                } else if (name.startsWith("lib/") && name.endsWith(".so")) {
                    String[] parts = name.split("/");
                    if (parts.length == 3) {
                        apk.hasSo = true;
                        if (!apk.supportAbis.contains(parts[1])) {
                            apk.supportAbis.add(parts[1]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return apk;
    }
}

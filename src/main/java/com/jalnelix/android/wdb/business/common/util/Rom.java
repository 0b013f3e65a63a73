package com.jalnelix.android.wdb.business.common.util;

import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Which vendor ROM the phone runs (MIUI, EMUI, vivo, OPPO), read from its system properties. */
public final class Rom {
    private Rom() {}

    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_OTHER = "OTHER";

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";

    /** Keys under which the ROM of the last start is saved. */
    private static final String KEY_SAVED_NAME = "rom_name";
    private static final String KEY_SAVED_VERSION = "rom_version";

    private static String sName;
    private static String sVersion;

    public static boolean isMiui() {
        return check(ROM_MIUI);
    }

    public static boolean isEmui() {
        return check(ROM_EMUI);
    }

    public static boolean isVivo() {
        return check(ROM_VIVO);
    }

    public static boolean isOppo() {
        return check(ROM_OPPO);
    }

    public static String getName() {
        if (sName == null) {
            check("");
        }
        return sName;
    }

    public static String getVersion() {
        if (sName == null) {
            check("");
        }
        return sVersion;
    }

    /** Saves this ROM's name and version for the next start. */
    public static void commitRomVersion() {
        FileUtil.saveString(AppUtil.getAppContext(), KEY_SAVED_NAME, getName());
        FileUtil.saveString(AppUtil.getAppContext(), KEY_SAVED_VERSION, getVersion());
    }

    private static synchronized boolean check(String rom) {
        if (sName != null) {
            return sName.equals(rom);
        }
        if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_MIUI))) {
            sName = ROM_MIUI;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_EMUI))) {
            sName = ROM_EMUI;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_VIVO))) {
            sName = ROM_VIVO;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_OPPO))) {
            sName = ROM_OPPO;
        } else {
            sVersion = Build.DISPLAY;
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
            if (manufacturer.contains("XIAOMI")) {
                sName = ROM_MIUI;
            } else if (manufacturer.contains("HUAWEI")) {
                sName = ROM_EMUI;
            } else if (manufacturer.contains(ROM_VIVO)) {
                sName = ROM_VIVO;
            } else if (manufacturer.contains(ROM_OPPO)) {
                sName = ROM_OPPO;
            } else {
                sName = ROM_OTHER;
            }
        }
        return sName.equals(rom);
    }

    private static String getProp(String name) {
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = input.readLine();
            return line == null ? null : line.trim();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }
}

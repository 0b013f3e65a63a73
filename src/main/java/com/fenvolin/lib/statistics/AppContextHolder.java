package com.fenvolin.lib.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * The analysis library's hold on the app: its context, the debug and test switches, and the
 * file and network helpers the library uses.
 */
public final class AppContextHolder {
    private static final String LOG_DIR = "analysis";

    public static volatile Context context;
    public static volatile Context appContext;
    /** Reports go to the debug channel (the debug suid). */
    public static volatile boolean isDebug;
    /** The library was switched to debug by the app. */
    public static volatile boolean debug;
    /** Extra consistency checks of the log store run and are logged. */
    public static volatile boolean debugEnabled;
    /** Reports go to the test server. */
    public static volatile boolean isTestEnv;
    /** Report results are shown as toasts (while testing). */
    public static volatile boolean showBroadcastToast;

    private AppContextHolder() {
    }

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppKey() {
        return CommonParams.getAppKey();
    }

    public static boolean isContextUsable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        return !(ctx instanceof Activity) || !((Activity) ctx).isFinishing();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The class name of the page the context belongs to; empty for a non-page context. */
    public static String getActivityName(Context ctx) {
        return ctx instanceof Activity ? ctx.getClass().getName() : "";
    }

    public static String getPageName(Context ctx) {
        return ctx instanceof Activity ? ctx.getClass().getSimpleName() : "";
    }

    public static String generateSessionId(Context ctx) {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.currentTimeMillis());
    }

    /** The folder the library keeps files in: external app storage when there is one. */
    public static String getStoragePath(Context ctx) {
        String external = getExternalDirPath(ctx);
        if (!TextUtils.isEmpty(external)) {
            return external;
        }
        return ctx == null ? null : ctx.getFilesDir().getAbsolutePath();
    }

    public static String getExternalDirPath(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File dir = ctx.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static String getLogDir(Context ctx) {
        String root = getStoragePath(ctx);
        if (root == null) {
            return null;
        }
        File dir = new File(root, LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Makes the file (and its folders) when missing; whether it exists now. */
    public static boolean ensureFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {
        if (!ensureFile(path)) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            writer.write(content == null ? "" : content);
            writer.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Adds the text as a line to the file in the log folder. */
    public static void appendToFile(String fileName, String message, boolean append) {
        String dir = getLogDir(context);
        if (dir == null) {
            return;
        }
        writeFile(new File(dir, fileName).getAbsolutePath(), message + "\n", append);
    }

    /** The whole text of the file; empty when it can't be read. */
    public static String readFileContent(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

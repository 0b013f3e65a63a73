package framework.hr;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads a native library the system loader failed to load: it is unpacked from the APK (the one
 * the resolver names, else the installed one) into the app's files and loaded from there.
 */
public final class NativeLibraryLoader {

    private NativeLibraryLoader() {
    }

    public static boolean loadLibrary(Context context, String name, int attempts) {
        return loadLibrary(context, name, attempts, null);
    }

    /**
     * Returns whether the library is loaded; tries the unpacking up to attempts times.
     */
    public static boolean loadLibrary(Context context, String name, int attempts, ApkPathResolver resolver) {
        String fileName = System.mapLibraryName(name);
        File dir = new File(context.getFilesDir(), "native_libs");
        File target = new File(dir, fileName);
        for (int i = 0; i < Math.max(1, attempts); i++) {
            try {
                target.delete();
                unpack(context, fileName, target, resolver);
                System.load(target.getAbsolutePath());
                return true;
            } catch (Throwable e) {
                target.delete();
            }
        }
        return false;
    }

    private static void unpack(Context context, String fileName, File target, ApkPathResolver resolver) throws Exception {
        String installed = context.getApplicationInfo().sourceDir;
        String apk = null;
        if (resolver != null) {
            apk = resolver.getApkPath(context, installed, fileName);
        }
        if (apk == null) {
            apk = installed;
        }
        ZipFile zip = new ZipFile(apk);
        try {
            ZipEntry entry = null;
            for (String abi : Build.SUPPORTED_ABIS) {
                entry = zip.getEntry("lib/" + abi + "/" + fileName);
                if (entry != null) {
                    break;
                }
            }
            if (entry == null) {
                throw new IllegalStateException(fileName + " not in " + apk);
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = zip.getInputStream(entry);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            zip.close();
        }
    }
}

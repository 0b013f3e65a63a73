/*
 * Builds paths under the app's external files directory, and deletes or copies files there. The
 * getters join strings with File.separator; all of them except getTemplateVideoDir end with a
 * separator, so a file name can be appended directly. The four per-material getters all return the
 * same material_files/<id>/ path. deleteRecursively removes a tree under a shared lock, and
 * copyAssets mirrors an asset folder or file to disk.
 */
package melrelor.util4;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MaterialFileUtils {
    public static final String EFFECT_DIR_NAME = "effect";
    public static final String MATERIAL_FILES_DIR_NAME = "material_files";
    public static final String DOWNLOAD_DIR_NAME = "download";
    private static final Object LOCK = new Object();

    public static String getDownloadDir(Context context) {
        return context.getExternalFilesDir(null) + File.separator + DOWNLOAD_DIR_NAME
                + File.separator;
    }

    public static String getMaterialFilesDir(Context context) {
        return context.getExternalFilesDir(null) + File.separator + MATERIAL_FILES_DIR_NAME
                + File.separator;
    }

    public static String getEffectDir(Context context, long materialId) {
        return getMaterialFilesDir(context) + materialId + File.separator;
    }

    public static String getMaterialDir(Context context, long materialId) {
        return getMaterialFilesDir(context) + materialId + File.separator;
    }

    public static String getDownloadSubDir(Context context, long materialId) {
        return getMaterialFilesDir(context) + materialId + File.separator;
    }

    public static String getResourceDir(Context context, long materialId) {
        return getMaterialFilesDir(context) + materialId + File.separator;
    }

    public static String getTemplateVideoDir(Context context) {
        return getMaterialFilesDir(context) + File.separator + "templateVideo";
    }

    public static boolean deleteRecursively(String path) {
        // All deletions serialise on LOCK. The recursive call re-enters the lock on the same
        // thread, which Java monitors allow.
        synchronized(LOCK) {
            if (TextUtils.isEmpty(path)) {
                return true;
            }
            final File base = new File(path);
            if (!base.exists()) {
                return true;
            }
            if (base.isFile()) {
                return base.delete();
            }
            if (!base.isDirectory()) {
                return false;
            }
            File[] files = base.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteRecursively(file.getAbsolutePath());
                    }
                }
            }
            // The result reflects only this final delete. Failures on children show up here,
            // because a directory that is not empty cannot be deleted.
            return base.delete();
        }
    }

    public static void copyAssets(Context context, String assetDir, String destDir) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(destDir);
            AssetManager assetManager = context.getAssets();
            // list returns the names inside an asset directory and an empty array for a plain
            // file, which is how the two branches are told apart. Paths are joined with "/", so
            // asset "fx" holding "a.png" copies to destDir/a.png.
            String[] files = assetManager.list(assetDir);

            if(files.length > 0) {
                // directory
                file.mkdirs();
                for(String fileName : files) {
                    copyAssets(context, assetDir + "/" + fileName, destDir + "/" + fileName);
                }
            } else {
                // file
                in = assetManager.open(assetDir);
                // Only directory levels call mkdirs, so when the top-level call copies a single
                // file, the parent of destDir must already exist.
                out = new FileOutputStream(new File(destDir));

                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
        } catch(Exception e) {
            // Each recursive call catches its own errors, so one failed file does not stop its
            // siblings from being copied.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

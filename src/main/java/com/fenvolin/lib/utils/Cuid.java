/*
 * Gives the app a stable random identifier kept in up to three stores: a hidden file in the app's
 * private files directory, a per-package key in system settings, and a file under external
 * storage. getOrCreate reads the stores in a fixed order and takes the first non-empty value. If
 * no store has one, it makes a random UUID and writes it to every store that accepts it. Each
 * store sits behind the Storage interface, and storageFor maps a source constant to a new store
 * object, so loading and saving go through one switch. A value found in one store is copied to the
 * others once per process, tracked by a static flag.
 */
package com.fenvolin.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedWriter;
import java.io.File;
import java.util.UUID;

public class Cuid {

    /**
     * Source tags record where a value came from. SOURCE_GENERATED has no store behind it, so
     * storageFor returns null for it and loads or saves under that tag do nothing.
     */
    public static final int SOURCE_GENERATED = 0;
    public static final int SOURCE_INTERNAL = 1;
    public static final int SOURCE_SETTINGS = 2;
    public static final int SOURCE_EXTERNAL = 3;

    private static final String CUID_KEY = "cuid";

    /**
     * Shared with FileStorage and SettingsStorage for their error logging.
     */
    static final Logger LOG = LoggerFactory.getLogger(CUID_KEY);

    private String value;
    private int source;

    private Cuid() {
    }

    public String getValue() {
        return value;
    }

    public int getSource() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the value, so the same identifier read from two different stores
        // compares equal. hashCode below matches this by hashing the value alone, giving 0 for a
        // null value.
        if (o instanceof Cuid) {
            Cuid other = (Cuid) o;
            return TextUtils.equals(other.value, value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (value != null) {
            hashCode = value.hashCode();
        }
        return hashCode;
    }

    @Override
    public String toString() {
        return "value:[" + value + "],source:[" + source + "]";
    }

    /**
     * Returns null for a null or empty value, which the stores use to mean nothing was found, so
     * callers must check for null.
     */
    static Cuid create(String cuidValue, int cuidSource) {
        if (TextUtils.isEmpty(cuidValue)) {
            return null;
        }
        Cuid cuid = new Cuid();
        cuid.value = cuidValue;
        cuid.source = cuidSource;
        return cuid;
    }

    static String valueOf(Cuid cuid) {
        return cuid.getValue();
    }

    /**
     * Writes this value to every store except the one it was read from; a freshly generated value
     * goes to all three.
     */
    public void save(Context context) {
        saveToAll(context, this);
    }

    /**
     * 获取cuid，如果本地有保存则取保存的值，没有的话会生成一个，并保存到本地。
     */
    public static Cuid getOrCreate(Context context) {
        // Lookup order is internal file, then system settings, then external file. The first store
        // that yields a non-empty value wins, and later stores are not read.
        Cuid cuid = loadFrom(context, SOURCE_INTERNAL);

        if (cuid == null) {
            cuid = loadFrom(context, SOURCE_SETTINGS);
        }

        if (cuid == null) {
            cuid = loadFrom(context, SOURCE_EXTERNAL);
        }

        // Nothing was found anywhere, so a new UUID is made and offered to all three stores. Any
        // of them may refuse, for example external storage without write permission.
        if (cuid == null) {
            cuid = generateRandom(context);
            saveToAll(context, cuid);
        } else {
            // On the first successful load in this process the value is copied to the other
            // stores, so a value left in only one of them is written back to the rest. Later calls
            // skip this write.
            if (!migrated) {
                saveToAll(context, cuid);
                migrated = true;
            }
        }
        return cuid;
    }

    /**
     * Static, so it lasts for the life of the process and starts false again on each launch.
     */
    private static boolean migrated = false;

    private static Cuid generateRandom(Context context) {
        UUID uuid = UUID.randomUUID();
        Cuid cuid = new Cuid();
        cuid.value = uuid.toString();
        cuid.source = SOURCE_GENERATED;
        return cuid;
    }

    /**
     * The source store is skipped because it already holds the value. Each save result is ignored,
     * so one store failing does not stop the others.
     */
    private static void saveToAll(Context context, Cuid cuid) {
        int source = cuid.source;
        if (source != SOURCE_SETTINGS) {
            saveTo(context, SOURCE_SETTINGS, cuid);
        }
        if (source != SOURCE_INTERNAL) {
            saveTo(context, SOURCE_INTERNAL, cuid);
        }
        if (source != SOURCE_EXTERNAL) {
            saveTo(context, SOURCE_EXTERNAL, cuid);
        }
    }

    /**
     * Returns null both when the store holds nothing and when the source has no store.
     */
    private static Cuid loadFrom(Context context, int source) {
        Storage storage = storageFor(source);
        Cuid cuid = null;
        if (storage != null) {
            cuid = storage.load(context);
        }
        return cuid;
    }

    /**
     * Creates a new store object on every call; the store classes hold no instance fields.
     */
    private static Storage storageFor(int source) {
        Storage storage;
        switch (source) {
            case SOURCE_SETTINGS:
                storage = new SettingsStorage();
                break;
            case SOURCE_EXTERNAL:
                storage = new ExternalStorage();
                break;
            case SOURCE_INTERNAL:
                storage = new InternalStorage();
                break;
            default:
                storage = null;
                break;
        }
        return storage;
    }

    private static void saveTo(Context context, int source, Cuid cuid) {
        Storage storage = storageFor(source);
        if (storage != null) {
            storage.save(context, cuid);
        }
    }


    /**
     * load returns null when nothing usable is stored; save reports whether the value was written.
     */
    interface Storage {
        Cuid load(Context context);

        boolean save(Context context, Cuid cuid);
    }

    /**
     * Reads and writes the whole value as UTF-8 text in one file. Subclasses choose the file and
     * the source tag that loaded values carry.
     */
    public static abstract class FileStorage implements Storage {
        private static final String ENCODING = "utf-8";
        private static final int BUFFER_SIZE = 1024;
        private static final Logger LOG = Cuid.LOG;

        @Override
        public Cuid load(Context context) {
            File file = getFile(context);
            Cuid cuid = null;
            // A missing file, a read error or empty content all give null, so getOrCreate moves on
            // to the next store.
            if (file != null && file.exists()) {
                String value = readFile(file);
                if (!TextUtils.isEmpty(value)) {
                    cuid = Cuid.create(value, getSource());
                }
            }
            return cuid;
        }

        protected abstract File getFile(Context context);

        protected abstract int getSource();

        @Override
        public boolean save(Context context, Cuid cuid) {
            File file = getFile(context);
            // getFile returns null when the location is unavailable, such as external storage
            // without write permission.
            if (file == null) {
                LOG.w("not found cuid file.");
                return false;
            }
            return writeFile(file, Cuid.valueOf(cuid));
        }

        private static boolean writeFile(File file, String content) {
            if (file == null) {
                return false;
            }

            // Creates missing parent directories first. If that fails, opening the writer throws
            // and the error is logged, giving false.
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            BufferedWriter writer = null;
            boolean saved = false;
            try {
                writer = FileUtils.getTextFileWriter(file, false, ENCODING);
                writer.write(content);
                saved = true;
            } catch (Exception e) {
                LOG.e("write cuid to file error.", e);
            } finally {
                // Closed in finally so the writer is released even when write throws.
                if (writer != null) {
                    IoUtils.closeQuietly(writer);
                }
            }
            return saved;
        }

        private static String readFile(File file) {
            String cuid = null;
            // Any read failure is logged and turned into null rather than passed to the caller.
            if (file != null && file.exists()) {
                try {
                    cuid = FileUtils.readTextFile(file.getPath(), ENCODING);
                } catch (Exception e) {
                    LOG.e("read cuid from file.", e);
                }
            }
            return cuid;
        }

    }

    /**
     * 内部存储中保存的cuid
     */
    static class InternalStorage extends FileStorage {
        @Override
        protected File getFile(Context context) {
            // Hidden file in the app's private files directory, which needs no storage permission.
            File internal = context.getFilesDir();
            return new File(internal, ".cuid");
        }

        @Override
        public int getSource() {
            return Cuid.SOURCE_INTERNAL;
        }
    }

    /**
     * sdcard目录下保存的cuid
     */
    static class ExternalStorage extends FileStorage {

        @Override
        protected File getFile(Context context) {
            File file = StorageUtils.getExternalStorageDir();
            // No external storage directory or no write permission gives null. load then finds
            // nothing, and save logs and returns false.
            if (file == null) {
                return file;
            }

            if (StorageUtils.hasWritePermission(context)) {
                // The path is the external directory, then the package name, then cuid, so each
                // app package keeps its own file.
                return new File(file, File.separator + context.getPackageName() + File.separator + "cuid");
            } else {
                return null;
            }
        }

        @Override
        public int getSource() {
            return Cuid.SOURCE_EXTERNAL;
        }

    }

    /**
     * 系统存储[Settings.System]中保存的cuid
     */
    static class SettingsStorage implements Storage {

        /**
         * The settings key is the package name plus this suffix, giving one key per app.
         */
        private static final String SUFFIX = ".cuid";

        @Override
        public Cuid load(Context context) {
            String cuidStr;
            try {
                // The read goes through the privacy proxy; any exception is logged and treated as
                // no value.
                cuidStr = PrivacyProxyCall.Proxy.getStringSystem(
                        context.getContentResolver(), settingsKey(context));
            } catch (Exception e) {
                LOG.e("get cuid from system property error.", e);
                cuidStr = null;
            }

            Cuid cuid = null;
            if (!TextUtils.isEmpty(cuidStr)) {
                cuid = Cuid.create(cuidStr, Cuid.SOURCE_SETTINGS);
            }
            return cuid;
        }

        @Override
        public boolean save(Context context, Cuid cuid) {
            boolean saved = false;

            // Without WRITE_SETTINGS granted, nothing is written and false is returned.
            if (context.checkCallingOrSelfPermission(
                            android.Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            String value = Cuid.valueOf(cuid);
            // Writes only below Android M. From M on, this store is never written and save returns
            // false, so there it can only be read.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    Settings.System.putString(context.getContentResolver(), settingsKey(context), value);
                    saved = true;
                } catch (Exception e) {
                    LOG.e("set cuid to system property error.", e);
                }
            }
            return saved;
        }

        private static String settingsKey(Context context) {
            return context.getPackageName() + SUFFIX;
        }
    }

}

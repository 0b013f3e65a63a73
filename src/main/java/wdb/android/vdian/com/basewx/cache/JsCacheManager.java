package wdb.android.vdian.com.basewx.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Keeps downloaded Weex scripts as files in a cache folder, one file per URL (named by the URL's
 * MD5).
 */
public class JsCacheManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static volatile JsCacheManager sInstance;
    private File mDir;

    private JsCacheManager(Context context) {
        mDir = new File(context.getCacheDir(), "weex_js");
    }

    public static JsCacheManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (JsCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new JsCacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the scripts under dir/weex_js from now on.
     */
    public JsCacheManager cacheDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            mDir = new File(dir, "weex_js");
        }
        return this;
    }

    private File fileOf(String key) {
        return new File(mDir, md5(key));
    }

    public synchronized boolean put(String key, String data) {
        if (TextUtils.isEmpty(key) || data == null) {
            return false;
        }
        if (!mDir.exists() && !mDir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(data.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The cached text, or null when nothing is kept for key; only String is supported.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key, Class<T> type) {
        if (TextUtils.isEmpty(key) || type != String.class) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return (T) new String(data, 0, read, UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        File file = fileOf(key);
        return !file.exists() || file.delete();
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}

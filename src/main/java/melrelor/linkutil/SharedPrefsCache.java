/*
 * Hands out one SharedPrefsHandle per preferences file name and caches it in a static map, so
 * repeated requests for a name reuse the first handle and the Context it was created with. A
 * handle stores only that Context and the name. Every get or put reopens the private-mode
 * SharedPreferences through Context.getSharedPreferences, and every write goes through commit,
 * which blocks until the change is written and reports whether it succeeded.
 */
package melrelor.linkutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPrefsCache {

    private final static String defaultPrefsName = ".fenvolin";
    /**
     * Entries are keyed by the name after the default is applied, so a null name and ".fenvolin"
     * share one handle; entries are never removed.
     */
    private static Map<String, SharedPrefsHandle> handles = new ConcurrentHashMap<String, SharedPrefsHandle>();

    /**
     * Synchronized so two first calls for one name cannot create two handles. A null or empty name
     * maps to the ".fenvolin" file.
     */
    public static synchronized SharedPrefsHandle getHandle(Context context, String prefsName) {
        if (TextUtils.isEmpty(prefsName)) {
            prefsName = defaultPrefsName;
        }
        SharedPrefsHandle handle = handles.get(prefsName);
        if (handle == null) {
            handle = new SharedPrefsHandle(context, prefsName);
            handles.put(prefsName, handle);
        }
        return handle;
    }

    public static class SharedPrefsHandle {

        /**
         * This is the Context from the first getHandle call for this name; later callers get it
         * back even when they pass a different Context.
         */
        private Context context;

        private String prefsName;

        public SharedPrefsHandle(Context context, String prefsName) {
            this.context = context;
            this.prefsName = prefsName;
        }

        public boolean putString(String keyName, String keyValue) {
            // MODE_PRIVATE keeps the file readable only by this app's user ID.
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE); //NOSONAR
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(keyName, keyValue);
            // commit runs on the calling thread and returns false when the write fails; every put
            // method below does the same.
            return editor.commit();
        }

        public String getString(String keyName) {
            // A missing key gives null.
            return getString(keyName, null);
        }

        public String getString(String keyName, String defValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getString(keyName, defValue);
        }

        public boolean putInt(String keyName, int keyValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(keyName, keyValue);
            return editor.commit();
        }

        public int getInt(String keyName) {
            // A missing key gives -1, so a stored -1 cannot be told apart from an absent key.
            return getInt(keyName, -1);
        }

        public int getInt(String keyName, int defValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // Reading a key stored under a different type throws ClassCastException, as the
            // SharedPreferences contract states; the other typed getters share this rule.
            return prefs.getInt(keyName, defValue);
        }

        public boolean putLong(String keyName, long keyValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(keyName, keyValue);
            return editor.commit();
        }

        public long getLong(String keyName) {
            // A missing key gives -1L.
            return getLong(keyName, -1L);
        }

        public long getLong(String keyName, long defValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getLong(keyName, defValue);
        }

        public boolean putFloat(String keyName, float keyValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(keyName, keyValue);
            return editor.commit();
        }

        public float getFloat(String keyName) {
            // A missing key gives -1.0f.
            return getFloat(keyName, -1.0f);
        }

        public float getFloat(String keyName, float defValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getFloat(keyName, defValue);
        }

        public boolean putBoolean(String keyName, boolean keyValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(keyName, keyValue);
            return editor.commit();
        }

        public boolean getBoolean(String keyName) {
            // A missing key gives false, the same as a stored false.
            return getBoolean(keyName, false);
        }

        public boolean getBoolean(String keyName, boolean defValue) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return prefs.getBoolean(keyName, defValue);
        }

        public void removeKey(String key) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The removal goes through commit and blocks until written, but its result is not
            // passed back to the caller.
            prefs.edit().remove(key).commit();
        }

    }

}

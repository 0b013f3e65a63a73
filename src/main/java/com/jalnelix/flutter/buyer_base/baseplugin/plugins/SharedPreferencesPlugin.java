/*
 * Stores Flutter key-value preferences in separate named Android SharedPreferences files, called
 * pages, which an init call registers. Writes are staged in one pending Editor per page. That
 * editor is committed on a background AsyncTask, either at once when commitImmediately is set or
 * later through the commit method. Types SharedPreferences cannot hold natively are stored as
 * strings behind a marker prefix: string lists as Base64 of Java serialization, BigIntegers in
 * base 36, and doubles as decimal text. getAll reverses those encodings and returns only keys
 * starting with "flutter."; clear removes those keys across several pages.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import com.jalnelix.android.lib.ut.WDUT;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

public class SharedPreferencesPlugin extends SafeFlutterPlugin {
    private static final String channelName = "wdb_shared_preferences";
    private static final String sharedPrefsName = "FlutterSharedPreferences";
    private static MethodChannel channel;
    /**
     * These marker prefixes are prepended to stored strings so getAllPrefs can tell which type to
     * decode back into. They are only compared and stripped, never parsed.
     */
    private static final String listPrefix = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";
    private static final String bigIntegerPrefix = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy";
    private static final String doublePrefix = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";
    /**
     * Page names from the most recent init call.
     */
    private List<String> pages;
    /**
     * Maps each page name to its SharedPreferences. For a page missing here, set and remove calls
     * answer false.
     */
    private Map<String, SharedPreferences> preferences = new HashMap<>();
    /**
     * Holds the uncommitted editor for each page. An entry lives from the first write after a
     * commit until commitPage removes it, so consecutive writes batch into one commit.
     */
    private Map<String, SharedPreferences.Editor> editors = new HashMap<>();

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName);
        channel.setMethodCallHandler(new SharedPreferencesPlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        // key, page and commitImmediately are read once for every method; a method that doesn't
        // need one simply ignores it.
        String key = call.argument("key");
        // For clear, "page" is a list of page names, so it is taken as a page name only when it
        // is a string.
        Object pageArgument = call.argument("page");
        String pageName = pageArgument instanceof String ? (String) pageArgument : null;
        Boolean commitImmediately = call.argument("commitImmediately");
        try {
            switch (call.method) {
                case "init": {
                    // Each name opens a private SharedPreferences file of that name. A later init
                    // adds or replaces entries without dropping pages registered earlier.
                    Context context = WDUT.getApplication();
                    pages = (List<String>) call.argument("pages");
                    if (pages != null) {
                        for (String page : pages) {
                            SharedPreferences preferences = context.getSharedPreferences(page, Context.MODE_PRIVATE);
                            this.preferences.put(page, preferences);
                        }
                    }
                    result.success(true);
                    break;
                }
                case "setBool":
                    if (preferences.containsKey(pageName)) {
                        // The write is only staged in the page's pending editor. Unless committed
                        // here, it waits for a commit call on this page.
                        getEditor(pageName).putBoolean(key, (Boolean) call.argument("value"));
                        // When commitImmediately is true, commitPage replies after the background
                        // commit finishes. The break therefore skips the immediate success reply
                        // below; every setter and remove follows the same pattern.
                        if (commitImmediately) {
                            commitPage(pageName, result);
                            break;
                        }
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                    break;
                case "setDouble":
                    // Any number is widened to double. For example, 2.5 is stored as the double
                    // prefix followed by "2.5".
                    double doubleValue = ((Number) call.argument("value")).doubleValue();
                    String doubleStr = Double.toString(doubleValue);
                    if (preferences.containsKey(pageName)) {
                        getEditor(pageName).putString(key, doublePrefix + doubleStr);
                        if (commitImmediately) {
                            commitPage(pageName, result);
                            break;
                        }
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                    break;
                case "setInt":
                    Number intValue = (Number) call.argument("value");
                    // An integer that arrives as a BigInteger is stored in base 36 after its
                    // prefix. For example, 1295 would be written as "zz", since 35 × 36 + 35 =
                    // 1295.
                    if (intValue instanceof BigInteger) {
                        BigInteger bigIntegerValue = (BigInteger) intValue;
                        if (preferences.containsKey(pageName)) {
                            getEditor(pageName).putString(key, bigIntegerPrefix + bigIntegerValue.toString(36));
                            if (commitImmediately) {
                                commitPage(pageName, result);
                                break;
                            }
                            result.success(true);
                        } else {
                            result.success(false);
                        }
                    } else if (preferences.containsKey(pageName)) {
                        // Every other integer is stored as a long.
                        getEditor(pageName).putLong(key, intValue.longValue());
                        if (commitImmediately) {
                            commitPage(pageName, result);
                            break;
                        }
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                    break;
                case "setString":
                    String stringValue = (String) call.argument("value");
                    // A string starting with the list, BigInteger or double prefix would be decoded
                    // as that type on read, so it is refused.
                    if (stringValue.startsWith(listPrefix) || stringValue.startsWith(bigIntegerPrefix)
                            || stringValue.startsWith(doublePrefix)) {
                        // Answers with an error and returns without staging anything.
                        result.error("StorageError", "This string cannot be stored as it clashes with special identifier prefixes.", null);
                        return;
                    } else if (preferences.containsKey(pageName)) {
                        getEditor(pageName).putString(key, stringValue);
                        if (commitImmediately) {
                            commitPage(pageName, result);
                            break;
                        }
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                    break;
                case "setStringList": {
                    List<String> value = (List<String>) call.argument("value");
                    if (preferences.containsKey(pageName)) {
                        // The list is serialized and Base64-encoded behind the list prefix;
                        // getAllPrefs turns it back into a List.
                        getEditor(pageName).putString(key, listPrefix + encodeList(value));
                        if (commitImmediately) {
                            commitPage(pageName, result);
                            break;
                        }
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                    break;
                }
                case "commit": {
                    // Commits the page's pending editor. If nothing was written since the last
                    // commit, the reply is false.
                    commitPage(pageName, result);
                    break;
                }
                case "getAll":
                    // The page must be one registered by init, because getAllPrefs reads it from
                    // preferences directly.
                    String page = call.argument("page");
                    result.success(getAllPrefs(page));
                    return;
                case "remove":
                    if (preferences.containsKey(pageName)) {
                        getEditor(pageName).remove(key);
                        if (commitImmediately) {
                            commitPage(pageName, result);
                            break;
                        }
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                    break;
                case "clear":
                    // Here "page" is a list of page names. Each registered page gets a fresh
                    // editor, separate from its pending one, which removes every "flutter." key
                    // that getAllPrefs reports.
                    List<String> pages = (List<String>) call.argument("page");
                    SharedPreferences.Editor lastEditor = null;
                    for (String p : pages) {
                        if (preferences.containsKey(p)) {
                            Set<String> prefs = getAllPrefs(p).keySet();
                            SharedPreferences.Editor editor = preferences.get(p).edit();
                            for (String k : prefs) {
                                editor.remove(k);
                            }
                            // Every editor except the last is committed without a reply. Only the
                            // last page's commit answers the call, so with pages [a, b] the reply
                            // reflects b's commit alone.
                            if (lastEditor != null) {
                                commitEditorQuietly(lastEditor);
                            }
                            lastEditor = editor;
                        }
                    }
                    if (lastEditor != null) {
                        commitEditor(lastEditor, result);
                    } else {
                        // No registered page in the list means there is nothing to clear, which is
                        // reported as success.
                        result.success(true);
                    }
                    break;

                default:
                    result.notImplemented();
            }
        } catch (IOException e) {
            // An IOException from list encoding, decoding or set migration is reported with the
            // method name as the message and the exception text as details.
            result.error("IOException encountered", call.method, e.toString());
        }
    }

    /**
     * The editor is removed right after its commit starts, so the next write on this page opens a
     * new editor.
     */
    private void commitPage(String pageName, SafeResult result) {
        if (editors.containsKey(pageName)) {
            commitEditor(editors.get(pageName), result);
            editors.remove(pageName);
        } else {
            result.success(false);
        }
    }

    /**
     * Returns the pending editor, creating one from the page's preferences on first use. For a
     * page init never registered, nothing is created and null comes back; the callers check
     * preferences first.
     */
    private SharedPreferences.Editor getEditor(String page) {
        if (editors.containsKey(page)) {
            return editors.get(page);
        }
        SharedPreferences preferences = this.preferences.get(page);
        if (preferences != null) {
            editors.put(page, preferences.edit());
        }
        return editors.get(page);
    }


    private void commitEditor(final SharedPreferences.Editor editor, final MethodChannel.Result result) {
        // commit() writes to disk synchronously, so it runs in doInBackground. The boolean outcome
        // reaches the result in onPostExecute, on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return commitInBackground(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                deliverResult(aBoolean);
            }

            protected Boolean commitInBackground(Void... voids) {
                return editor.commit();
            }

            protected void deliverResult(Boolean success) {
                result.success(success);
            }
        }.execute();
    }

    /**
     * Same background commit as commitEditor, but the outcome is discarded; clear uses it for
     * every page except the last.
     */
    private void commitEditorQuietly(final SharedPreferences.Editor editor) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return commitInBackground(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                deliverResult(aBoolean);
            }

            protected Boolean commitInBackground(Void... voids) {
                return editor.commit();
            }

            protected void deliverResult(Boolean success) {
            }
        }.execute();
    }

    /**
     * Reverses encodeList: Base64 decode, then Java deserialization. A missing class is rethrown
     * as IOException, so callers handle a single exception type.
     */
    private List<String> decodeList(String encodedList) throws IOException {
        ObjectInputStream stream = null;
        try {
            stream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encodedList, 0)));
            return (List<String>) stream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    private String encodeList(List<String> list) throws IOException {
        ObjectOutputStream stream = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            stream = new ObjectOutputStream(byteStream);
            stream.writeObject(list);
            stream.flush();
            // Flag 0 is Base64.DEFAULT, the same flag decodeList uses to decode.
            return Base64.encodeToString(byteStream.toByteArray(), 0);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Builds the Flutter-visible view of a page. Only keys starting with "flutter." are kept, and
     * prefixed strings are decoded back to List, BigInteger or Double. Any other value passes
     * through as stored.
     */
    private Map<String, Object> getAllPrefs(String page) throws IOException {
        Map<String, ?> raw = preferences.get(page).getAll();
        Map<String, Object> allPrefs = new HashMap<String, Object>();
        Set<String> keys = raw.keySet();
        for (String key : keys) {
            if (key.startsWith("flutter.")) {
                Object value = raw.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (stringValue.startsWith(listPrefix)) {
                        String encodedList = stringValue.substring(listPrefix.length());
                        value = decodeList(encodedList);
                    } else if (stringValue.startsWith(bigIntegerPrefix)) {
                        String encoded = stringValue.substring(bigIntegerPrefix.length());
                        value = new BigInteger(encoded, 36);
                    } else if (stringValue.startsWith(doublePrefix)) {
                        String doubleStr = stringValue.substring(doublePrefix.length());
                        value = Double.valueOf(doubleStr);
                    }
                } else if (value instanceof Set) {
                    List<String> listValue = new ArrayList<String>((Set<String>) value);
                    SharedPreferences preferences = this.preferences.get(page);
                    if (!preferences.edit().remove(key).putString(key, listPrefix + encodeList(listValue)).commit()) {
                        throw new IOException("Could not migrate set to list");
                    }
                    value = listValue;
                }
                allPrefs.put(key, value);
            }
        }
        return allPrefs;
    }

}

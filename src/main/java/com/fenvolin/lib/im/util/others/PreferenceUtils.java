/*
 * Wraps SharedPreferences files by name, caching one store object per name and mapping an empty
 * name to a default file. String values are encrypted through PreferenceCipher on write and
 * decrypted on read; ints, longs, floats and booleans are stored as they are. encryptExistingData
 * checks an "is_crypto" flag in the same file. If the flag is unset, it re-writes every String
 * entry encrypted and then sets the flag, so later calls leave the values alone. The commit
 * methods write synchronously and return the outcome; the put methods write asynchronously through
 * apply.
 */
package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.im.util.ImLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferenceUtils {

	private static final String DEFAULT_PREFS_NAME = ".fenvolin";

	/**
	 * Keyed by the resolved file name. Entries are never removed, so a store lives for the rest of
	 * the process once it has been requested.
	 */
	private static Map<String, PreferenceStore> storeCache = new ConcurrentHashMap<String, PreferenceStore>();

	/**
	 * Synchronized so that two callers asking for a new name at the same moment get the same
	 * store. The context from the first call is the one that is kept.
	 */
	public static synchronized PreferenceStore getStore(Context context, String prefsName) {
		if (TextUtils.isEmpty(prefsName)) {
			prefsName = DEFAULT_PREFS_NAME;
		}
		PreferenceStore result = storeCache.get(prefsName);
		if (result == null) {
			result = new PreferenceStore(context, prefsName);
			storeCache.put(prefsName, result);
		}
		return result;
	}

	public static synchronized void encryptExistingData(Context context, String prefsName) {

		ImLog.debug("imdev：开始检查是否对 SharedPreference 数据加密过");

		PreferenceStore sp = getStore(context, prefsName);
		// The flag is read once, before the loop, so within one run either every String entry is
		// encrypted or none is.
		boolean isCrypt = sp.getBoolean3("is_crypto", false);

		ImLog.debug("imdev：输出打印 SharedPreference 所有数据，如果未加密将进行加密");
		Map<String, ?> map = sp.getAll2();
		String key;
		String value;
		String s;
		// 遍历所有存储的 key value 值
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			key = entry.getKey();
			value = entry.getValue() + "";
			if(entry.getValue() instanceof String){
				s = "String";
				if(!isCrypt) {
					ImLog.debug("imdev：此条数据还未进行过加密，下边将对这条数据进行加密");
					// Each commit writes synchronously on the calling thread, and the ciphertext
					// replaces the plain value under the same key.
					sp.commitEncryptedString(key, entry.getValue() + "");
				} else {
					ImLog.debug("imdev：此条数据已经进行过加密");
				}
			}else if(entry.getValue() instanceof Integer){
				s="Integer";
			}else if(entry.getValue() instanceof Boolean){
				s="Boolean";
			}else if(entry.getValue() instanceof Long){
				s="Long";
			}else{
				s="unknow";
			}
			ImLog.debug("imdev：Key = " + key + ", Value = " + value + " type = " + s);
		}

		// Stored as a boolean, so the flag itself never goes through the cipher; its true value is
		// what makes later calls skip encryption.
		sp.commitBoolean("is_crypto", true);

	}

	// 封装 SharedPreference 使用
	public static class PreferenceStore {

		private Context appContext;
		private String prefsName;

		public PreferenceStore(Context context, String prefsName) {
			// Keeps the application context when one exists, so a cached store does not hold on to
			// an Activity. The passed context is kept only if getApplicationContext returns null.
			Context appContext = context.getApplicationContext();
			this.appContext = appContext != null ? appContext : context;
			this.prefsName = prefsName;
		}

		public boolean commitEncryptedString(String key, String value) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putString(key, PreferenceCipher.encrypt(value));
			return editor.commit();
		}

		public void putEncryptedString(String key, String value) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putString(key, PreferenceCipher.encrypt(value));
			editor.apply();
		}

		public String getString2(String key) {
			return getDecryptedString(key, null);
		}

		public String getDecryptedString(String key, String defValue) {
			SharedPreferences preferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			String result = preferences.getString(key, defValue);
			// An empty stored value, or one equal to defValue, is returned without being
			// decrypted. For example, getString2 on a missing key gets null, which isEmpty treats
			// as empty, so null is returned.
			if (TextUtils.isEmpty(result) || result.equals(defValue)) {
				return result;
			}
			return PreferenceCipher.decrypt(result);
		}

		public boolean commitInt(String key, int value) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putInt(key, value);
			return editor.commit();
		}

		public int getInt3(String key) {
			// A missing key reads as -1, so a stored -1 cannot be told apart from an absent key.
			return getInt2(key, -1);
		}

		public int getInt2(String key, int defValue) {
			SharedPreferences preferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			return preferences.getInt(key, defValue);
		}

		public boolean commitLong(String key, long value) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putLong(key, value);
			return editor.commit();
		}

		public void putLong(String key, long value) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putLong(key, value);
			editor.apply();
		}

		public long getLong3(String key) {
			return getLong2(key, -1l);
		}

		public long getLong2(String key, long defValue) {
			SharedPreferences preferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			return preferences.getLong(key, defValue);
		}

		public boolean commitFloat(String key, float value) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putFloat(key, value);
			return editor.commit();
		}

		public float getFloat2(String key) {
			return getFloat3(key, -1f);
		}

		public float getFloat3(String key, float defValue) {
			SharedPreferences preferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			return preferences.getFloat(key, defValue);
		}

		public boolean commitBoolean(String key, boolean value) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putBoolean(key, value);
			return editor.commit();
		}

		public boolean getBoolean2(String key) {
			return getBoolean3(key, false);
		}

		public boolean getBoolean3(String key, boolean defValue) {
			SharedPreferences preferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			return preferences.getBoolean(key, defValue);
		}

		public Map<String, ?> getAll2() {
			SharedPreferences preferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			return preferences.getAll();
		}

		public void remove2(String key) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			// Removal is committed synchronously, unlike putEncryptedString, which uses apply.
			editor.remove(key).commit();
		}
			// The forms the chat module's callers use, on the methods above.
		public String getString(String key) { return getString2(key); }
		/**
		 * Delegates to the decrypting read, so values written with putString come back as plain
		 * text.
		 */
		public String getString(String key, String defValue) { return getDecryptedString(key, defValue); }
		public void putString(String key, String value) { putEncryptedString(key, value); }
		public int getInt(String key) { return getInt3(key); }
		public int getInt(String key, int defValue) { return getInt2(key, defValue); }
		/**
		 * Unlike commitInt, this writes asynchronously through apply and reports no result.
		 */
		public void putInt(String key, int value) { appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply(); }
		public long getLong(String key) { return getLong3(key); }
		public long getLong(String key, long defValue) { return getLong2(key, defValue); }
		public boolean getBoolean(String key, boolean defValue) { return getBoolean3(key, defValue); }
		public void putBoolean(String key, boolean value) { appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply(); }
		public void remove(String key) { remove2(key); }
	}

}

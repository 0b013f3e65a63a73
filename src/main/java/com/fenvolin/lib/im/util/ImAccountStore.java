/*
 * Keeps the IM token, user name and uid in the preference entry returned by
 * IMUtils.getPreferenceEntry(), each under its own fixed key. A save followed by the matching get
 * reads back the same value through that entry.
 */
package com.fenvolin.lib.im.util;

import android.content.Context;

/**
 * im 账号存储管理
 */
public class ImAccountStore {

    /**
     * Renaming any of these key strings leaves values saved under the old name unreachable.
     */
    private static final String TOKEN_KEY = "im_token";
	private static final String USER_NAME_KEY = "im_userName";
	private static final String UID_KEY = "im_uid";

	private ImAccountStore() {
	}

	public static void saveToken(Context context, String token) {
		IMUtils.getPreferenceEntry().putString(TOKEN_KEY, token);
	}

    public static String getToken(Context context) {
		return IMUtils.getPreferenceEntry().getString(TOKEN_KEY);
    }

	public static void saveUserName(Context context, String userName) {
		IMUtils.getPreferenceEntry().putString(USER_NAME_KEY, userName);
	}

	public static String getUserName(Context context) {
		return IMUtils.getPreferenceEntry().getString(USER_NAME_KEY);
	}

	public static void saveUid(Context context, long uid) {
		IMUtils.getPreferenceEntry().putLong(UID_KEY, uid);
	}

	public static long getUid(Context context) {
		return IMUtils.getPreferenceEntry().getLong(UID_KEY);
	}
}

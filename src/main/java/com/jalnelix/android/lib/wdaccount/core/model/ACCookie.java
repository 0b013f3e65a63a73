package com.jalnelix.android.lib.wdaccount.core.model;

import com.jalnelix.android.lib.wdaccount.core.storage.adapter.model.HZLoginResponse;

/**
 * One login cookie as the gateway returns it; same fields and cookie string as the stored login's cookies.
 */
public class ACCookie extends HZLoginResponse.UserCookies {
}

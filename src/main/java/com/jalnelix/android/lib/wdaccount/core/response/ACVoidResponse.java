package com.jalnelix.android.lib.wdaccount.core.response;

/**
 * The reply of a request whose result the caller reads as raw JSON, or not at all.
 */
public class ACVoidResponse extends ACAbsResponse {
}

package com.jalnelix.android.lib.wdaccount.export.callback;

public interface ACH5LogoutCallback {
}

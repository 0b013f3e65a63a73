package com.jalnelix.android.lib.wdaccount.core.utils;

public class LoginStateUtils {
}

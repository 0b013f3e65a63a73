package com.jalnelix.android.lib.wdaccount.qq;

public interface BindListener {
}

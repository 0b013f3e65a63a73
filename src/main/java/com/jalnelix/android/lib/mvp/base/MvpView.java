package com.jalnelix.android.lib.mvp.base;

/**
 * A screen that a presenter drives.
 */
public interface MvpView {
}

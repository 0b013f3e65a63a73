/*
 * Receives the trick view to hide; called by TrickImageView clicks and TrickWebView.hide.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import android.view.View;

public interface ViewHideListener<T extends View> {
    /**
     * 隐藏自身
     */
    void hide(T trickView);
}

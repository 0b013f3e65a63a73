/*
 * TrickImageView calls onOpen on picture clicks and onClose on close-button clicks.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

public interface WDTrickViewListener {
    void onOpen();

    void onClose();
}

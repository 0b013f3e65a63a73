package com.fenvolin.qualator.buyer.dialog;

/**
 * The kinds of ConfirmDialog: NEW tells a message that the buyer only acknowledges.
 */
public enum DialogType {
    NEW
}

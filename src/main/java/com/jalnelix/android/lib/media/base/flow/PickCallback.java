package com.jalnelix.android.lib.media.base.flow;

/**
 * Handed to an AssetPicker with the assets to preview; the pickers here report nothing back
 * through it.
 */
public interface PickCallback {
}

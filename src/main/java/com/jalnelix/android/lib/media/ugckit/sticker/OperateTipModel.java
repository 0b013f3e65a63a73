package com.jalnelix.android.lib.media.ugckit.sticker;

/**
 * A sticker that shows an operate tip (a hint such as "tap to edit") on its frame; a tap on the
 * tip reaches ElementContainerView.ElementClickListener#onOperateTipClicked with the sticker.
 */
public interface OperateTipModel {
}

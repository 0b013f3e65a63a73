/*
 * Enumerates media asset kinds, from DEFAULT to IMAGE_NO_GIF; the constructor ignores each
 * integer.
 */
package com.jalnelix.android.lib.media.base;

public enum WDMediaAssetType implements Cloneable {
    DEFAULT(-1), IMAGE(0), VIDEO(1), ALL(2), VIDEO_TEMPLATE(3), ALBUM(4), ONE_FILM(5), PIC_TEMPLATE(6), PIC_SEGMENT(7),
    IMAGE_NO_GIF(8);

    WDMediaAssetType(int index) {
    }


}

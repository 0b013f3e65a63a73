package com.jalnelix.imagechooser.imageChooser.util;

/**
 * The side of one cell of the image chooser's grid, in pixels, as the opening screen sets it; 0
 * until set, and the grid then divides its own width.
 */
public class ImageSizeConfig {

    private static int itemSize;

    public static void setItemSize(int size) {
        itemSize = Math.max(0, size);
    }

    public static int getItemSize() {
        return itemSize;
    }
}

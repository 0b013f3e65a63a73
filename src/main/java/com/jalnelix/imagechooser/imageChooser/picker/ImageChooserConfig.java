package com.jalnelix.imagechooser.imageChooser.picker;

import com.jalnelix.imagechooser.imageChooser.util.ImageSizeConfig;

/**
 * Screen facts the opening page hands the image chooser: the grid's cells are a third of the
 * screen width.
 */
public class ImageChooserConfig {

    public static final int COLUMNS = 3;

    private static int screenWidth;

    public static void setScreenWidth(int width) {
        screenWidth = width;
        ImageSizeConfig.setItemSize(width / COLUMNS);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}

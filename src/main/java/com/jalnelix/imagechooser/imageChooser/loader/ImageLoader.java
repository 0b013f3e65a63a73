package com.jalnelix.imagechooser.imageChooser.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * How the image chooser shows a picture from a path in an ImageView of the given size.
 */
public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}

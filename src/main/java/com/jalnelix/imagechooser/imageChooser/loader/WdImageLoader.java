/*
 * Shows a local image file in an ImageView through ImageHunter. Bare paths are first turned into
 * file URIs. The image is center-cropped, and the chooser's default image shows as a placeholder.
 * A size hint is added only when both dimensions are positive. A listener logs on success and
 * ignores failures. clearMemoryCache is a no-op.
 */
package com.jalnelix.imagechooser.imageChooser.loader;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.jalnelix.imagechooser.R;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.Origin;
import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IListener;

public class WdImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (!TextUtils.isEmpty(path) && !path.startsWith("file://")) {
            path = "file://" + path;
        }
        IHunter hunter = ImageHunter.with(activity);
        if (width > 0 && height > 0) {
            hunter.size(width, height);
        }
        // The placeholder drawable is read from this activity's resources on every call.
        // centerCrop fills the view and trims the overflow.
        hunter.load(path)
              .placeholder(activity.getResources().getDrawable(R.drawable.img_chooser_default_image))
              .centerCrop()
              .listener(new IListener() {
                  @Override
                  public void onLoadFailed(Object request, Exception e) {

                  }

                  @Override
                  public void onLoadSucceed(Object request, Object bb, Origin origin) {
                      Log.e("","");
                  }
              })
              .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}

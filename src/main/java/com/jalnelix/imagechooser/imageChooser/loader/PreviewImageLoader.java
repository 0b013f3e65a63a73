/*
 * Shows an image from a path in an ImageView through ImageHunter, with a size hint when one is
 * given. A listener is attached before loading. On success it logs and, if the result is a Fresco
 * animated image, reads its image result. Failures are ignored, and clearMemoryCache does nothing.
 */
package com.jalnelix.imagechooser.imageChooser.loader;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.Origin;
import com.qualator.lib.imagehunter.interfaces.IHunter;
import com.qualator.lib.imagehunter.interfaces.IListener;

public class PreviewImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        IHunter hunter = ImageHunter.with(activity);
        // A size is passed only when both dimensions are positive. A zero or negative value in
        // either one leaves ImageHunter's own sizing in place.
        if (width > 0 && height > 0) {
            hunter.size(width, height);
        }
        hunter.listener(new IListener() {
            @Override
            public void onLoadFailed(Object request, Exception e) {

            }

            @Override
            public void onLoadSucceed(Object request, Object bb, Origin origin) {
                Log.e("", "");
                if (bb instanceof CloseableAnimatedImage) {
                    ((CloseableAnimatedImage) bb).getImageResult();
                }
            }
        });
        // The request is issued last, so the size and listener already set on this same hunter
        // apply to it.
        hunter.load(path).into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }
}

/*
 * A sticker that loads an image from a URI and scales it to fit inside an image view. The view's
 * maximum size is capped at the sticker's current width and height.
 */
package framework.sticker;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ImageSticker extends StickerElement {

    private final Uri imageUri;

    private WdImageView imageView;

    public ImageSticker(float tx, float ty, Uri imageUri) {
        super(tx, ty);
        this.imageUri = imageUri;
    }

    @Override
    protected View createContentView() {
        imageView = new WdImageView(parentLayout.getContext());
        imageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.load(imageUri);
        imageView.setMaxWidth((int) width);
        imageView.setMaxHeight((int) height);
        return imageView;
    }

}

/*
 * Sticker that loads a single image from a URI into a WdImageView scaled with FIT_CENTER. Its size
 * is capped by the element's width and height as they stand when createContentView runs.
 */
package melrelor.overlay;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ImageStickerElement extends BaseStickerElement {
    private final Uri imageUri;
    private WdImageView imageView;

    public ImageStickerElement(float x, float y, Uri uri) {
        super(x, y);
        imageUri = uri;
    }

    @Override
    protected View createContentView() {
        imageView = new WdImageView(container.getContext());
        imageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.load(imageUri);
        imageView.setMaxWidth((int) width);
        imageView.setMaxHeight((int) height);
        return imageView;
    }
}

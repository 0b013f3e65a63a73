package melrelor.crop;

import android.net.Uri;

/**
 * The crop page's result of a crop: the saved file, the crop's offset in the source picture and
 * its size, or the failure.
 */
public interface CropResultCallback {
    void onCropSuccess(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}

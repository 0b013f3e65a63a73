package melrelor.crop;

import android.net.Uri;

/**
 * The end of a crop: the saved file, the crop's offset in the source picture and its size.
 */
public interface CropSaveCallback {
    void onCropSaved(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailed(Throwable t);
}

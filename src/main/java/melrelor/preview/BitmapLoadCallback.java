package melrelor.preview;

import android.graphics.Bitmap;

import melrelor.request.RequestParam;

/**
 * Result of a bitmap load; called on the loading thread.
 */
public interface BitmapLoadCallback {
    void onBitmapLoaded(Bitmap bitmap, RequestParam requestParam);

    void onLoadFailed(Exception e);
}

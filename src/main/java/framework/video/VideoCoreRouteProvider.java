package framework.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.video.base.VideoCoreBuilder;

/**
 * Opens the pages of the video SDK in use: recording and picking a video from the gallery.
 */
public interface VideoCoreRouteProvider {

    void startRecordVideo(Activity activity, int requestCode);

    void startRecordVideo(Activity activity, int requestCode, VideoCoreBuilder builder);

    void startGallerySelectVideo(Activity activity, int requestCode);

    void startGallerySelectVideo(Activity activity, int requestCode, VideoCoreBuilder builder);

    Intent buildGalleryIntent(Context context);
}

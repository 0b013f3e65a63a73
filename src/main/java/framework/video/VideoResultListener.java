package framework.video;

import android.content.Context;

/**
 * Told of the result code a video page finishes with, in the scope of the builder that holds it.
 */
public interface VideoResultListener {
    void onResult(Context context, int resultCode);
}

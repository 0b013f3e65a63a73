package framework.watermark;

import android.content.Context;

import com.tencent.ugc.TXVideoEditConstants;

/**
 * Where the water mark goes on a video: the top right corner, in fractions of the video, a little
 * wider on a portrait video.
 */
public final class PositionUtils {

    private PositionUtils() {
    }

    public static TXVideoEditConstants.TXRect calcWaterMarkRect(int videoWidth, int videoHeight, Context context) {
        TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
        rect.width = videoHeight > videoWidth ? 0.25f : 0.15f;
        rect.x = 1f - rect.width - 0.03f;
        rect.y = 0.03f;
        return rect;
    }
}

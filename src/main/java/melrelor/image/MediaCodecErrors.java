package melrelor.image;

import android.media.MediaCodec;
import android.os.Build;

public class MediaCodecErrors {

    /** A readable line for a codec failure: its message, diagnostic info and whether it can be retried. */
    public static String describeCodecException(MediaCodec.CodecException e) {
        StringBuilder builder = new StringBuilder("MediaCodec error: ").append(e.getMessage());
        builder.append(", diagnostic: ").append(e.getDiagnosticInfo());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.append(", code: ").append(e.getErrorCode());
        }
        builder.append(e.isRecoverable() ? ", recoverable" : e.isTransient() ? ", transient" : ", fatal");
        return builder.toString();
    }
}

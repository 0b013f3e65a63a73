package framework.util2;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

/**
 * Text of a codec failure for error reports.
 */
public final class CodecDiagnostics {

    private CodecDiagnostics() {
    }

    @TargetApi(21)
    public static String describe(MediaCodec.CodecException e) {
        StringBuilder sb = new StringBuilder("CodecException");
        sb.append(" diagnostic=").append(e.getDiagnosticInfo());
        sb.append(" transient=").append(e.isTransient());
        sb.append(" recoverable=").append(e.isRecoverable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sb.append(" code=").append(e.getErrorCode());
        }
        if (e.getMessage() != null) {
            sb.append(" message=").append(e.getMessage());
        }
        return sb.toString();
    }
}

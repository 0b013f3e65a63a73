package com.qualator.lib.face;

/**
 * A face SDK result as the wrapper reports it: the SDK's code and message mapped by
 * FaceErrorCode.wrapError.
 */
public class BezierPointEvaluator {
    public final int code;
    public final String message;

    private BezierPointEvaluator(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BezierPointEvaluator of(int errorCode, String errorMessage) {
        FaceErrorCode wrapped = FaceErrorCode.wrapError(errorCode, errorMessage);
        return new BezierPointEvaluator(wrapped.errorCode, wrapped.errorMessage);
    }
}

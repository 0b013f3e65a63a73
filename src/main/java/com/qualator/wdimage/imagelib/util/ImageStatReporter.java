package com.qualator.wdimage.imagelib.util;

/**
 * Reports the outcome of each network fetch of an image (success, failure, cancel, error type)
 * through ImageUtTracker. noStoreAvailable ("0" or "1") travels as the event's source.
 */
public class ImageStatReporter {

    private static final String ACTION_ERROR_TYPE = "imageErrorType";

    public static void reportErrorType(String type, String message) {
        ImageUtTracker.reportNetworkError(ACTION_ERROR_TYPE + type, message);
    }

    public static void reportCancel(String originalUrl, String url, String noStoreAvailable) {
        ImageUtTracker.commitOtherEvent(originalUrl, url, noStoreAvailable);
    }

    public static void reportFailure(String originalUrl, String url, String statusCode, String message,
                                     String noStoreAvailable) {
        ImageUtTracker.commitFailEventWithCode(originalUrl, url, statusCode, message, noStoreAvailable);
    }

    public static void reportSuccess(String size, String costMillis, String originalUrl, String url,
                                     String cacheType, String noStoreAvailable) {
        ImageUtTracker.commitSuccessEventWithSource(size, costMillis, originalUrl, url, cacheType,
                noStoreAvailable);
    }
}

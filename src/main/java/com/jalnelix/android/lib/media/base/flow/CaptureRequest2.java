package com.jalnelix.android.lib.media.base.flow;

/**
 * What a capture flow is created from; every CaptureConfig is one.
 */
public interface CaptureRequest2 {
}

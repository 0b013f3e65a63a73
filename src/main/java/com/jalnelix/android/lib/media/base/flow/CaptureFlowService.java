package com.jalnelix.android.lib.media.base.flow;

/**
 * What a CaptureFlow creates: one page of the capture container; every CaptureFragmentStep is one.
 */
public interface CaptureFlowService {
}

package com.jalnelix.android.lib.media.base.flow;

/**
 * What a capture tab (CaptureTab) reports to its container: the chosen assets, as any step does,
 * and onFinish when the tab's own page has ended.
 */
public interface CaptureCallback<T> extends AssetSelectCallback<T> {
}

/*
 * Reports an asset request's outcome: a list of assets, an error code with reason, or
 * cancellation.
 */
package com.jalnelix.android.lib.media.callback;

import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.List;

public interface AssetsCallback {

    void onResult(List<AssetInterface> list);

    void onFailed(int errorCode, String reason);

    void onCancel();
}

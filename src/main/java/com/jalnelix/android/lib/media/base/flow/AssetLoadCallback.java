/*
 * Callback for an asset load with start, success list and error; onFinish is optional.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.List;

public interface AssetLoadCallback<A extends AssetInterface>
{
    void onStart();
    void onSuccess(List<A> list);
    void onError(int errorCode, String errorMsg);
    default void onFinish() {}
}

/*
 * Callback for a list result: a start signal, then the loaded models.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.List;

public interface ListResultCallback<A extends AssetInterface>
{
    void onStart();
    void onSuccess(List<A> modelList);
}

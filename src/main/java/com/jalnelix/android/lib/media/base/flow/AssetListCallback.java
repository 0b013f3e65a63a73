/*
 * Callback for an asset list load: a start signal, then an error, a list, or a further list.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.AssetInterface;

import java.util.List;

public interface AssetListCallback<A extends AssetInterface>
{
    void onStart();
    void onError(int errorCode, String message);
    void onSuccess(List<A> assets);
    void onMore(List<A> assets);
}

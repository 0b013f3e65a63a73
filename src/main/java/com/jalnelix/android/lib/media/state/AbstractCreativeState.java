/*
 * Base for creative states. handle stores the given asset list and params, passes them to the
 * subclass's handleAssets, then logs the subclass's status name. The stored values are what
 * getAssetList and getParams return afterwards.
 */
package com.jalnelix.android.lib.media.state;

import android.util.Log;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.state.params.StateParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractCreativeState<P extends StateParams> implements CreativeState<P> {
    protected List<AssetInterface> mAssets;
    protected P mParams;

    @Override
    public List<AssetInterface> getAssetList() {
        // Lazily creates an empty list so callers get a list even before handle has run.
        if (null == mAssets) {
            mAssets = new ArrayList<>();
        }
        return mAssets;
    }

    @Override
    public P getParams() {
        return mParams;
    }

    @Override
    public void handle(List<AssetInterface> assets, P params, Map additionalParams) {
        mAssets = assets;
        mParams = params;
        handleAssets(assets, params, additionalParams);
        Log.i("AbsCreativeState", " current status: " + currentStatus());
    }

    @Override
    public void reset() {
        if (mParams != null) {
            mParams.reset();
        }
        // Clears in place; handle keeps the caller's own list, so the caller's list is emptied
        // too.
        if (mAssets != null) {
            mAssets.clear();
        }
    }

    public abstract void handleAssets(List<AssetInterface> assets, P params, Map additionalParams);


    abstract String currentStatus();
}

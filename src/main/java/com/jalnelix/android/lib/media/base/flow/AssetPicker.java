/*
 * Service2 contract that receives the chosen assets and the current index for its asset type and
 * answers through a PickCallback. Its shutdown defaults to doing nothing.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.content.Context;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;

import melrelor.service.Service2;

/**
 * 素材选择后的处理函数
 */
public interface AssetPicker<A extends AssetInterface> extends Service2 {
    WDMediaAssetType getAssetType();

    void pick(Context context, List<A> list, int index, PickCallback callback);

    @Override
    default void shutdown() {
    }
}

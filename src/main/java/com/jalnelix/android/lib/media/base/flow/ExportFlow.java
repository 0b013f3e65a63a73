/*
 * Contract for uploading assets of one media type. MediaFlowManager.findExportFlow picks an
 * implementation by matching getAssetType, and init is an optional no-op hook.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.content.Context;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.UploadCallback;

import framework.service.Service2;

import java.util.List;

public interface ExportFlow<A extends AssetInterface> extends Service2 {
    WDMediaAssetType getAssetType();

    void upload(Context context, List<A> assets, int position, UploadCallback callback);

    default void init() {}

}

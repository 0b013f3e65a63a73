/*
 * Handles the result step. When the params are enabled and a callback is set, the params' position
 * selects one AssetsCallback call made on the main thread. Position 0 delivers the assets and then
 * finishes the capture activity with the params' context. Position 1 reports a failure with the
 * total and label, 2 reports a cancel, and other values do nothing. The additional map is kept
 * even when disabled and is returned by getMap.
 */
package com.jalnelix.android.lib.media.state;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.create.ui.CaptureContainerActivity;
import com.jalnelix.android.lib.media.state.params.ResultStateParams;

import java.util.List;
import java.util.Map;

/**
 * 预览结果页状态处理
 */
public class ResultState extends AbstractCreativeState<ResultStateParams> {

    private AssetsCallback mCallback;
    private Map mAdditionalParams;

    @Override
    public void handleAssets(final List<AssetInterface> assets, ResultStateParams params, Map ap) {
        mAdditionalParams = ap;
        // Returning here still leaves the assets and params stored by the base class, and the map
        // stored above.
        if (!params.isEnabled()) {
            return;
        }
        if (null != mCallback) {
            switch (params.getPosition()) {
            case 0 :
                todoInMainThread(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onResult(assets);
                    }
                });
                // Runs directly on the current thread, not inside the listener that may have been
                // posted.
                finishCaptureActivity();
                break;
            case 1 :
                todoInMainThread(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onFailed(params.getTotal(), params.getLabel());
                    }
                });
                break;
            case 2:
                todoInMainThread(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallback.onCancel();
                    }
                });

            default: break;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Also drops the callback, so a new one must be set before a later result can be
        // delivered.
        mCallback = null;
    }

    @Override
    String currentStatus() {
        return "ResultState";
    }

    @Override
    public int stateInt() {
        return RESULT;
    }

    /**
     * 设置结果回调
     * @param callback callback
     */
    public void setAssetsCallback(AssetsCallback callback) {
        mCallback = callback;
    }

    private void finishCaptureActivity() {
        CaptureContainerActivity.finishSelf(getParams().getContext());
    }

    /**
     * 清除结果缓存
     */
    public void clearAssetCache() {
        List<AssetInterface> assets = getAssetList();
        if (null == assets || assets.size() == 0) {
            return;
        }
        // Iterates the list stored by the last handle call; an empty list is skipped.
        for (AssetInterface ai : assets) {
            ai.clearCache();
        }
    }

    public Map getMap() {
        return mAdditionalParams;
    }

    private void todoInMainThread(final View.OnClickListener listener) {
        // On the main thread the listener runs at once; on any other thread it is posted to the
        // main looper and runs later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            listener.onClick(null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onClick(null);
                }
            });
        }
    }

}

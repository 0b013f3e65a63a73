/*
 * Adapter base whose subclass supplies a DiffUtil callback through createDiffCallback, which is
 * called once from the constructor. Diff results dispatched to listUpdateCallback become notify
 * calls shifted by the header count. The constructor call runs before any subclass field
 * initializers, so an override should not rely on instance fields.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

public abstract class DiffAdapter<T, C extends DiffUtil.Callback> extends BaseQuickAdapter<T> {
    protected ListUpdateCallback listUpdateCallback = new ListUpdateCallback() {
        @Override
        public void onInserted(int position, int count) {
            logDebug("onInserted: position" + position);
            // DiffUtil positions count only data rows, so the header count is added to reach
            // adapter positions.
            notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
        }

        @Override
        public void onRemoved(int position, int count) {
            logDebug("onRemoved: position" + position);
            notifyItemRangeRemoved(position + getHeaderLayoutCount(), count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            logDebug("onMoved: fromPosition" + fromPosition + "__toPosition:" + toPosition);
            notifyItemMoved(fromPosition + getHeaderLayoutCount(), toPosition + getHeaderLayoutCount());
        }

        /**
         * be called on DiffUtil#dispatchUpdatesTo
         */
        @Override
        public void onChanged(int position, int count, Object payload) {
            logDebug("onChanged: position" + position);
            notifyItemRangeChanged(position + getHeaderLayoutCount(), count, payload);
        }
    };
    protected C diffCallback;

    public DiffAdapter() {

        diffCallback = createDiffCallback();
    }

    public void logDebug(String logMessage) {
        // Logs only when BPluginDebugUtil reports a debug build.
        if (!BPluginDebugUtil.isDebug()) {
            return;
        }
        Log.i(TAG, logMessage);
    }

    public abstract C createDiffCallback();
}

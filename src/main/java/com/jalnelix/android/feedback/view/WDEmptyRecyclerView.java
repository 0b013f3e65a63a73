/*
 * Swaps visibility between this list and a separate empty view, depending on whether the adapter
 * has items. setAdapter moves one data observer from the old adapter to the new one and runs it
 * once. The observer hides the list and shows the empty view when the item count is 0, and does
 * the reverse otherwise. It acts only when an adapter and an empty view are present and showEmpty
 * is true.
 */
package com.jalnelix.android.feedback.view;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WDEmptyRecyclerView extends RecyclerView{

    private boolean showEmpty = false;
    private boolean showError = false;

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    private View emptyView;

    /**
     * Adapter the observer is registered on, kept so setAdapter can unregister it before
     * switching; null when there is none.
     */
    private Adapter<?> observedAdapter;

    public WDEmptyRecyclerView(Context context) {
        super(context);
    }

    public WDEmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WDEmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops the old adapter's notifications from toggling this view after
        // it has been replaced.
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            observedAdapter = null;
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
            observedAdapter = adapter;
        }
        // Runs the check at once so visibility matches the new adapter; emptyView and showEmpty
        // must already be set, because their setters do not re-run it.
        adapterDataObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Only onChanged is overridden, so only full data-set change notifications toggle visibility;
     * ranged item notifications leave it as it was.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null && showEmpty) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }

    };

}

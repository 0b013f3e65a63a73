/*
 * Adapter for vlayout's DelegateAdapter that adds swipe-to-reveal rows. Each
 * SwipeItemMangerInterface method is forwarded unchanged to one SwipeItemRecyclerMangerImpl built
 * around this adapter. Subclasses supply view holder creation and binding. The manager tracks
 * which positions and SwipeLayouts are open and applies the chosen mode.
 */
package com.jalnelix.transaction.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * 支持Swipe功能的RecyclerView Adapter
 **/

public abstract class SwipeRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> implements SwipeAdapterInterface, SwipeItemMangerInterface {

    /**
     * Created during field initialisation with this adapter, so it exists before any subclass
     * constructor body runs. It is public, so bound rows can use it directly.
     */
    public SwipeItemRecyclerMangerImpl swipeManager = new SwipeItemRecyclerMangerImpl(this);
    @Override
    public void openItem(int position) {
        swipeManager.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        swipeManager.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        swipeManager.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        swipeManager.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return swipeManager.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return swipeManager.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        swipeManager.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return swipeManager.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return swipeManager.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        swipeManager.setMode(mode);
    }

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    /**
     * RecyclerView passes the view type in this int, even though it is named position.
     */
    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int position);

}

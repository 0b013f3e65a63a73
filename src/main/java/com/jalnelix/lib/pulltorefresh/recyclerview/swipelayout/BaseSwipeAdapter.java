package com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout;

import android.content.Context;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import java.util.List;

/**
 * A {@link BaseQuickAdapter} whose rows hold a {@link SwipeLayout} (swipe to reveal actions).
 * Subclasses return the row's SwipeLayout id from {@link #getSwipeLayoutResourceId(int)} and call
 * {@code mItemManger.bindView(itemView, position)} when binding, so open rows are tracked;
 * in the default single mode opening one row closes the others.
 */
public abstract class BaseSwipeAdapter<T> extends BaseQuickAdapter<T>
        implements SwipeItemMangerInterface, SwipeAdapterInterface {

    protected SwipeItemMangerImplHelper mItemManger = new SwipeItemMangerImplHelper(this);

    public BaseSwipeAdapter() {
        super();
    }

    public BaseSwipeAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseSwipeAdapter(List<T> data) {
        super(data);
    }

    public BaseSwipeAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseSwipeAdapter(Context context) {
        super(context);
    }

    public BaseSwipeAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}

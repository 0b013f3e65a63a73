/*
 * Backs a ViewPager with one view per data item. Each position's view is built once by the
 * subclass's createChildView, cached by position, and rebound through updateChildView every time
 * the pager shows that page. The page view itself is the pager's key object.
 */
package com.jalnelix.android.wdb.business.ui.adapter;

import android.support.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class InnerViewPagerAdapter<V extends View, T> extends PagerAdapter {
    private SparseArray<V> mViewList = new SparseArray<>();
    protected List<T> mDataList = new ArrayList<>();

    public boolean isEmpty() {
        return mDataList == null || mDataList.isEmpty();
    }

    /**
     * Data that CollectionUtil.isEmpty reports as empty is ignored, so the current pages stay.
     * Other data replaces the list by reference and is not copied.
     */
    public void setNewData(List<T> data) {
        if (!CollectionUtil.isEmpty(data)) {
            mDataList = data;
            notifyDataSetChanged();
        }
    }

    @Nullable
    public T getDataItem(int index) {
        return isEmpty() ? null : mDataList.get(index);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public V instantiateItem(ViewGroup container, int position) {
        V view = mViewList.get(position);

        // The cache is never cleared, even by setNewData, so a revisited position reattaches its
        // earlier view and updateChildView binds the current data to it.
        if (view == null) {
            view = createChildView(position);
            mViewList.put(position, view);
        }

        container.addView(view);
        updateChildView(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached here and stays cached for reuse.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    public abstract V createChildView(int index);

    public abstract void updateChildView(V view, int index);
}

/*
 * Shows CircleRes.Circle items in a RecyclerView, using each item's own viewType as its view type.
 * Every type is inflated from the same circle card layout into a CircleViewHolder that carries the
 * source page string, and convert casts each item and passes it to that holder's bindCircle.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.circle.CircleRes;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.circle.CircleViewHolder;

public class CircleAdapter extends BaseQuickAdapter {

    private String sourcePage;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindCircleHolder(helper, (CircleRes.Circle) item, position);
    }

    /**
     * Returns null rather than throwing for a position outside the list, because it goes through
     * getCircle's range check.
     */
    @Override
    public Object getItem(int position) {
        return getCircle(position);
    }

    public CircleAdapter(Context context, String sourcePage) {
        this.mContext = context;
        this.sourcePage = sourcePage;
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }


    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public CircleRes.Circle getCircle(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        } else {
            return (CircleRes.Circle) mData.get(position);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        return ((CircleRes.Circle) getData().get(position)).viewType;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new CircleViewHolder(getItemView(R.layout.wdb_search_circle_card, parent), sourcePage);
    }

    /**
     * Ids are plain positions, so an item's id changes whenever items are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holders of any other class are left unbound.
     */
    protected void bindCircleHolder(BaseViewHolder holder, CircleRes.Circle item, int position) {
        if (holder instanceof CircleViewHolder) {
            ((CircleViewHolder) holder).bindCircle(item);
        }
    }
}

/*
 * Shows users through a single holder type, each created with the page source and with the adapter
 * as its listener for collect changes. Lookups by index go through getUser, which returns null
 * instead of throwing when the list is missing or the index is outside it.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.user.UserRes;
import com.jalnelix.android.wdb.search.view.RecUserView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.circle.RecUserHolder;

public class UserAdapter extends BaseQuickAdapter<UserRes.User> implements RecUserView.SyveVanListener {
    private String pageSource;

    public UserAdapter(Context context, String pageSource) {
        mContext = context;
        this.pageSource = pageSource;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new RecUserHolder(getItemView(R.layout.wdb_search_user_card, parent), this, pageSource);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserRes.User bean, int position) {
        bindUser(baseViewHolder, bean, position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Every row reports type 1, so all rows share the one holder built in
        // onCreateDefViewHolder.
        return 1;
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }


    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public UserRes.User getUser(int mCurClickIdx) {
        if (mData != null && mCurClickIdx >= 0 && mCurClickIdx < mData.size()) {
            return mData.get(mCurClickIdx);

        }
        return null;
    }

    protected void bindUser(BaseViewHolder baseViewHolder, UserRes.User bean, int position) {
        // The instanceof check skips binding for any holder that is not a RecUserHolder instead of
        // throwing.
        if (baseViewHolder instanceof RecUserHolder) {
            RecUserHolder userHolder = ((RecUserHolder) baseViewHolder);
            userHolder.bindData(bean);
        }
    }

    @Override
    public UserRes.User getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot rather than the user when the list
        // changes.
        return position;
    }

    @Override
    public void onShopCollected(int position, boolean isCollected) {
        // -1 means no position; an out-of-range index or other exception is swallowed, and no
        // redraw is requested.
        if (position == -1) {
            return;
        }

        try {
            mData.get(position).isCollected = isCollected;
        } catch (Exception e) {

        }
    }
}

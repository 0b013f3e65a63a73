/*
 * Supplies the single empty-cart placeholder row as one section of a vlayout DelegateAdapter.
 * getItemViewType reports the viewType given to the constructor, onCreateViewHolder receives it,
 * and only 0 inflates the empty-cart layout. Binding finds the loading view in that layout and
 * shows a no-data state whose message depends on generalEmptyHint.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.adapter.cart.holder.CommonViewHolder;
import com.jalnelix.transaction.widget.TransactionLoadingView;

public class CartEmptyAdapter extends DelegateAdapter.Adapter<CommonViewHolder> {
    /**
     * Picks between the two placeholder messages at bind time. It should be set before the row is
     * bound, because the setter does not trigger a rebind.
     */
    public boolean generalEmptyHint;
    /**
     * Every position reports this value as its type, so it must be 0 for createEmptyHolder to
     * produce a row.
     */
    public int viewType;

    public CartEmptyAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindEmptyHolder(holder,position);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmptyHolder(parent,viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A single-item layout helper matches getItemCount, which is always 1.
        return new SingleLayoutHelper();
    }

    public CommonViewHolder createEmptyHolder(ViewGroup parent, int viewType) {
        LinearLayout rootView = null;
        switch (viewType) {
            case 0 :
                rootView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_empty_cart_view, parent, false);
                break;
            default:
                break;
        }
        // Any viewType other than 0 yields a null holder.
        if (rootView == null) return null;
        return new CommonViewHolder(rootView);
    }

    public void bindEmptyHolder(CommonViewHolder holder, int position) {
        // Assumes the inflated layout contains a view with id loadingView, and bindEmptyHolder
        // finds it again on each bind.
        TransactionLoadingView transactionLoadingView = holder.itemView.findViewById(R.id.loadingView);
        transactionLoadingView.showNoData(WDErrorIcon.emptyShopCart,
                generalEmptyHint ? "\u94b1\u5305\u548c\u8d2d\u7269\u8f66\uff0c\u4e00\u4e2a\u90fd\u4e0d\u80fd\u7a7a\uff5e" :
                        "\u6682\u65e0\u7b26\u5408\u6761\u4ef6\u7684\u5546\u54c1");
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Changes the hint for the next bind only. Nothing here notifies the adapter.
     */
    public void setGeneralEmptyHint(boolean generalEmptyHint) {
        this.generalEmptyHint = generalEmptyHint;
    }
}

/*
 * Renders one fixed row whose layout depends on the view type given to the constructor: 401, 204
 * or 408 each inflate their own layout into a CommonViewHolder. Only type 204 binds data, a title
 * that gets the count from setCount appended in parentheses when it is non-zero. Any other type
 * produces a null holder.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.adapter.cart.holder.CommonViewHolder;

public class OtherAdapter extends DelegateAdapter.Adapter {
    public int viewType;
    private DelegateAdapter delegate;
    /**
     * Zero leaves the title without a number; a value set by setCount shows up only on the next
     * bind.
     */
    private int count = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommonViewHolder commonHolder = (CommonViewHolder) holder;
        this.bindHolder(commonHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OtherAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {

        CommonViewHolder holder = null;
        // The parameter is matched here, while bindHolder and getItemViewType use the field set at
        // construction.
        switch (viewType) {
            case 401:
                View title = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_cart_recommend_header, parent, false);
                return new CommonViewHolder(title);
            case 204:
                View other = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_list_other_cart, parent, false);
                return new CommonViewHolder(other);
            case 408:
                View item = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lib_transaction_list_footer, parent, false);
                return new CommonViewHolder(item);
            default:
                break;

        }
        // Any type other than 401, 204 or 408 reaches this line with holder still null.
        return holder;

    }

    /**
     * For type 204 with count 5, the title becomes the base text followed by "(5)". The other
     * types bind nothing.
     */
    public void bindHolder(CommonViewHolder commonHolder, int position) {
        switch (viewType) {
            case 204:

                String title = "购物车其他商品";
                if (count != 0) {
                    title = title + "(" + count + ")";
                }

                TextView othersCart = commonHolder.itemView.findViewById(R.id.tv_others_cart);
                othersCart.setText(title);
                break;
        }


    }

    @Override
    public int getItemViewType(int i) {
        return this.viewType;
    }

    @Override
    public int getItemCount() {
        // The adapter always contributes exactly one row.
        return 1;
    }

    public void setDelegate(DelegateAdapter delegate) {
        this.delegate = delegate;
    }

    /**
     * Calls no notify method itself, so the caller must refresh the adapter for a new count to
     * appear.
     */
    public void setCount(int count) {
        this.count = count;
    }
}

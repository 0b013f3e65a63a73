/*
 * Supplies one footer row that shows a load-more indicator in its loading state, inside a vlayout
 * DelegateAdapter. The view is built in code, not inflated, and needs no binding.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.lib.pulltorefresh.base.loadview.BaseLoadMoreView;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadMoreFooterView;

import melrelor.holder.CartViewHolder;

import static com.jalnelix.transaction.cart.adapter.cart.ShoppingCartConstant.VIEW_TYPE_LOAD_MORE;

public class LoadMoreAdapter extends DelegateAdapter.Adapter {
    public int viewType;

    public LoadMoreAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView passes getItemViewType's result, which is the constructor's type, so only
        // VIEW_TYPE_LOAD_MORE produces a holder.
        return createLoadMoreViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLoadMoreViewHolder((CartViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }


    public CartViewHolder createLoadMoreViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_LOAD_MORE:
                BaseLoadMoreView fv = new DefaultLoadMoreFooterView(parent.getContext());
                // The footer is put into its loading state once, at creation, and binding leaves
                // it that way.
                fv.onLoading();
                return new CartViewHolder(fv);
            default:
                return null;
        }
    }


    /**
     * Nothing to bind; the row's content never changes after creation.
     */
    public void bindLoadMoreViewHolder(CartViewHolder holder, int position) {
    }

    /**
     * Builds a new vertical LinearLayout that is match-parent wide and wrap-content tall (-1, -2),
     * appends the given view (index -1 adds it at the end), and requests a full rebind.
     */
    public LinearLayout wrapInLayout(View noShopLayout, int viewType, LinearLayout linearLayout) {
        linearLayout = new LinearLayout(noShopLayout.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        linearLayout.addView(noShopLayout, -1);
        notifyDataSetChanged();

        return linearLayout;
    }

}

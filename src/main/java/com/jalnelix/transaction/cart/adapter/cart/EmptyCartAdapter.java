/*
 * Supplies a single full-width row for the cart's empty state inside a vlayout DelegateAdapter.
 * The row is inflated only for VIEW_TYPE_NONE, and on bind its loading view switches to the
 * no-data state with the empty-cart icon and one of two messages picked by walletCartMode.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.widget.TransactionLoadingView;

import melrelor.holder.CartViewHolder;

import static com.jalnelix.transaction.cart.adapter.cart.ShoppingCartConstant.VIEW_TYPE_NONE;

/**
 * 空购物车
 */
public class EmptyCartAdapter extends DelegateAdapter.Adapter {
    public int viewType;
    /**
     * Read only in bindEmptyViewHolder, so a new value shows up only once the row is bound again.
     */
    public boolean walletCartMode;

    public EmptyCartAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView passes the result of getItemViewType, which is the type given to the
        // constructor, so that is the value the switch in createEmptyViewHolder sees.
        return createEmptyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmptyViewHolder((CartViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public CartViewHolder createEmptyViewHolder(ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_NONE has a layout; any other type gets a null holder instead of a row.
        switch (viewType) {
            case VIEW_TYPE_NONE:
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_empty_cart_view, parent, false);
                return new CartViewHolder(itemView);
            default:
                return null;
        }
    }

    public void bindEmptyViewHolder(CartViewHolder holder, int position) {
        // The inflated layout must contain a TransactionLoadingView with id loadingView, since the
        // result is used without a null check.
        TransactionLoadingView loadingView = holder.itemView.findViewById(R.id.loadingView);
        loadingView.showNoData(WDErrorIcon.emptyShopCart, walletCartMode ? "钱包和购物车，一个都不能空～" : "暂无符合条件的商品");
    }

    public void setWalletCartMode(boolean walletCartMode) {
        this.walletCartMode = walletCartMode;
    }

}

/*
 * Supplies one single-row section whose layout depends on the type given to the constructor: the
 * other-cart-items title, the recommendation header, or the list footer. Only the other-cart title
 * is bound with data, and it shows otherCount when that count is non-zero.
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

import melrelor.holder.CartViewHolder;

import static com.jalnelix.transaction.cart.adapter.cart.ShoppingCartConstant.VIEW_TYPE_FOOTER;
import static com.jalnelix.transaction.cart.adapter.cart.ShoppingCartConstant.VIEW_TYPE_OTHER_CART;
import static com.jalnelix.transaction.cart.adapter.cart.ShoppingCartConstant.VIEW_TYPE_RECOMMEND_HEADER;

public class OtherCartAdapter extends DelegateAdapter.Adapter {
    public int viewType;
    private DelegateAdapter delegateAdapter;
    /**
     * The count shown after the title; 0 means no suffix. It is read at bind time, so a new value
     * shows only after the row is rebound.
     */
    private int otherCount = 0;


    public OtherCartAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is getItemViewType's result, which is the constructor's type.
        return createOtherViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CartViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public CartViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_OTHER_CART: //ShopCar其他商品
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_list_other_cart, parent, false);
                return new CartViewHolder(view);
            case VIEW_TYPE_RECOMMEND_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_cart_recommend_header, parent, false);
                return new CartViewHolder(view);
            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_list_footer, parent, false);
                return new CartViewHolder(view);
            // Any other type gets no layout and a null holder.
            default:
                return null;
        }
    }

    public void bindViewHolder(CartViewHolder holder, int position) {
        // Switches on the field rather than on the holder, which gives the same value because the
        // adapter has only one type.
        switch (viewType) {
            //其他商品布局
            case VIEW_TYPE_OTHER_CART:
                TextView textView = holder.itemView.findViewById(R.id.tv_others_cart);
                String others_cart = "购物车其他商品";
                // For example, otherCount 3 gives the title followed by (3), and 0 leaves the
                // plain title; any non-zero value, negative ones included, is appended.
                if (otherCount != 0) {
                    others_cart = others_cart + "(" + otherCount + ")";
                }
                textView.setText(others_cart);

                break;
            default:
                // The recommendation header and the footer are static layouts with nothing to
                // bind.
                break;
        }
    }

    public void setDelegateAdapter(DelegateAdapter delegateAdapter) {
        this.delegateAdapter = delegateAdapter;
    }


    public void setOtherCount(int otherCount) {
        this.otherCount = otherCount;
    }
}

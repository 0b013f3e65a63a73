package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.presenter.shop.CartPresenter;

import java.util.Collections;
import java.util.List;

/**
 * The cart list over a life-service shop: a line a commodity with its price and count, whose minus
 * and plus buttons change the count in the cart.
 */
public class CartListAdapter extends BaseAdapter {

    private final Context context;
    private CartPresenter cartPresenter;

    public CartListAdapter(Context context) {
        this.context = context;
    }

    public void setCartPresenter(CartPresenter cartPresenter) {
        this.cartPresenter = cartPresenter;
        notifyDataSetChanged();
    }

    /** Shows the cart as it is now. */
    public void refresh() {
        notifyDataSetChanged();
    }

    private List<CartPresenter.CartLine> lines() {
        return cartPresenter == null ? Collections.<CartPresenter.CartLine>emptyList() : cartPresenter.getLines();
    }

    @Override
    public int getCount() {
        return lines().size();
    }

    @Override
    public CartPresenter.CartLine getItem(int position) {
        return lines().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.cart_list_item, null);
        final CartPresenter.CartLine line = getItem(position);
        ((TextView) view.findViewById(R.id.shopping_cart_title_text_view)).setText(line.commodity.name);
        ((TextView) view.findViewById(R.id.shopping_cart_price_text_view)).setText(
                context.getString(R.string.ec_price, String.valueOf(line.commodity.price)));
        ((TextView) view.findViewById(R.id.shopping_cart_count)).setText(String.valueOf(line.count));
        view.findViewById(R.id.shopping_cart_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartPresenter.decrease(line);
            }
        });
        view.findViewById(R.id.shopping_cart_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartPresenter.increase(line);
            }
        });
        return view;
    }
}

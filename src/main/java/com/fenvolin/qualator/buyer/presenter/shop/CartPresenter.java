package com.fenvolin.qualator.buyer.presenter.shop;

import android.view.View;

import com.fenvolin.qualator.buyer.adapter.CartListAdapter;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.shop.lifeservice.CartCallback;
import com.fenvolin.qualator.buyer.view.lifeservice.LifeServiceCallback;
import com.fenvolin.qualator.buyer.view.lifeservice.LifeServiceEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A life-service shop's cart: the goods its rows add (through LifeServiceEventBus) with their
 * counts, shown in the cart list; each change tells the page the pieces and the total.
 */
public class CartPresenter extends BasePresenter<CartCallback> implements LifeServiceCallback {

    /** One commodity in the cart and how many of it. */
    public static class CartLine {
        public final ShopDetail.Commodity commodity;
        public int count;

        CartLine(ShopDetail.Commodity commodity) {
            this.commodity = commodity;
        }
    }

    private final List<CartLine> lines = new ArrayList<>();
    private CartListAdapter cartAdapter;

    @Override
    public void onCreate() {
        LifeServiceEventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        LifeServiceEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    public void setCartAdapter(CartListAdapter cartAdapter) {
        this.cartAdapter = cartAdapter;
        cartAdapter.setCartPresenter(this);
    }

    public List<CartLine> getLines() {
        return lines;
    }

    @Override
    public void onAddToCart(View animationTarget) {
        if (animationTarget.getTag() instanceof ShopDetail.Commodity) {
            add((ShopDetail.Commodity) animationTarget.getTag());
        }
    }

    public void add(ShopDetail.Commodity commodity) {
        for (CartLine line : lines) {
            if (line.commodity.id != null && line.commodity.id.equals(commodity.id)) {
                increase(line);
                return;
            }
        }
        CartLine line = new CartLine(commodity);
        lines.add(line);
        increase(line);
    }

    public void increase(CartLine line) {
        line.count++;
        changed();
    }

    /** The last piece of a commodity takes its line out of the cart. */
    public void decrease(CartLine line) {
        line.count--;
        if (line.count <= 0) {
            lines.remove(line);
        }
        changed();
    }

    public void clear() {
        lines.clear();
        if (cartAdapter != null) {
            cartAdapter.refresh();
        }
        if (getView() != null) {
            getView().onCartCleared();
            getView().showTotalPrice(0);
            getView().onDataChanged();
        }
    }

    private void changed() {
        int pieces = 0;
        float total = 0;
        for (CartLine line : lines) {
            pieces += line.count;
            total += line.count * line.commodity.price;
        }
        if (cartAdapter != null) {
            cartAdapter.refresh();
        }
        CartCallback view = getView();
        if (view != null) {
            view.onCartChanged(pieces, total);
            view.showTotalPrice(total);
            view.onDataChanged();
        }
    }
}

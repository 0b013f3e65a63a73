package com.fenvolin.qualator.buyer.presenter.lifeservice.coffee;

import android.content.Intent;

import com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeBrandAdapter;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;

import java.util.List;

/**
 * The coffee brands that the opening page hands over in the intent: the title under "title", the
 * brands (a list of CoffeeBrand) under "brands". No list is a failure, an empty one shows empty.
 */
public class CoffeeBrandPresenter extends BasePresenter<CoffeeBrandView> {

    private final CoffeeBrandAdapter adapter = new CoffeeBrandAdapter();

    public void loadBrands(Intent intent) {
        CoffeeBrandView view = getView();
        if (view == null) {
            return;
        }
        if (view.getListView().getAdapter() != adapter) {
            view.getListView().setAdapter(adapter);
        }
        String title = intent.getStringExtra("title");
        if (title != null) {
            view.showTitle(title);
        }
        List brands = (List) intent.getSerializableExtra("brands");
        if (brands == null) {
            adapter.clear();
            view.onLoadFailure();
        } else if (brands.isEmpty()) {
            adapter.clear();
            view.onLoadEmpty();
        } else {
            adapter.setData(brands);
            view.onLoadSuccess();
        }
    }
}

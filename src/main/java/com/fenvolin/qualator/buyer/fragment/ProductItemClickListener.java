package com.fenvolin.qualator.buyer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.qualator.buyer.activity.MassageProductActivity;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;

/**
 * A tapped massage product opens its detail page.
 */
final class ProductItemClickListener implements AdapterView.OnItemClickListener {
    private final ProductListFragment fragment;

    ProductItemClickListener(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MassageProduct && fragment.getActivity() != null) {
            MassageProductActivity.launch(fragment.getActivity(), (MassageProduct) item);
        }
    }
}

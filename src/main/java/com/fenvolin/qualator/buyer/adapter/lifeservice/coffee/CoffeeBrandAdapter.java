/*
 * Binds CoffeeBrand items to rows for the ListItemAdapter base. newView inflates coffee_brand_view
 * and stores an injected holder in the view's tag. bindView casts the item and hands off to
 * bindCoffeeBrand, which reads that tag, so each view it gets must have been made by newView.
 */
package com.fenvolin.qualator.buyer.adapter.lifeservice.coffee;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ListItemAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.coffee.CoffeeBrand;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class CoffeeBrandAdapter extends ListItemAdapter {

    @Override
    protected void bindView(int position, View view, Object object) {
        bindCoffeeBrand(position, view, (CoffeeBrand) object);
    }

    protected void bindCoffeeBrand(int position, View view, CoffeeBrand item) {
        CoffeeBrandAdapter$ViewHolder holder = (CoffeeBrandAdapter$ViewHolder) view.getTag();
        ImageFetcher.load(holder.coffeeLogo, item.logoUrl);
        holder.textCoffeeBrand.setText(item.name);
        // An unavailable brand hides the buy button and shows the hint and the mask. Visibility is
        // set in both branches, so nothing depends on the state left by an earlier bind.
        if(item.available){
            holder.btnBuy.setVisibility(View.VISIBLE);
            holder.textHint.setVisibility(View.INVISIBLE);
            holder.mask.setVisibility(View.INVISIBLE);
        }else{
            holder.btnBuy.setVisibility(View.INVISIBLE);
            holder.textHint.setVisibility(View.VISIBLE);
            holder.mask.setVisibility(View.VISIBLE);
        }
        // Only the last row hides its divider: with 3 items, positions 0 and 1 show it and
        // position 2 hides it.
        if(position == getCount() - 1 ){
            holder.line.setVisibility(View.INVISIBLE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View newView(int position, ViewGroup group){
        View view = AppUtil.getInflater().inflate(R.layout.coffee_brand_view, group, false);
        CoffeeBrandAdapter$ViewHolder holder = new CoffeeBrandAdapter$ViewHolder();
        ButterKnife.inject(holder, view);
        view.setTag(holder);
        return view;
    }
}

/*
 * Binds FastFoodShop items to rows for the ShopListAdapter base. newView inflates
 * fastfood_shop_view and tags it with an injected holder. bindView casts the item and calls
 * bindShop, which reads that tag. bindShop sets the name, the rating, a text built from
 * prepMinutes, a composed info line, the image loaded from openingHours and the divider.
 */
package com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShop;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;

public class FastFoodShopListAdapter extends ShopListAdapter {

    @Override
    protected void bindView(int position, View view, Object object) {
        bindShop(position, view, (FastFoodShop) object);
    }

    protected void bindShop(int position, View view, FastFoodShop item) {
        FastFoodShopListAdapter$ViewHolder holder = (FastFoodShopListAdapter$ViewHolder) view.getTag();
        holder.textShopName.setText(item.name);
        holder.ratingBar.setRating(item.rating);
        holder.textSoldCount.setText(AppUtil.getAppContext().getString(R.string.fastfood_business_hours_text, item.prepMinutes));

        // Builds the info line from up to three parts joined by " | ": the delivery fee or the
        // free text, then rating2 or the no-rating text, then the review count only when it is
        // above zero. For example, fee 0, rating2 0 and reviewCount 0 give the free text, " | ",
        // and then the no-rating text.
        StringBuilder textShopInfo = new StringBuilder();
        // A fee of zero or less counts as free delivery.
        if(item.deliveryFee > 0){
            textShopInfo.append(AppUtil.getAppContext().getString(R.string.fastfood_shop_detail_info_delivery_charges, PriceFormatter.format(item.deliveryFee)));
        }else{
            textShopInfo.append(AppUtil.getAppContext().getString(R.string.detail_info_delivery_charges_free));
        }
        textShopInfo.append(" | ");
        if(item.rating2 > 0){
            textShopInfo.append(AppUtil.getAppContext().getString(R.string.fastfood_shop_detail_info_rating, PriceFormatter.format(item.rating2)));
        }else{
            textShopInfo.append(AppUtil.getAppContext().getString(R.string.no_rateing));
        }
        // With no reviews the separator is left out as well, so the line never ends in " | ".
        if(item.reviewCount > 0){
            textShopInfo.append(" | ");
            textShopInfo.append(AppUtil.getAppContext().getString(R.string.fastfood_business_evaluation, item.reviewCount));
        }

        holder.textShopInfo.setText(textShopInfo.toString());
        ImageFetcher.load(holder.shopLogo, item.openingHours);

        // Hides the divider on the last row only. It is set in both branches, so nothing depends
        // on the state left by an earlier bind.
        if(position == getCount() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View newView(int position, ViewGroup group){
        View view = AppUtil.getInflater().inflate(R.layout.fastfood_shop_view, group, false);
        FastFoodShopListAdapter$ViewHolder holder = new FastFoodShopListAdapter$ViewHolder();
        ButterKnife.inject(holder, view);
        view.setTag(holder);
        return view;
    }
}

/*
 * Caches the logo, name, rating bar, two text fields and divider of one fast-food shop row.
 * ButterKnife fills them from the @InjectView ids, and FastFoodShopListAdapter reads the holder
 * from the row's tag.
 */
package com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;

class FastFoodShopListAdapter$ViewHolder
{

    @InjectView(R.id.badge_deliver_quickly)
    SimpleDraweeView shopLogo;
    @InjectView(R.id.text_shop_name)
    TextView textShopName;
    @InjectView(R.id.shop_score)
    RatingBar ratingBar;
    @InjectView(R.id.text_sold_count)
    TextView textSoldCount;
    @InjectView(R.id.text_shop_info)
    TextView textShopInfo;
    @InjectView(R.id.line)
    View line;

    FastFoodShopListAdapter$ViewHolder()
    {
    }
}

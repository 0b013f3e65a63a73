/*
 * Holds the views of one coffee brand row, which CoffeeBrandAdapter shows or hides for each item:
 * the logo, the name, btnBuy, the hint, the divider line and the mask. ButterKnife fills them from
 * the @InjectView ids.
 */
package com.fenvolin.qualator.buyer.adapter.lifeservice.coffee;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;

public class CoffeeBrandAdapter$ViewHolder
{

    @InjectView(R.id.coffee_brand_view)
    RelativeLayout coffeeBrandView;
    @InjectView(R.id.sdv_coffee_logo)
    SimpleDraweeView coffeeLogo;
    @InjectView(R.id.tv_coffee_brand)
    TextView textCoffeeBrand;
    @InjectView(R.id.btn_buy)
    TextView btnBuy;
    @InjectView(R.id.tv_hint)
    TextView textHint;
    @InjectView(R.id.line)
    View line;
    @InjectView(R.id.mask)
    View mask;

    public CoffeeBrandAdapter$ViewHolder()
    {
    }
}

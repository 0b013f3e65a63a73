package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A promoted goods card of a recommend list (viewType 4): picture (the ad's banner, else the
 * goods' picture), name, price and an "ad" mark; a tap opens the ad's link.
 */
public class RecommendADViewHolder extends BaseRecommendViewHolder {
    private final WdImageView adImg;
    private final TextView nameTv;
    private final TextView priceTv;

    public RecommendADViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_recommend_ad, parent, false));
        adImg = itemView.findViewById(R.id.recommend_ad_img);
        nameTv = itemView.findViewById(R.id.recommend_ad_name);
        priceTv = itemView.findViewById(R.id.recommend_ad_price);
    }

    @Override
    public void setData(final RecommendItemModel model) {
        if (model == null) {
            return;
        }
        String pic = !TextUtils.isEmpty(model.bannerUrl) ? model.bannerUrl : model.itemMainPic;
        if (!TextUtils.isEmpty(pic)) {
            adImg.setVisibility(View.VISIBLE);
            adImg.setImageURI(pic);
        } else {
            adImg.setVisibility(View.INVISIBLE);
        }
        nameTv.setText(!TextUtils.isEmpty(model.itemName) ? model.itemName : model.name);
        priceTv.setText(model.itemPrice > 0 ? "¥" + PriceUtil.getPriceString(model.itemPrice / 100.0) : "");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(model.jumpUrl)) {
                    Nav.from(v.getContext()).toUri(model.jumpUrl);
                }
            }
        });
    }

    @Override
    public void setData(RecommendItemModel model, boolean hasSpacing) {
        setData(model);
    }
}

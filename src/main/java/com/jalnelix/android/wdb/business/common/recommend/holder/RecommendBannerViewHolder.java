package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/** A banner card of a recommend list (viewType 3): its picture, opening its link when tapped. */
public class RecommendBannerViewHolder extends BaseRecommendViewHolder {
    private final WdImageView bannerImg;

    public RecommendBannerViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_recommend_banner, parent, false));
        bannerImg = itemView.findViewById(R.id.recommend_banner_img);
    }

    @Override
    public void setData(final RecommendItemModel model) {
        if (model == null) {
            return;
        }
        if (!TextUtils.isEmpty(model.bannerUrl)) {
            bannerImg.setImageURI(model.bannerUrl);
        }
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

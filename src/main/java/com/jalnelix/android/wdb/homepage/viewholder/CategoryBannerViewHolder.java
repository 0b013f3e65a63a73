package com.jalnelix.android.wdb.homepage.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CategoryBannerModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner image of a category; a click opens its target page.
 */
public class CategoryBannerViewHolder extends CardViewHolder<CategoryBannerModel> {

    private WdImageView bannerView;

    public CategoryBannerViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        bannerView = view.findViewById(R.id.category_banner_image);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final CategoryBannerModel model) {
        super.bindData(position, convertView, parent, model);
        if (model == null || model.feed == null || model.feed.data == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        setIndexes(model.frontType, model.cardId);
        final CategoryBannerModel.BannerItem banner = model.feed.data;
        if (!TextUtils.isEmpty(banner.imgUrl)) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.load(banner.imgUrl);
        } else {
            bannerView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(banner.targetUrl)) {
            bannerView.setOnClickListener(null);
            return;
        }
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", banner.targetUrl);
                    jsonObject.put("pageIndex", getPositionIndex());
                    jsonObject.put("cardType", getCardType());
                    jsonObject.put("spoor", model.spoor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("category_banner", jsonObject);
                HybridClient.toStaticH5(itemView.getContext(), banner.targetUrl);
            }
        });
    }
}

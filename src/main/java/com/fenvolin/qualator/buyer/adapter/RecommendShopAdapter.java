package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.RecommendShopInfoBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recommended shops of the good-shop page: each shop's logo, name, recommend reason and
 * collectors; a tap opens the shop.
 */
public class RecommendShopAdapter extends BaseQuickAdapter<RecommendShopInfoBean> {

    public RecommendShopAdapter(Context context) {
        super(context, new ArrayList<RecommendShopInfoBean>());
    }

    public void clearData() {
        setNewData(new ArrayList<RecommendShopInfoBean>());
    }

    public void appendData(List<RecommendShopInfoBean> shops) {
        addData(shops);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(getItemView(R.layout.wdb_recommend_shop_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder holder, final RecommendShopInfoBean shop, int position) {
        ImageFetcher.loadImage((WdImageView) holder.itemView.findViewById(R.id.shop_logo), shop.getShopLogo());
        ((TextView) holder.itemView.findViewById(R.id.shop_name)).setText(shop.getShopName());
        TextView reason = holder.itemView.findViewById(R.id.recommend_reason);
        reason.setText(shop.getRecommendReason());
        reason.setVisibility(TextUtils.isEmpty(shop.getRecommendReason()) ? View.GONE : View.VISIBLE);
        ((TextView) holder.itemView.findViewById(R.id.shop_favor)).setText("有" + shop.getShopFavor() + "人收藏");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(shop.getShopId())) {
                    WDBRoute.shopDetail(v.getContext(), Collections.singletonMap("shop_id", shop.getShopId()));
                }
            }
        });
    }
}

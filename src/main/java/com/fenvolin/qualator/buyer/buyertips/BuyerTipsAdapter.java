package com.fenvolin.qualator.buyer.buyertips;

import android.view.View;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsListResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The related tips under a buyer tip: cover, title, author and praise count of each; tapping one
 * opens its detail page.
 */
public class BuyerTipsAdapter extends BaseQuickAdapter<BuyerTipsListResponse.RecommendInfo> {

    public BuyerTipsAdapter() {
        super(R.layout.wdb_buyer_tips_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, final BuyerTipsListResponse.RecommendInfo item, int position) {
        ((WdImageView) holder.getView(R.id.tips_pic)).showImgWithUri(item.pic);
        ((TextView) holder.getView(R.id.tips_title)).setText(item.title);
        ((TextView) holder.getView(R.id.tips_author)).setText(item.author == null ? "" : item.author.nickName);
        ((TextView) holder.getView(R.id.tips_praise_count)).setText(String.valueOf(item.praiseCount));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(v.getContext()).toUri(item.detailUrl);
            }
        });
    }
}

package com.fenvolin.qualator.buyer.adapter;

import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.fenvolin.qualator.buyer.model.feed.LikeTownModel;
import com.fenvolin.qualator.buyer.view.TownCardView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * The town list of the home-town page: one town card per town, with its head picture, title,
 * description and first two streets.
 */
public class TownCardAdapter extends BaseQuickAdapter<LikeTownModel.TownCardBean> {

    public TownCardAdapter() {
        super(new ArrayList<LikeTownModel.TownCardBean>());
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        TownCardView card = new TownCardView(parent.getContext());
        card.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(card);
    }

    @Override
    protected void convert(BaseViewHolder holder, LikeTownModel.TownCardBean item, int position) {
        ((TownCardView) holder.itemView).bindTown(item, position);
    }
}

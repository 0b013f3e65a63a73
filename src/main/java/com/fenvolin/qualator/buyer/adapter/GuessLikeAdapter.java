package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.GuessYouLike.RecommendItemModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The "guess you like" list: a title row (view type 1) and the goods (view type 2), each with its
 * picture and name; tapping a goods opens its detail.
 */
public class GuessLikeAdapter extends BaseQuickAdapter<RecommendItemModel> {

    public GuessLikeAdapter() {
        registerLayout(1, R.layout.wdb_guess_like_title);
        registerLayout(2, R.layout.wdb_guess_like_item);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @Override
    protected void convert(BaseViewHolder holder, final RecommendItemModel item, int position) {
        if (item.getViewType() != 2) {
            return;
        }
        ((WdImageView) holder.getView(R.id.item_img)).showImgWithUri(item.getItemMainPic());
        ((TextView) holder.getView(R.id.item_name)).setText(item.getItemName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavHelper.openGoodsDetailWithTrack(item.getItemId(), item.adsk, item.getSpoor());
            }
        });
    }
}

package com.fenvolin.qualator.buyer.adapter;

import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.BuyerExperienceListBeanVap;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;

/**
 * A user's buyer experiences (心得), or the recommended ones once the list is switched to them: each one's title and description.
 */
public class BuyerExperienceAdapter extends BaseQuickAdapter<BuyerExperienceListBeanVap.Experience> {
    private boolean recommend;
    private boolean showRecommend;
    private String trackSource;
    private String trackSpoor;

    public BuyerExperienceAdapter() {
        super(R.layout.wdb_person_list_item, new ArrayList<BuyerExperienceListBeanVap.Experience>());
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    public void setTrackParams(String trackSource, String trackSpoor) {
        this.trackSource = trackSource;
        this.trackSpoor = trackSpoor;
    }

    @Override
    protected void convert(BaseViewHolder holder, BuyerExperienceListBeanVap.Experience item, int position) {
        ((TextView) holder.getView(R.id.item_title)).setText(item.title);
        ((TextView) holder.getView(R.id.item_desc)).setText(item.description);
    }
}

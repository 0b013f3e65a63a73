/*
 * Shows banner entries, each with an image, a title and a description, and opens the banner's
 * target URL in a static H5 page on click after tracking the click. The view type comes from each
 * banner's bannerType, but every type inflates the same layout and holder.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalCircleEnterModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class PersonalCircleEnterAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder holder, Object item, int pos) {
        convertBanner(holder, (PersonalCircleEnterModel.BannerListBean) item, pos);
    }


    protected void convertBanner(BaseViewHolder baseViewHolder, final PersonalCircleEnterModel.BannerListBean bannerListBean, int i) {
        // Views are looked up on every bind, because the holder is a plain BaseViewHolder with no
        // cached fields.
        final WdImageView mHeaderImg = baseViewHolder.itemView.findViewById(R.id.header_img);
        final TextView mTvTitle = baseViewHolder.itemView.findViewById(R.id.tv_head_title);
        final TextView mTvDes = baseViewHolder.itemView.findViewById(R.id.tv_head_des);
        // A null banner leaves the recycled views showing whatever they held before.
        if (bannerListBean != null) {
            mHeaderImg.load(bannerListBean.imgUrl);
            mTvTitle.setText(bannerListBean.title);
            mTvDes.setText(bannerListBean.description);
        }

        // Replaced on each bind, so the click always uses the banner bound last.
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> param = new HashMap<>(1);
                // The tracked URL and title match the page being opened.
                param.put("url", bannerListBean.targetUrl);
                param.put("title", bannerListBean.title);
                WDUT.trackClickEvent("banner", param);
                HybridClient.toStaticH5(AppUtil.getAppContext(), bannerListBean.targetUrl);
            }
        });
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every bannerType.
        return new BaseViewHolder(getItemView(R.layout.wdb_homepage_head_item, parent));
    }

    @Override
    protected int getDefItemViewType(int position) {
        // bannerType only splits holders into separate recycling pools, since every type inflates
        // the same layout.
        return ((PersonalCircleEnterModel.BannerListBean) mData.get(position)).bannerType;
    }

    public void clearData() {
        // Empties the list in place and redraws all rows.
        mData.clear();
        notifyDataSetChanged();
    }

}

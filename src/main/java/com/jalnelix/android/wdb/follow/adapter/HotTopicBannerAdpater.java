/*
 * Supplies banner pages for an inner view pager. Each page is inflated from a layout and shows the
 * banner's render image. A tap logs a click event and navigates to the banner's redirect URL. The
 * base class's createChildView and updateChildView hooks hand off to createItemView and
 * bindChildView, and both read the inherited mDataList.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.adapter.InnerViewPagerAdapter;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseBannerBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class HotTopicBannerAdpater extends InnerViewPagerAdapter {


    private final Context context;

    @Override public View createChildView(int position) {
        return createItemView(position);
    }

    @Override public void updateChildView(View view, int position) {
        bindChildView((ViewGroup)view, position);
    }

    public HotTopicBannerAdpater(Context context) {
        this.context = context;
    }

    public ViewGroup createItemView(final int position){
        ViewGroup convertView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.wdb_follow_topic_banner_item_layout, null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The list is read when the tap happens, not when the view was made, so the bounds
                // check covers a list that has shrunk or been cleared since.
                if (mDataList != null && !mDataList.isEmpty() && mDataList.size() > position) {
                    NullMap<String, String> params = new NullMap<>();
                    params.put("url",((BaseBannerBean) mDataList.get(position)).getRedirectUrl());
                    // levelIndex is the zero-based page index as text, so a tap on the third
                    // banner sends "2".
                    params.put("levelIndex",String.valueOf(position));
                    WDUT.commitClickEvent("follow_banner_topic",params);
                    Nav.from(context).toUri(((BaseBannerBean) mDataList.get(position)).getRedirectUrl());
                }
            }
        });
        return convertView;
    }

    public void bindChildView(ViewGroup convertView ,int position){
        WdImageView bannerImageView = convertView.findViewById(R.id.main_img);
        if (!isEmpty() && mDataList.size() >= position) {
            BaseBannerBean data = (BaseBannerBean) getDataItem(position);
            if (!TextUtils.isEmpty(data.getRenderImage())) {
                bannerImageView.load(data.getRenderImage());
            } else {
                // Clearing when there is no render image stops this view from still showing a
                // picture from an earlier bind.
                bannerImageView.clear();
            }
        }
    }
}

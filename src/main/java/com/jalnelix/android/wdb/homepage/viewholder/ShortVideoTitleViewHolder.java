package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;

/**
 * A title card between the short videos of the first tab; it shows the card's type description.
 */
public class ShortVideoTitleViewHolder extends CardViewHolder<HomeBaseFeedBean> {
    private TextView titleView;

    public ShortVideoTitleViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        titleView = view.findViewById(R.id.short_video_title);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, HomeBaseFeedBean data) {
        super.bindData(position, convertView, parent, data);
        titleView.setText(data == null ? "" : data.typeDesc);
    }
}

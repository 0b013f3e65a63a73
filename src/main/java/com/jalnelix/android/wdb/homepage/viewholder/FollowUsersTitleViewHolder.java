package com.jalnelix.android.wdb.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FollowUsersTitleModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * A section title of the follow list.
 */
public class FollowUsersTitleViewHolder extends BaseViewHolder {
    private final TextView titleView;

    public FollowUsersTitleViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.follower_title);
    }

    public void bind(int position, View itemView, ViewGroup parent, FollowUsersTitleModel data) {
        titleView.setText(data == null ? "" : data.title);
    }
}

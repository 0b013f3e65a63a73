package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.jalnelix.android.wdb.im.R;

/**
 * Title row above the recommended goods. It has no data to bind and ignores clicks.
 */
public class CBottomADSItemTitleView extends AbsContactItemViewProxy {
    @Override
    public boolean isFullSpan(int position, IMConversation cvs) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, View contentView, int viewType) {
        return new CBottomADSItemShopTitleView.TitleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wdb_im_guess_like_title_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, IMConversation cvs, int position) {
    }

    @Override
    public void onItemClick(Context context, IMConversation cvs) {
    }
}

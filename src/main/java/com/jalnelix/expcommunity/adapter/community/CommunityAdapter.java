package com.jalnelix.expcommunity.adapter.community;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.vap.community.model.response.HybridContentData;
import com.jalnelix.expcommunity.view.recyclerView.PtrBaseRecyvleViewAdapter;

import java.util.List;

/**
 * The community home's mixed content rows under its headers: title, author, description and
 * praise; a tap on the row opens its link, a tap on the praise goes through the data source.
 */
public class CommunityAdapter extends PtrBaseRecyvleViewAdapter<HybridContentData> {

    private final CommunityDataSource dataSource;

    public CommunityAdapter(List<HybridContentData> list, Context context, boolean loadMore, CommunityDataSource dataSource) {
        super(list, context, loadMore);
        this.dataSource = dataSource;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wd_lib_exp_community_content_item;
    }

    @Override
    public void bindItem(final BaseViewHolder2 holder, int position, HybridContentData content) {
        final HybridContentData.HybridItem item = content.data;
        ((TextView) holder.findView(R.id.content_title)).setText(item.title);
        ((TextView) holder.findView(R.id.content_author)).setText(item.authorNick);
        ((TextView) holder.findView(R.id.content_description)).setText(item.description);
        final TextView praise = holder.findView(R.id.content_praise);
        praise.setText(String.valueOf(item.praiseCount));
        praise.setSelected(item.inFavour);
        praise.setTag(R.id.content_praise, item);
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.praise(mContext, item, new Runnable() {
                    @Override
                    public void run() {
                        if (praise.getTag(R.id.content_praise) != item) {
                            return;
                        }
                        praise.setText(String.valueOf(item.praiseCount));
                        praise.setSelected(item.inFavour);
                    }
                });
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.sourceUrl)) {
                    GroupNavigator.openUrl(mContext, item.sourceUrl);
                }
            }
        });
    }
}

/*
 * Renders a video feed card. The video area is bound from the holder's whole data bean plus its
 * position key, and a goods block below it is shown only when the video links an item. Listeners
 * set once in initCardLayout read data at click time. Tapping the goods block opens the item
 * detail, and the to-item control opens a dialog listing the linked items when there are several.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.frament.FeedMultipleItemDialogFragment;
import com.jalnelix.android.wdb.follow.model.FeedVideoBeanVap;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FeedItemInfoView;
import com.jalnelix.android.wdb.follow.view.FollowVideoView;

public class VideoFeedViewHolder extends FeedCardViewHolder<FeedVideoBeanVap> {

    private FollowVideoView videoContentLayout;
    private FeedItemInfoView priceLayout;  // 商品信息和价格区域

    public VideoFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        return LayoutInflater
                .from(context)
                .inflate(R.layout.wdb_follow_video_content, parent);
    }

    @Override
    public void initCardLayout(View contentView) {
        priceLayout = contentView.findViewById(R.id.item_price_layout);
        videoContentLayout = contentView.findViewById(R.id.follow_video_content_layout);

        descText.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isCollsped) {
                // Stores the collapse state on the bound bean.
                data.isCollsped = isCollsped;
            }
        });
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoodsDetail(data.feed.itemInfo.itemId, data.adsk);
            }
        });
        priceLayout.setToItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Several linked items open a dialog listing their ids and record a tracking
                // click; a single item opens its detail page.
                if (data.getFeed().hasMultipleItem()) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("itemIds", data.getFeed().getItemIds());
                    FeedMultipleItemDialogFragment.newIntance(bundle).show(itemView.getContext());
                    WDUT.commitClickEvent("feedcard_all_item", FeedTrackParams.buildFeedParams(data));
                } else {
                    openGoodsDetail(data.feed.itemInfo.itemId, data.adsk);
                }
            }
        });
    }

    @Override
    public void bindData(int adapterPosition, View convertView, ViewGroup parent, FeedVideoBeanVap bean) {
        // The video area reads the holder's data field and position key, not the bean parameter.
        updateHeader();
        bindPriceLayout(bean.feed);
    }

    private void updateHeader() {
        videoContentLayout.bindData(data, getPositionKey());
    }

    private void bindPriceLayout(FeedVideoBeanVap.VideoContent videoContent) {
        // Shown only when itemInfo exists with a non-empty itemId; otherwise hidden so a reused
        // holder shows no stale goods.
        if (videoContent.itemInfo != null && !FollowCommonUtil.isStringEmpty(videoContent.itemInfo.itemId)) {
            priceLayout.setVisibility(View.VISIBLE);
            priceLayout.bindData(videoContent.itemInfo, videoContent);
        } else {
            priceLayout.setVisibility(View.GONE);
        }
    }
}

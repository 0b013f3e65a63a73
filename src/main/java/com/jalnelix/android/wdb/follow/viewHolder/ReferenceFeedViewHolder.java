/*
 * Renders a feed card made of a post's images plus an optional linked-goods block. bindData picks
 * an image grid: ad feeds show at most three images, and other feeds use a three, six or nine cell
 * pattern. It then shows or hides the goods block. Each grid cell opens a full-screen preview
 * through a route, passing imageUrls, which each bind refills, and the tapped cell index. The
 * goods block opens the item detail, or a dialog listing all items when the feed links several,
 * and every listener reads the holder's data field at click time.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.frament.FeedMultipleItemDialogFragment;
import com.jalnelix.android.wdb.follow.model.FollowImageVideoPreInfo;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFeedFlowPicInfo;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FeedItemInfoView;
import com.jalnelix.android.wdb.follow.view.FollowUpdateDiscountItem;
import com.jalnelix.android.wdb.follow.view.FollowWeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.RouteUtils;

import java.util.ArrayList;

public class ReferenceFeedViewHolder extends FeedCardViewHolder<ReferenceFeedFlowBeanVap> {

    /**
     * Length of discountItems; equal to itemViewIds so the two arrays share indexes.
     */
    private static final int maxItemCount = 9;
    private final static int[] itemViewIds;
    private final int gap = 3;

    static {
        // Layout ids of the nine grid cells in display order; both grid binders cap and loop by
        // this length.
        itemViewIds = new int[]{
                R.id.wdb_item_one,
                R.id.wdb_item_two,
                R.id.wdb_item_three,
                R.id.wdb_item_four,
                R.id.wdb_item_five,
                R.id.wdb_item_six,
                R.id.wdb_item_seven,
                R.id.wdb_item_eight,
                R.id.wdb_item_nine
        };
    }

    private FollowUpdateDiscountItem[] discountItems;
    private FollowWeiShopUpdateDiscountView discountView;
    private FeedItemInfoView priceLayout;  // 商品信息和价格区域

    /**
     * Non-null URLs of up to the first nine images, rebuilt on each bind and handed to the preview
     * on click; it can hold more URLs than the grid shows.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    public ReferenceFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        return LayoutInflater
                .from(context)
                .inflate(R.layout.wdb_follow_reference_content, parent);
    }

    @Override
    public void initCardLayout(View contentView) {
        discountItems = new FollowUpdateDiscountItem[maxItemCount];
        discountView = contentView.findViewById(R.id.wdb_update_discount_view);
        for (int i = 0; i < discountItems.length && i < itemViewIds.length; i++) {
            // Captured per cell so the preview opens at the tapped position.
            final int index = i;
            discountItems[i] = (FollowUpdateDiscountItem) contentView.findViewById(itemViewIds[i]);
            discountItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps when no bean or feed is bound.
                    if (FollowCommonUtil.isNull(data) || FollowCommonUtil.isNull(data.getFeed())) {
                        return;
                    }

                    // Tracking params come from the feed and its UT position; itemId is added only
                    // when linked goods exist.
                    NullMap<String, String> params = FeedTrackParams.buildFeedParams(data, data.getUTPosition());
                    VapFlowFeedBean feedBean = ((ReferenceFeedFlowBeanVap) data).feed;
                    if (feedBean.itemInfo != null) {
                        params.put("itemId", ((ReferenceFeedFlowBeanVap) data).feed.itemInfo.itemId);
                    }
                    WDUT.commitClickEvent("feedcard_pic", params);

                    FollowImageVideoPreInfo item = new FollowImageVideoPreInfo();
                    // Goods fields are filled only when itemInfo exists; otherwise the preview
                    // gets just the images and the index.
                    if (feedBean.itemInfo != null) {
                        item.itemPrice = feedBean.itemInfo.getItemPriceFormat();
                        item.itemId = feedBean.itemInfo.itemId;
                        item.itemName = feedBean.itemInfo.itemName;
                        item.itemOriginalPrice = feedBean.itemInfo.getItemOriginalPriceFormat();
                        item.adsk = ((ReferenceFeedFlowBeanVap) data).adsk;
                        item.itemImg = feedBean.itemInfo.getImgUrl();
                    }
                    // Passes every collected URL, not only the visible cells, with index pointing
                    // at the tapped cell.
                    item.imageUrl = imageUrls;
                    item.index = index;
                    // Point price fields are set only when the item is priced in points.
                    if (feedBean.itemInfo != null && feedBean.itemInfo.checkIsPointPrice()) {
                        item.itemPointPrice = feedBean.itemInfo.getPointPriceFormat();
                        item.itemPoint = feedBean.itemInfo.getGoodsPoint() + "";
                    }
                    if (feedBean.hasMultipleItem()) {
                        item.itemIds = feedBean.getItemIds();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imgs", item);
                    bundle.putString("shopId", ((ReferenceFeedFlowBeanVap) data).authorInfo.shopId);
                    bundle.putString("utKey", "feedcard_item_detail");
                    bundle.putString("spoor", ((ReferenceFeedFlowBeanVap) data).spoor);
                    RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("feed_image_preview"), bundle);
                }
            });
        }

        priceLayout = contentView.findViewById(R.id.item_price_layout);
        descText.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isCollsped) {
                // Stores the collapse state on the bound bean; a tap arriving with no bean is
                // ignored.
                if (data == null) return;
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
                // click; a single item goes straight to its detail page.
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
    public void bindData(int adapterPosition, View convertView, ViewGroup parent, ReferenceFeedFlowBeanVap bean) {
        VapFlowFeedBean feedBean = bean.feed;
        // Ad feeds use the grid capped at three; all others use the row pattern.
        if (bean.isCpmingAdFeed()) {
            bindCpmImageGrid(feedBean);
        } else {
            bindImageGrid(feedBean);
        }
        bindPriceLayout(feedBean);
    }

    private void bindImageGrid(VapFlowFeedBean feedBean) {
        if (FollowCommonUtil.isCollectionEmpty(feedBean.feedImg)) {
            discountView.setVisibility(View.GONE);
            return;
        } else {
            discountView.setVisibility(View.VISIBLE);
        }
        discountView.setGap(gap);
        int realSize = feedBean.feedImg.size();
        if (realSize > itemViewIds.length) {
            realSize = itemViewIds.length;
        }
        // Fills whole rows: 1–3 images show as they are, 4–5 show 3, 6–8 show 6, and 9 or more
        // show 9; e.g. 7 gives 6, and 12 is first capped at 9 and stays 9.
        if(feedBean.feedImg.size() <= 3 || feedBean.feedImg.size() >= 6){
            if(feedBean.feedImg.size() >= 6 && feedBean.feedImg.size() < 9){
                realSize = 6;
            } else if(feedBean.feedImg.size() <= 3){
                realSize = feedBean.feedImg.size();
            } else {
                realSize = 9;
            }
        } else {
            // 4、5 张图时只展示 3 张
            realSize = 3;
        }

        discountView.setSize(realSize);
        FollowWeiShopUpdateDiscountView.Policy policy;
        // A lone image uses the ONE policy plus setScale(0.48f); the scale is set only on this
        // path.
        if (realSize != 1) {
            policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        } else {
            policy = FollowWeiShopUpdateDiscountView.Policy.ONE;
            discountView.setScale(0.48f);
        }
        // Cleared in place here, while bindCpmImageGrid swaps in a new list; listeners read the
        // field at click time, so either way they see the latest bind.
        imageUrls.clear();
        discountView.setPolicy(policy, false);

        for (int i = 0; i < itemViewIds.length; i++) {
            // URLs are collected for all images up to nine, regardless of realSize, and null
            // entries are skipped.
            if (i < feedBean.feedImg.size() && feedBean.feedImg.get(i) != null) {
                imageUrls.add(feedBean.feedImg.get(i).url);
            }
            if (i < realSize) {
                // realSize never exceeds feedImg's size, so get(i) stays in range; a null entry
                // hides its cell.
                VapFeedFlowPicInfo info = feedBean.feedImg.get(i);
                if (info != null) {
                    String url = info.url;
                    discountItems[i].edit()
                            .setPosition(feedBean.feedImg.size(), i, realSize)
                            .setImageUrl(url)
                            .apply();
                    discountItems[i].setVisibility(View.VISIBLE);
                } else {
                    discountItems[i].setVisibility(View.GONE);
                }
            } else {
                discountItems[i].setVisibility(View.GONE);
            }
        }
    }

    private void bindCpmImageGrid(VapFlowFeedBean feedBean) {
        if (FollowCommonUtil.isCollectionEmpty(feedBean.feedImg)) {
            discountView.setVisibility(View.GONE);
            return;
        } else {
            discountView.setVisibility(View.VISIBLE);
        }
        discountView.setGap(gap);
        int realSize = feedBean.feedImg.size();
        // At most three cells; e.g. 5 images show 3, and 2 images show 2.
        if (realSize > 3) {
            realSize = 3;
        }
        discountView.setSize(realSize);
        FollowWeiShopUpdateDiscountView.Policy policy;
        if (realSize != 1) {
            policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        } else {
            policy = FollowWeiShopUpdateDiscountView.Policy.ONE;
            discountView.setScale(0.48f);
        }
        imageUrls = new ArrayList<>();
        discountView.setPolicy(policy, false);

        // Null entries hide their cell and are left out of imageUrls, so preview indexes can shift
        // after a null image.
        for (int i = 0; i < itemViewIds.length; i++) {
            if (i < feedBean.feedImg.size()) {
                VapFeedFlowPicInfo info = feedBean.feedImg.get(i);
                if (info != null) {
                    String url = info.url;
                    imageUrls.add(url);
                    if (i < realSize) {
                        discountItems[i].edit()
                                .setPosition(feedBean.feedImg.size(), i, realSize)
                                .setImageUrl(url)
                                .apply();
                        discountItems[i].setVisibility(View.VISIBLE);
                    }
                }
            }
            // i >= realSize is tested first, so get(i) is reached only for i below realSize, which
            // lies inside the list.
            if (i >= realSize || feedBean.feedImg.get(i) == null) {
                discountItems[i].setVisibility(View.GONE);
            }
        }
    }

    private void bindPriceLayout(VapFlowFeedBean feedBean) {
        // The goods block shows only when itemInfo exists with a non-empty itemId; otherwise it is
        // hidden so a reused holder shows no stale goods.
        if (feedBean.itemInfo != null && !FollowCommonUtil.isStringEmpty(feedBean.itemInfo.itemId)) {
            priceLayout.setVisibility(View.VISIBLE);
            priceLayout.bindData(feedBean.itemInfo, feedBean);
        } else {
            priceLayout.setVisibility(View.GONE);
        }
    }
}

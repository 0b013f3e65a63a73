/*
 * Binds the image part of a follow-feed card. It inflates a layout with one image and a count
 * label, then picks a cover URL based on the item type of the shared data. It also shows a "+N"
 * label for extra pictures. bindContent drives both steps using the data and helpers of
 * FollowCardViewHolder2. The count label can only appear for item type 0, where the feed is read
 * as a ReferenceFeedFlowBeanVap.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.jalnelix.android.wdb.follow.model.FeedAutoRecShopContent;
import com.jalnelix.android.wdb.follow.model.FeedMarketActivityBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowGuessLikeBean;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class FeedImgViewHolder extends FollowCardViewHolder2 {
    private WdImageView imageView;
    private TextView moreNumView;

    public FeedImgViewHolder(View itemView) {
        super(itemView);
    }


    @Override
    View createContentView(ViewGroup parent) {
        // With a non-null root, LayoutInflater.inflate attaches the layout to parent and returns
        // parent itself, so the two lookups below search the parent and everything now inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_follow_feed_flow_img_content, parent);
        imageView = view.findViewById(R.id.content_img);
        moreNumView = view.findViewById(R.id.more_num_tv);
        return view;
    }

    /**
     * updateShopInfo is tested first, so short-circuiting keeps updateDescription and its cast to
     * ReferenceFeedFlowBeanVap from running for any type but 0; the description is computed twice,
     * once to test it and once to show it.
     */
    @Override
    void bindContent() {
        //放置图片
        imageView.load(updatePriceInfo());
        //显示剩余图片数量
        if (!updateShopInfo() || FollowCommonUtil.isStringEmpty(updateDescription())) {
            moreNumView.setVisibility(View.GONE);
        } else {
            moreNumView.setVisibility(View.VISIBLE);
            moreNumView.setText(updateDescription());
        }
    }

    /**
     * URL of cover
     */
    private String updatePriceInfo() {
        // Starts empty so a type with no case below, or any exception thrown inside the switch,
        // yields an empty URL.
        String img = "";
        try {
            // Each case reads the first picture from a differently shaped feed; an empty list, a
            // null field or a failed cast throws, is caught below and leaves img at its last
            // value.
            switch (data.getItemType()) {
                case 0:
                    img = ((VapFlowFeedBean) getFeedAs(ReferenceFeedFlowBeanVap.class, data).getFeed()).feedImg.get(0).url;
                    break;
                case 66:
                case 101:
                case 502: {
                    // Types 66, 101 and 502 prefer the commodity image; only when there is no
                    // commodity is the first buyer-heart picture used, and an empty picture list
                    // leaves img empty.
                    FollowCommodityBean commodityBean = getCommodity();
                    if (commodityBean != null) {
                        img = commodityBean.getImgUrl();
                    } else {
                        BuyerHeartFeedFlowBean.BuyerHeartFeed buyerHeartFeedIn = getFeedAs(BuyerHeartFeedFlowBean.class, data).getFeed();
                        if (!FollowCommonUtil.isCollectionEmpty(buyerHeartFeedIn.buyerExper.pics)) {
                            img = buyerHeartFeedIn.buyerExper.pics.get(0);
                        }
                    }
                    break;
                }
                case 6:
                    VapDiscountAndUpdateFeedFlowBean vapBean = getFeedAs(DiscountAndUpdateFeedFlowBeanVap.class, data).getFeed();
                    img = vapBean.items.get(0).getImgUrl();
                    break;
                case 84:
                    FollowGuessLikeBean likeBean = getFeedAs(FollowGuessLikeBean.class, data);
                    FollowGuessLikeBean.FollowGuessLikeFeed feed = likeBean.getFeed();
                    img = feed.topItems.get(0).getImgUrl();
                    break;
                case 500: {
                    // Type 500 takes the image of the first recommended item whose base item and
                    // content are both non-null; if none qualifies, img stays empty.
                    FeedAutoRecShopContent shopContent = getFeedAs(FollowAutoRecShopBean.class, data).getFeed();
                    List<FeedAutoRecShopContent.FollowAutoRecItemBean> autoRecItemBeans = shopContent.getFeedAutoItemInfoList();
                    for (FeedAutoRecShopContent.FollowAutoRecItemBean itemBean : autoRecItemBeans) {
                        if (FollowCommonUtil.isNull(itemBean.getBaseItem()) || FollowCommonUtil.isNull(itemBean.getContent())) {
                            continue;
                        }
                        img = itemBean.getBaseItem().getImgUrl();
                        break;
                    }
                    break;
                }
                case 103: {
                    FeedMarketActivityBean marketActivityBean = getFeedAs(FeedMarketActivityBean.class, data);
                    List<FollowCommodityBean> list = marketActivityBean.getFeed().getActivityInfo().getItemList();
                    img = list.get(0).getImgUrl();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Whether the remaining picture count may be shown
     */
    private boolean updateShopInfo() {
        return data.getItemType() == 0;
    }

    /**
     * Show the number of pictures
     */
    private String updateDescription() {
        VapFlowFeedBean feed = getFeedAs(ReferenceFeedFlowBeanVap.class, data).getFeed();
        // Example: four feed images give "+3", as one of them is counted out of the label; one or
        // zero images give the empty string, which bindContent treats as hiding the label.
        int imgSize = feed.feedImg.size();
        if (imgSize <= 1) {
            return "";
        }
        return "+" + (imgSize - 1);
    }
}

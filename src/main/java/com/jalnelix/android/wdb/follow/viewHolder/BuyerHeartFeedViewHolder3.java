/*
 * Shows a buyer review card made of an item summary and one text line built from the reviewer's
 * nickname, the review title and the review content. createCardContent inflates the card body,
 * initCardLayout finds the item view and the text and wires both to the same click action, and
 * bindData fills them. createConfig switches off the shared card parts, such as the bottom bar,
 * time, location and relation. A tap records a click event and then routes to the buyer tips page
 * with the review id, item id and tracking fields of the bound data.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FeedSingleItemView;
import com.jalnelix.android.wdb.route.RouteUtils;

/**
 *@ClassName BuyerHeartFeedViewHolder3
 --------------------------------------
 --------------------------------------
 描述(干什么用)：买家评价卡片
 **/
public class BuyerHeartFeedViewHolder3 extends FeedCardViewHolder<BuyerHeartFeedFlowBean> {

    FeedSingleItemView feedItemView;
    TextView contentText;

    public BuyerHeartFeedViewHolder3(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.wdb_follow_cpc_mjxd_content, parent);
    }

    @Override
    public void initCardLayout(View defaultContentView) {
        feedItemView = defaultContentView.findViewById(R.id.item_view);
        contentText = defaultContentView.findViewById(R.id.tv_content);

        feedItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data stays null until an item has been bound, so a tap before that does nothing.
                if (data == null) {
                    return;
                }
                openBuyerHeartFeed();
            }
        });

        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                openBuyerHeartFeed();
            }
        });

    }

    @Override
    public void bindData(int position, View contentView, ViewGroup parent, BuyerHeartFeedFlowBean item) {
        // A missing item or feed returns early and leaves the views showing whatever they held
        // before.
        if (FollowCommonUtil.isNull(item) || FollowCommonUtil.isNull(item.feed)) {
            return;
        }
        feedItemView.setItemInfo(item.feed.itemInfo);

        //评价内容处理
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Text is built only when both the review and its creator exist; otherwise contentText
        // keeps its previous text.
        if (!FollowCommonUtil.isNull(item.feed.buyerExper)) {
            if (!FollowCommonUtil.isNull(item.feed.buyerExper.creator)) {
                builder.append("来自");
                builder.append(item.feed.buyerExper.creator.nickName);
                builder.append("的评价").append(": ");
                // Greys the two-character prefix at indices 0 to 2.
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.wdb_follow_gray39)), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Greys from just after the nickname to the current end, covering the suffix and
                // the colon. With nickname "Ann" the line so far has length 10, so the grey spans
                // are 0 to 2 and 5 to 10. Title and content are appended afterwards and stay
                // outside these exclusive spans.
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.wdb_follow_gray39)),
                        2 + item.feed.buyerExper.creator.nickName.length(), builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!FollowCommonUtil.isStringEmpty(item.feed.buyerExper.title)) {
                    // The title is trimmed and closed with a full stop before the content.
                    builder.append(item.feed.buyerExper.title.trim()).append("。");
                }
                // The emptiness test uses the trimmed content, but the content is appended
                // untrimmed.
                if (!FollowCommonUtil.isStringEmpty(item.feed.buyerExper.content.trim())) {
                    builder.append(item.feed.buyerExper.content);
                }

                contentText.setText(builder);
            }
        }
    }

    @Override
    protected FeedViewHolderConfig createConfig() {
        FeedViewHolderConfig config = super.createConfig();
        // Starts from the base config and hides every optional card part listed here.
        config.setCheckCpm(false)
                .setShowBottom(false)
                .setShowCollectBtn(false)
                .setShowDeleteAndWatch(false)
                .setShowFunBtn(false)
                .setShowLocation(false)
                .setShowRelation(false)
                .setShowTime(false);

        return config;
    }
    private void openBuyerHeartFeed() {

        if (data == null) {
            return;
        }

        //埋点
        NullMap itemPramaMap = FeedTrackParams.buildCardParams(data);
        // Adds the item id and review id to the card tracking params before the click event is
        // committed.
        itemPramaMap.put("itemId", data.getFeed().itemInfo.itemId);
        itemPramaMap.put("id", "" + data.getFeed().buyerExper.id);

        WDUT.commitClickEvent("feedcard_pic_item", itemPramaMap);

        NullMap<String, String> param = new NullMap<>(5);
        param.put("id", "" + data.getFeed().buyerExper.id);
        param.put("itemId", data.getFeed().itemInfo.itemId);
        // type is fixed at "1" for this route. adsk and spoor are passed through from the bound
        // bean.
        param.put("type", "1");
        param.put("adsk", data.adsk);
        param.put("spoor", data.spoor);

        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("buyer_tips_feed", param));
    }
}

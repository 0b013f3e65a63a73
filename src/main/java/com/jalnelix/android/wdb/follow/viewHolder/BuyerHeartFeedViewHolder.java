/*
 * Displays a buyer-experience feed card. initCardLayout sets the content click and bindData fills
 * the tip view and the shared description text. A content tap logs a "feedcard_content" event,
 * then routes to the "buyer_tips_feed" page when FollowCommonUtil.isNull does not report the
 * feed's item info as null, and otherwise falls back to the bean's skipURL. The description is
 * built from an optional pinned icon, an optional tappable tag and the trimmed feed text. Its
 * collapsed state lives on the bean so that rebinds restore it.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.CenteredImageSpan;
import com.jalnelix.android.wdb.follow.view.FollowBuyerTipContentView;
import com.jalnelix.android.wdb.follow.view.TagClickableSpan;
import com.jalnelix.android.wdb.route.RouteUtils;

/**
 * 买家心得动态的viewHolder
 */
public class BuyerHeartFeedViewHolder extends FeedCardViewHolder<BuyerHeartFeedFlowBean> {

    private FollowBuyerTipContentView buyerTipContentView;

    public BuyerHeartFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        // With a non-null root, LayoutInflater.inflate attaches the layout to parent and returns
        // parent, which initCardLayout then searches for buyer_layout.
        return LayoutInflater.from(context).inflate(R.layout.wdb_follow_buyer_heart_content, parent);
    }

    @Override
    public void initCardLayout(View contentView) {
        buyerTipContentView = contentView.findViewById(R.id.buyer_layout);
        buyerTipContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unbound holder is skipped; after this check every tap logs the click,
                // even if no page opens afterwards.
                if (data == null) {
                    return;
                }
                NullMap params = FeedTrackParams.buildFeedParams(data, getPositionKey());
                params.put("contentId", data.feed.buyerExper.id + "");
                WDUT.commitClickEvent("feedcard_content", params);
                if (!FollowCommonUtil.isNull(data.getFeed().itemInfo)) {
                    // The route query carries the experience id, the item id, a fixed type of "1"
                    // and the bean's adsk and spoor values.
                    NullMap taskParams = new NullMap(5);
                    taskParams.put("id", data.getFeed().buyerExper.id + "");
                    taskParams.put("itemId", data.getFeed().itemInfo.itemId);
                    taskParams.put("type", "1");
                    taskParams.put("adsk", data.adsk);
                    taskParams.put("spoor", data.spoor);
                    RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("buyer_tips_feed", taskParams));
                } else {
                    // Without item info the card navigates only when a skipURL exists; the click
                    // was already logged either way.
                    if (TextUtils.isEmpty(data.skipURL)) {
                        return;
                    }
                    Nav.from(context).toUri(data.skipURL);
                }
            }
        });
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, BuyerHeartFeedFlowBean data) {
        BuyerHeartFeedFlowBean.BuyerHeartFeed feed = data.feed;
        // The data parameter shadows the field only here; bindFeedContent and the click listeners
        // read the holder's data field.
        buyerTipContentView.setData(data.feed.buyerExper, data, getPositionKey());
        bindFeedContent(feed);
    }

    /**
     * 绑定文案
     */
    private void bindFeedContent(final BuyerHeartFeedFlowBean.BuyerHeartFeed feed) {
        // Null and empty both count as missing; when text and tag are both missing the description
        // is cleared and hidden so a recycled holder shows nothing stale.
        if (TextUtils.isEmpty(feed.feedContent) && TextUtils.isEmpty(feed.tag)) {
            descText.getShowTextView().setText("");
            descText.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder totalBuilder = new SpannableStringBuilder();
            String topSpace = "";
            int topLen = 0;
            if (feed.isShowTop()) {
                // Three spaces reserve room for the icon: the image span covers indices 0 to 2,
                // the third space is a gap, and topLen shifts the tag span past them.
                topLen = 3;
                topSpace = "   ";
                CharSequence iconCs = new SpannableString(topSpace);
                Drawable d = context.getResources().getDrawable(R.drawable.wdb_follow_tw_top);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                CenteredImageSpan span = new CenteredImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                ((SpannableString) iconCs).setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalBuilder.append(iconCs);
            }

            final String tagTxt;
            if (TextUtils.isEmpty(feed.tag)) {
                tagTxt = "";
                // Getting here means feedContent is non-empty, since the both-empty case returned
                // above, so trim cannot hit null.
                totalBuilder.append(feed.feedContent.trim());
            } else {
                tagTxt = String.format(context.getResources().getString(R.string.wdb_follow_reference_tag_text), feed.tag);
                // In the tag branch feedContent may be null, so it is checked before trimming and
                // only the label is shown when it is missing.
                totalBuilder.append(tagTxt).append(TextUtils.isEmpty(feed.feedContent) ? "" : feed.feedContent.trim());
                //可点击的tag
                TagClickableSpan tagSpan = new TagClickableSpan(feed.tag, context.getResources().getColor(
                        R.color.wdb_follow_feed_tag_color), new TagClickableSpan.TagClickListener() {
                    @Override
                    public void onTagClicked() {
                        NullMap<String, String> params = FeedTrackParams.buildFeedParams(data, getPositionKey());
                        params.put("tagName", feed.tag);
                        WDUT.commitClickEvent("feedcard_topic", params);
                    }
                });
                // The span uses the formatted label's length. Example: with the icon and a
                // 6-character tagTxt it covers indices 3 to 9 and none of the feed text.
                totalBuilder.setSpan(tagSpan, topLen, topLen + tagTxt.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            descText.setText(totalBuilder, data.isCollsped);
            // Without LinkMovementMethod the tag's clickable span would not react to taps.
            descText.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
            descText.getShowTextView().setLongClickable(false);
            // Each expand or collapse is stored on the bean, and the next bind passes it to both
            // setText and changeCollapsed.
            descText.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(boolean isCollapsed) {
                    data.isCollsped = isCollapsed;
                }
            });
            descText.changeCollapsed(data.isCollsped);
            descText.setVisibility(View.VISIBLE);
        }
    }
}

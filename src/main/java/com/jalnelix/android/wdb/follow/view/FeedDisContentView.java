/*
 * Fills the content area of a discount, full-reduction, group-buy or new-items feed card. bindFeed
 * reads the wrapped feed bean and, if needJump is set, may make the whole view open either the
 * activity's item list or the shop. It builds the description from an optional top marker, an
 * optional clickable hashtag and the trimmed content, and shows the activity state before the
 * activity starts. setCardType picks the header label from frontType. Visibility and listeners are
 * set in every branch, so a rebind replaces what an earlier feed set.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * 折扣、满减、拼团、上新动态的内容view
 */
public class FeedDisContentView extends RelativeLayout{
    private TextView cardTypeView;
    private TextView allItemsView;
    private TextView activityView;
    private MoreTextView descView;

    public FeedDisContentView(Context context) {
        super(context);
        initView(context);
    }

    public FeedDisContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_feed_group_content, this);
        cardTypeView = ((TextView) findViewById(R.id.card_type_tv));
        allItemsView = ((TextView) findViewById(R.id.all_items_tv));
        descView = ((MoreTextView) findViewById(R.id.baby_desc));
        activityView = ((TextView) findViewById(R.id.item_activity_tv));
    }

    /**
     * 绑定微淘信息
     */
    public void bindFeed(final DiscountAndUpdateFeedFlowBeanVap feedFlowBeanVap, final boolean needJump) {
        // Only the wrapped feed is null-checked; a null feed returns before any view is touched.
        final VapDiscountAndUpdateFeedFlowBean feed = feedFlowBeanVap.feed;

        if (null == feed) {
            return;
        }

        // A max-count feed takes precedence over a shop-wide cut; both branches record the same
        // click event name, and any other feed leaves the view unclickable.
        if (needJump) {
            if (feed.isMaxCount()) {
                allItemsView.setText("全部商品");
                allItemsView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 2.0F));
                allItemsView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.wdb_follow_all_item_toitem), null, null, null);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.commitClickEvent("follow_sxcx_all", FeedTrackParams.buildFeedParams((BaseFeedBean) feedFlowBeanVap, feedFlowBeanVap.getUTPosition()));
                        Map<String, String> params = new HashMap<>();
                        // The activity detail route receives the author's authorId as shop_id
                        // together with the feed id.
                        params.put("shop_id", feedFlowBeanVap.authorInfo.authorId);
                        params.put("feed_id", feedFlowBeanVap.feed.getFeedId());
                        WDBRoute.feedActivityDetail(getContext(), params);
                    }
                });
                allItemsView.setVisibility(VISIBLE);
            } else if(feed.isShopCut()){
                allItemsView.setText("进店");
                allItemsView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 2.0F));
                allItemsView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.wdb_follow_all_item_toshop), null, null, null);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.commitClickEvent("follow_sxcx_all", FeedTrackParams.buildFeedParams((BaseFeedBean) feedFlowBeanVap, feedFlowBeanVap.getUTPosition()));
                        Map<String, String> map = new HashMap<>();
                        map.put("shop_id", feedFlowBeanVap.authorInfo.shopId);
                        // The shop route uses the author's shopId and the application context
                        // rather than the view's context.
                        WDBRoute.shopDetail(AppUtil.getAppContext(), map);
                    }
                });
                allItemsView.setVisibility(VISIBLE);
            }
            else {
                allItemsView.setVisibility(GONE);
                setOnClickListener(null);
            }
        } else {
            allItemsView.setVisibility(GONE);
            setOnClickListener(null);
        }

        setCardType(feedFlowBeanVap);

        // The section is built when either content or tag is present; if the tag is empty the
        // content is then non-empty, so the unguarded trim below gets a non-null string.
        if (!TextUtils.isEmpty(feed.feedContent) || !TextUtils.isEmpty(feed.tag)) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();

            String spaceString = "";
            if (feedFlowBeanVap.feed.isShowTop()) {
                // Three spaces hold the top marker: the image span replaces the first two and the
                // third stays as a gap before the text.
                spaceString = "   ";
                // 占位符
                SpannableString holderSpaceString = new SpannableString(spaceString);
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.wdb_follow_tw_top);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                CenteredImageSpan span = new CenteredImageSpan(drawable, 1);
                holderSpaceString.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(holderSpaceString);
            }

            String hashTagString = "";
            if (TextUtils.isEmpty(feed.tag)) {
                spannableString.append(feed.feedContent.trim());
            } else {
                // The tag is wrapped by a formatted string resource and the trimmed content
                // follows it directly; a tag without content yields only the formatted tag.
                hashTagString = String.format(getResources().getString(R.string.wdb_follow_reference_tag_text), feed.tag);
                spannableString.append(hashTagString).append((TextUtils.isEmpty(feed.feedContent) ? "" : feed.feedContent.trim()));
            }

            if (!TextUtils.isEmpty(hashTagString)) {
                final int color = getContext().getResources().getColor(R.color.wdb_follow_feed_tag_color);
                // The tag span starts after the placeholder and covers the formatted tag exactly;
                // e.g. with the marker shown (3 characters) and a formatted tag of length 5 it
                // covers [3, 8). Its click handler records the tag name with the card's tracking
                // params.
                spannableString.setSpan(new TagClickableSpan(feed.tag, color, new TagClickableSpan.TagClickListener() {
                    @Override
                    public void onTagClicked() {
                        NullMap<String, String> params = FeedTrackParams.buildFeedParams((BaseFeedBean) feedFlowBeanVap, feedFlowBeanVap.getUTPosition());
                        params.put("tagName", ((VapDiscountAndUpdateFeedFlowBean) feed).tag);
                        WDUT.commitClickEvent("feedcard_topic", params);
                    }
                }), spaceString.length(), spaceString.length() + hashTagString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            descView.setVisibility(VISIBLE);
            // The text is set with the bean's stored collapse state, which the listener below
            // keeps updated and changeCollapsed reapplies, so expanding or collapsing survives a
            // rebind of the same bean.
            descView.setText(spannableString, feedFlowBeanVap.isCollsped);
            descView.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
            descView.getShowTextView().setLongClickable(false);
            descView.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged(boolean isCollsped) {
                    feedFlowBeanVap.isCollsped = isCollsped;
                }
            });
            descView.changeCollapsed(feedFlowBeanVap.isCollsped);
        } else {
            // The shown text is cleared as well as hidden, so no earlier description remains in
            // the view.
            descView.getShowTextView().setText("");
            descView.setVisibility(GONE);
        }


        // The state line appears only before the activity starts; its text and selected state both
        // come from the feed.
        if (feed.isActivityStart()) {
            activityView.setVisibility(GONE);
        } else {
            activityView.setVisibility(VISIBLE);
            activityView.setText(feed.getActivityStateText());
            activityView.setSelected(feed.getActivityStateSelect());
        }

    }

    /**
     * frontType 40, 42, 41 and 6 each pick a label, and any other value clears it. Counts come
     * from itemCnt, or newItemCount for type 6; e.g. itemCnt 5 with type 40 gives "5件折扣".
     */
    private void setCardType(DiscountAndUpdateFeedFlowBeanVap feedFlowBeanVap){
        if (feedFlowBeanVap.frontType == 40) { // 折扣
            cardTypeView.setText(((VapDiscountAndUpdateFeedFlowBean) feedFlowBeanVap.feed).itemCnt + "件折扣");
        } else if (feedFlowBeanVap.frontType == 42) { // 拼团
            cardTypeView.setText(((VapDiscountAndUpdateFeedFlowBean) feedFlowBeanVap.feed).itemCnt + "件拼团");
        } else if (feedFlowBeanVap.frontType == 41){ // 满减
            StringBuilder builder = new StringBuilder();
            // For type 41 the label names an item or shop-wide reduction and appends ", " plus
            // getReduceResult() only when isShowCutDesc() is true and the result is non-empty; a
            // feed that is neither gets the empty builder, which clears the label.
            if (feedFlowBeanVap.feed.isItemCut()) { // 单品满减
                builder.append("商品满减");
                String result = feedFlowBeanVap.feed.getReduceResult();
                if (feedFlowBeanVap.feed.isShowCutDesc() && !TextUtils.isEmpty(result)) {
                    builder.append(", ");
                    builder.append(result);
                }
                cardTypeView.setText(builder);
            } else if (feedFlowBeanVap.feed.isShopCut()){ // 全店满减
                builder.append("全店满减");
                String result = feedFlowBeanVap.feed.getReduceResult();
                if (feedFlowBeanVap.feed.isShowCutDesc() && !TextUtils.isEmpty(result)) {
                    builder.append(", ");
                    builder.append(result);
                }
                cardTypeView.setText(builder);
            } else { // 未知
                cardTypeView.setText(builder);
            }
        } else if (feedFlowBeanVap.frontType == 6) { // 上新
            cardTypeView.setText(((VapDiscountAndUpdateFeedFlowBean) feedFlowBeanVap.feed).newItemCount + "件上新");
        } else {
            cardTypeView.setText("");
        }
    }
}

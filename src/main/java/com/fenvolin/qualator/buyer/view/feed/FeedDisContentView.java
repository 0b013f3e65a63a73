/*
 * Shows the body of a discount or new-items feed card: a type label, an optional shop entry with a
 * whole-card click, a collapsible description with a clickable topic tag, and an activity state
 * label. bind builds all of this from a DiscountAndUpdateFeedFlowBeanVap and leaves the label to
 * bindCardType, while TopicClickableSpan handles taps on the tag. The collapse state is kept on
 * the bean, so rebinding restores it. Each click first commits a WDUT click event and then opens a
 * WDBRoute page.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtEventNames;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.MoreTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class FeedDisContentView extends RelativeLayout {
    private TextView cardTypeView;
    private TextView allItemsView;
    private TextView activityView;
    private MoreTextView descView;

    public FeedDisContentView(Context context) {
        super(context);
        initViews(context);
    }

    public FeedDisContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_feed_group_content, this);
        cardTypeView = (TextView) findViewById(R.id.card_type_tv);
        allItemsView = (TextView) findViewById(R.id.all_items_tv);
        descView = (MoreTextView) findViewById(R.id.baby_desc);
        activityView = (TextView) findViewById(R.id.item_activity_tv);
    }

    /**
     * Nothing changes when vap.feed is null, so the previous content stays. With shop false the
     * entry label is hidden and the card click is cleared. With shop true the label is chosen by
     * feed.isMaxCount first and feed.isShopCut second.
     */
    public void bind(final DiscountAndUpdateFeedFlowBeanVap vap, boolean shop) {
        final VapDiscountAndUpdateFeedFlowBean feed = vap.feed;
        if (feed != null) {

            if (shop) {
                if (feed.isMaxCount()) {
                    allItemsView.setText("全部商品");
                    allItemsView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 2.0f));
                    allItemsView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.all_item_toitem), null, null, null);
                    // The listener is set on this whole view, not on allItemsView, so a tap
                    // anywhere on the card opens the feed activity detail. It passes the author's
                    // authorId as shop_id.
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("shopId", vap.authorInfo.authorId);
                            maps.put("type", vap.getUtType());
                            maps.put("feedId", String.valueOf(vap.feed.feedId));
                            WDUT.commitClickEvent(UtEventNames.feedClickEvent(vap.pageType), maps);

                            Map<String, String> param = new HashMap<>();
                            param.put("shop_id", vap.authorInfo.authorId);
                            param.put("feed_id", vap.feed.getFeedId());
                            WDBRoute.feedActivityDetail(getContext(), param);

                        }
                    });
                    allItemsView.setVisibility(VISIBLE);
                } else if (feed.isShopCut()) {
                    allItemsView.setText("进店");
                    allItemsView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 2.0f));
                    allItemsView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.all_item_toshop), null, null, null);
                    // This branch uses authorInfo.shopId for both the event and the shop detail
                    // route, and it starts the route from the application context.
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("shopId", vap.authorInfo.shopId);
                            maps.put("type", vap.getUtType());
                            maps.put("feedId", String.valueOf(vap.feed.feedId));
                            WDUT.commitClickEvent(UtEventNames.feedClickEvent(vap.pageType), maps);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("shop_id", vap.authorInfo.shopId);
                            WDBRoute.shopDetail(AppUtil.getAppContext(), map);
                        }
                    });

                    allItemsView.setVisibility(VISIBLE);
                } else {
                    allItemsView.setVisibility(GONE);
                    // Cleared so that a card rebound without an entry label doesn't keep an
                    // earlier click target.
                    setOnClickListener(null);
                }
            } else {
                allItemsView.setVisibility(GONE);
                setOnClickListener(null);
            }

            bindCardType(vap);

            // The description is built only when the content or the tag is present. The content is
            // trimmed before it is appended.
            if (!TextUtils.isEmpty(feed.feedContent) || !TextUtils.isEmpty(feed.tag)) {

                String tag = "";
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                if (TextUtils.isEmpty(feed.tag)) {
                    ssb.append(feed.feedContent.trim());
                } else {
                    // The tag text comes from the wdb_reference_tag_text format string with
                    // feed.tag filled in. The trimmed content follows it directly.
                    tag = String.format(getResources().getString(R.string.wdb_reference_tag_text), feed.tag);
                    String suffix = TextUtils.isEmpty(feed.feedContent) ? "" : feed.feedContent.trim();
                    ssb.append(tag).append(suffix);
                }

                if (!TextUtils.isEmpty(tag)) {
                    // The span covers only the formatted tag, from 0 to its length. The tag takes
                    // the tag colour and its taps open the topic page, while the rest of the text
                    // stays plain.
                    ssb.setSpan(new TopicClickableSpan(feed.tag, getResources().getColor(R.color.wdb_feed_tag_color), vap), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                descView.setCollapsibleText(ssb, vap.isCollsped);
                // LinkMovementMethod is what routes taps on the inner TextView to the
                // TopicClickableSpan.
                descView.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
                descView.setOnExpandStateChangeListener(new MoreTextView.ExpandStateListener() {
                    @Override
                    public void onExpandStateChanged(boolean isExpand) {
                        // Stores the state back on the bean that setCollapsibleText read above.
                        vap.isCollsped = isExpand;
                    }
                });
                descView.setExpandable(true);
            } else {
                // Only the inner text is cleared here. The expand listener and the expandable flag
                // from an earlier bind stay as they were.
                descView.getShowTextView().setText("");
            }
            // The state label shows only while the activity has not started, with its text and
            // selected state taken from the feed.
            if (feed.isActivityStart()) {
                activityView.setVisibility(View.GONE);
            } else {
                activityView.setVisibility(View.VISIBLE);
                activityView.setText(feed.getActivityStateText());
                activityView.setSelected(feed.getActivityStateSelect());
            }
        }

    }

    /**
     * Picks the label by frontType. Types 42 and 40 put itemCnt before their label, so itemCnt 3
     * with type 40 shows "3件折扣". Type 6 puts newItemCount first, and any other type clears the
     * text. For 41 the label is the item or shop reduction text, followed by ", " and
     * getReduceResult() when isShowCutDesc is true and that result is non-empty. If neither cut
     * applies, the builder stays empty and so does the label.
     */
    private void bindCardType(DiscountAndUpdateFeedFlowBeanVap vap) {
        if (vap.frontType == 42) {
            cardTypeView.setText(vap.feed.itemCnt + "件拼团");
        } else if (vap.frontType == 40) {
            cardTypeView.setText(vap.feed.itemCnt + "件折扣");
        } else if (vap.frontType == 41) {
            StringBuilder stringBuilder = new StringBuilder();

            if (vap.feed.isItemCut()) {
                stringBuilder.append("商品满减");
                String vipPriceDesc = vap.feed.getReduceResult();
                if (vap.feed.isShowCutDesc() && !TextUtils.isEmpty(vipPriceDesc)) {
                    stringBuilder.append(", ").append(vipPriceDesc);
                }
                cardTypeView.setText(stringBuilder);
            } else if (vap.feed.isShopCut()) {
                stringBuilder.append("全店满减");
                String vipPriceDesc = vap.feed.getReduceResult();
                if (vap.feed.isShowCutDesc() && !TextUtils.isEmpty(vipPriceDesc)) {
                    stringBuilder.append(", ").append(vipPriceDesc);
                }
                cardTypeView.setText(stringBuilder);
            } else {
                cardTypeView.setText(stringBuilder);
            }


        } else if (vap.frontType == 6) {
            cardTypeView.setText(vap.feed.newItemCount + "件上新");
        } else {
            cardTypeView.setText("");
        }
    }

    /**
     * Click target for the topic prefix in the description. It keeps the tag name, its colour and
     * the bean that supplies the event parameters.
     */
    private static class TopicClickableSpan extends ClickableSpan {
        private String topicName;
        private int textColor;
        private DiscountAndUpdateFeedFlowBeanVap feedVap;

        public TopicClickableSpan(String topicName, @ColorInt int textColor, DiscountAndUpdateFeedFlowBeanVap feedVap) {
            this.topicName = topicName;
            this.textColor = textColor;
            this.feedVap = feedVap;
        }

        @Override
        public void onClick(View widget) {
            NullMap<String,String> argMap = new NullMap<String,String>();
            argMap.put("feedId",String.valueOf(feedVap.feed.feedId));
            argMap.put("shopId",feedVap.authorInfo.shopId);
            argMap.put("type",feedVap.getUtType());
            argMap.put("topicName",topicName);
            // The event name is fixed here, unlike FeedGoodShopTags, which takes its event name
            // from setUtParam.
            WDUT.commitClickEvent("follow_sxcx_topic",argMap);

            Bundle bundle = new Bundle();
            bundle.putString("tagName", topicName);
            // Starts from the application context, with the tag name as the only argument.
            WDBRoute.feedTagDetail(AppUtil.getAppContext(), bundle);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link colour and an underline. Both are then overridden, so the tag
            // is drawn in textColor without an underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(textColor);
        }
    }
}

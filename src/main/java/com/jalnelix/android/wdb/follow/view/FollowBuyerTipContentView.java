/*
 * Builds one buyer-experience card: a name line whose name part is a link, whitespace-stripped
 * content, an avatar and up to three preview images. setData checks the model and creates a header
 * span. On tap, the span sends a tracking event when a feed is supplied and then opens a profile
 * route. setData then fills the text and avatar, calls setContentImgs, and stores the model in
 * itemData last. Because of that order, setContentImgs compares against the previously bound model
 * and can skip rebinding an unchanged image list.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class FollowBuyerTipContentView extends LinearLayout {
    /**
     * This count sizes items while setContentImgs indexes items up to ITEM_IDS.length, so the two
     * must stay equal.
     */
    private static final int TOTAL_UPDATE_AND_DISCOUNT_ITEM_COUNT = 3;
    private static final int[] ITEM_IDS = {R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three};
    private FollowWeiShopUpdateDiscountView updateDiscountView;
    private final FollowUpdateDiscountItem[] items = new FollowUpdateDiscountItem[TOTAL_UPDATE_AND_DISCOUNT_ITEM_COUNT];
    private View picArea;
    private WdImageView shopIcon;
    private TextView buyerInfo;
    private TextView buyerContent;
    /**
     * The previously bound model, compared in setContentImgs to skip redundant image updates.
     */
    private BuyerHeartFeedFlowBean.BuyerHeartExper itemData;
    private String userId;

    public FollowBuyerTipContentView(Context context) {
        this(context, null);
    }

    public FollowBuyerTipContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowBuyerTipContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_buyer_heart_content_layout, this);
        updateDiscountView = findViewById(R.id.wdb_update_discount_view);
        for (int i = 0; i < items.length && i < ITEM_IDS.length; ++i) {
            items[i] = (FollowUpdateDiscountItem) findViewById(ITEM_IDS[i]);
        }

        shopIcon = findViewById(R.id.shop_icon);
        picArea = findViewById(R.id.pic_area);
        buyerInfo = findViewById(R.id.tv_buyer_info);
        buyerContent = findViewById(R.id.tv_buyer_content);
    }

    public void setData(final BuyerHeartFeedFlowBean.BuyerHeartExper model, final BuyerHeartFeedFlowBean feed, final String pageSource) {
        // Only model and creator are required. feed may be null, in which case a tap on the name
        // skips tracking and still navigates.
        if (model == null || model.creator == null) {
            this.setVisibility(GONE);
            return;
        }
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        this.userId = model.creator.userId;
        if (TextUtils.isEmpty(model.getUserName())) {
            buyerInfo.setText("");
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(model.getUserName()).append(" 的买家心得:");
            // The span covers only the name characters, so the appended suffix is not clickable.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (feed != null) {
                        // Tracking reads model.creator.userId captured at bind time, while the
                        // route below reads the userId field, which holds the value from the
                        // latest setData.
                        NullMap<String, String> usedParam = FeedTrackParams.buildFeedParams((BaseFeedBean) feed, pageSource);
                        usedParam.put("userId", model.creator.userId);
                        WDUT.commitClickEvent("feedcard_author", usedParam);
                    }

                    Map<String, String> param = new HashMap<String, String>();
                    param.put("userId", userId);
                    RouteUtils.route(getContext(), RouteUtils.getRouteURL("person_profile", param));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#190000"));
                }
            }, 0, model.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyerInfo.setText(builder);
            buyerInfo.setMovementMethod(LinkMovementMethod.getInstance());
            buyerInfo.setLongClickable(false);
        }
        if (TextUtils.isEmpty(model.getContent())) {
            buyerContent.setText("");
        } else {
            // 去除空格以及回车
            String filteredBuyerMsg = model.getContent().replace("\n", "").replace(" ", "").trim();
            // Every space and newline is removed, not only those at the ends: "a b\nc" becomes
            // "abc". trim then drops remaining edge characters such as tabs or \r.
            buyerContent.setText(filteredBuyerMsg);
        }
        if (!TextUtils.isEmpty(model.creator.headUrl)) {
            shopIcon.load(model.creator.headUrl);
        } else {
            // Clearing the image keeps an earlier avatar from showing when this creator has no
            // head URL.
            shopIcon.clear();
        }
        this.setContentImgs(model);
        // Assigned after setContentImgs, so the next bind's image check compares against this
        // model.
        itemData = model;
    }

    private void setContentImgs(BuyerHeartFeedFlowBean.BuyerHeartExper exper) {
        boolean isMultiImg = exper.pics != null && !exper.pics.isEmpty();
        if (!isMultiImg) {
            picArea.setVisibility(GONE);
            return;
        }

        picArea.setVisibility(VISIBLE);
        // When the previous model's images match per imgEquals, the slots keep their current
        // content and only picArea visibility is refreshed.
        if (itemData != null && itemData.imgEquals(exper.pics)) {
            return;
        }
        updateDiscountView.setVisibility(VISIBLE);
        updateDiscountView.setGap(2);
        FollowWeiShopUpdateDiscountView.Policy policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        // viewSize and drawNum both come to min(pic count, 3): 4 pictures give 3.
        int viewSize = exper.pics.size() > ITEM_IDS.length ? ITEM_IDS.length : exper.pics.size();
        updateDiscountView.setSize(viewSize);
        int drawNum = Math.min(exper.pics.size(), ITEM_IDS.length);
        // For example, picNum 6 with 2 pictures gives 6, which goes to setPosition with the slot
        // index and the drawn count.
        int visiableNum = Math.max(exper.picNum, exper.pics.size());
        updateDiscountView.setPolicy(policy, false);
        // Slots past viewSize are set to GONE so pictures from an earlier model do not stay
        // visible.
        for (int i = 0; i < ITEM_IDS.length; ++i) {
            if (i < viewSize) {
                items[i].edit()
                        .setPosition(visiableNum, i, drawNum)
                        .setImage(exper.pics.get(i))
                        .apply();
                items[i].setVisibility(View.VISIBLE);
            } else {
                items[i].setVisibility(View.GONE);
            }
        }
    }
}

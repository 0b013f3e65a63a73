/*
 * Shows a buyer-experience card or a returning-customer experience card, chosen by the subclass of
 * the bound bean. The body holds an optional description, a tip line with an icon, the author name
 * and the content, and up to three pictures. bindData updates the header flags, then the text,
 * then the pictures. Taps on the body, and taps on description text outside any span, go to
 * onContentClick2. It picks the returning-customer route for item type 68 or 102 and the buyer
 * route otherwise. Both routes commit a click event before any navigation.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.HttpTextView;
import com.jalnelix.android.wdb.business.ui.text.OnNoSpanTextClick;
import com.jalnelix.android.wdb.business.ui.text.SpanTouchListener;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BackUserFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.CenteredImageSpan;
import com.jalnelix.android.wdb.follow.view.FollowUpdateDiscountItem;
import com.jalnelix.android.wdb.follow.view.FollowWeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.RouteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 买家体验、回头客体验内容卡片
 */
public class NewTipViewHolder extends FeedCardViewHolder<BaseFollowCardFeedBean> {

    //最大图片数
    private static final int MAX_PIC_COUNT = 3;
    //图片的ID
    private static final int[] PIC_VIEW_IDS = {
            R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three
    };

    private View picArea;
    /**
     * LayoutInflater.inflate with a non-null root attaches the layout and returns that root, so
     * here this holds the parent passed to createCardContent, and initCardLayout gives it the card
     * click listener.
     */
    private View newTipView;

    private FollowWeiShopUpdateDiscountView updateDiscountView;
    /**
     * Picture slots, indexed the same way as PIC_VIEW_IDS.
     */
    private FollowUpdateDiscountItem[] discountItems;
    private TextView tipDescView;
    private HttpTextView feedDescView;

    private Space tipContentSpace;
    private Space bottomPicSpace;

    public NewTipViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        newTipView = inflater.inflate(R.layout.wdb_follow_new_tip_content, parent);
        return newTipView;
    }

    @Override
    public void initCardLayout(View defaultContentView) {
        tipDescView = defaultContentView.findViewById(R.id.tip_desc);
        picArea = defaultContentView.findViewById(R.id.pic_area);
        // The array is sized by MAX_PIC_COUNT and the loop also stops at the end of PIC_VIEW_IDS,
        // so neither array is read past its length.
        discountItems = new FollowUpdateDiscountItem[MAX_PIC_COUNT];
        updateDiscountView = defaultContentView.findViewById(R.id.wdb_update_discount_view);

        for (int i = 0; i < discountItems.length; i++) {
            if (i >= PIC_VIEW_IDS.length) {
                break;
            }
            discountItems[i] = (FollowUpdateDiscountItem) defaultContentView.findViewById(PIC_VIEW_IDS[i]);
        }
        tipContentSpace = defaultContentView.findViewById(R.id.tip_content_space);
        bottomPicSpace = defaultContentView.findViewById(R.id.bottom_pic_space);
        newTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick2();
            }
        });
        feedDescView = defaultContentView.findViewById(R.id.feed_desc);
        // The listener's no-span callback sends description taps to the same card click as the
        // body.
        SpanTouchListener spanTouchListener = new SpanTouchListener();
        spanTouchListener.setOnNoSpanTextClick(new OnNoSpanTextClick() {
            @Override
            public void onNoSpanClickListener(View v) {
                onContentClick2();
            }
        });
        feedDescView.setOnTouchListener(spanTouchListener);
    }

    @Override
    public void bindData(int position, View contentView, ViewGroup parent, BaseFollowCardFeedBean item) {
        // The header runs first because it adjusts config flags and the bottom picture spacer
        // before the content is filled.
        updateHeader();
        updateAuthor();
        showPics(getPicUrls());
    }

    /**
     * 描述与心得文字
     */
    private void updateAuthor() {
        // buildContent comes from the base card. A null result hides the description.
        SpannableStringBuilder descSpan = buildContent(data.feed);
        if (FollowCommonUtil.isNull(descSpan)) {
            feedDescView.setVisibility(View.GONE);
        } else {
            feedDescView.setVisibility(View.VISIBLE);
            feedDescView.setText(descSpan);
        }

        // The spacer above the tip line is shown only when hasContent reports content.
        tipContentSpace.setVisibility(hasContent() ? View.VISIBLE : View.GONE);
        // As written, buildTipText never returns null, so in practice the tip line is always set
        // and shown.
        SpannableStringBuilder tip = buildTipText();
        if (FollowCommonUtil.isNull(tip)) {
            tipDescView.setVisibility(View.GONE);
        } else {
            tipDescView.setText(tip);
            tipDescView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateHeader() {
        // config can still be null at this point, so the base default config is created first.
        if (config == null) {
            config = super.createConfig();
        }
        // Item types 66 and 68 show the bottom bar and the function button and hide the bottom
        // picture spacer. All other types do the opposite.
        boolean isLive = data.getItemType() == 66 || data.getItemType() == 68;
        config.setShowBottom(isLive).setShowFunBtn(isLive);
        bottomPicSpace.setVisibility(isLive ? View.GONE : View.VISIBLE);
    }

    /**
     * 原始图片
     * @param urls
     */
    private void showPics(List<String> urls) {
        if (FollowCommonUtil.isCollectionEmpty(urls)) {
            picArea.setVisibility(View.GONE);
            return;
        } else {
            picArea.setVisibility(View.VISIBLE);
        }
        updateDiscountView.setVisibility(View.VISIBLE);
        updateDiscountView.setGap(2);
        FollowWeiShopUpdateDiscountView.Policy policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        int imgCount = urls.size();
        // Caps the count at the number of slots. For example, 5 urls show 3 pictures, and 2 urls
        // fill slots 0 and 1 and hide slot 2.
        imgCount = imgCount > PIC_VIEW_IDS.length ? PIC_VIEW_IDS.length : imgCount;
        updateDiscountView.setSize(imgCount);
        updateDiscountView.applyPolicy(policy, false);
        for (int i = 0; i < PIC_VIEW_IDS.length; i++) {
            if (i < imgCount) {
                discountItems[i].builder().imageUrl(urls.get(i)).apply();
                discountItems[i].setVisibility(View.VISIBLE);
            } else {
                discountItems[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the bean's own picture list for the two known bean types and a new empty list for
     * any other type.
     */
    private List<String> getPicUrls() {
        List<String> imageList = new ArrayList<>();
        if (data instanceof BuyerHeartFeedFlowBean) {
            imageList = ((BuyerHeartFeedFlowBean.BuyerHeartFeed) ((BuyerHeartFeedFlowBean) data).feed).buyerExper.pics;
        }
        else if (data instanceof BackUserFeedFlowBean) {
            imageList = ((BackUserFeedFlowBean.BackUserFeed) ((BackUserFeedFlowBean) data).feed).backuserExper.imgList;
        }
        return imageList;
    }

    /**
     * 构建内容
     */
    private SpannableStringBuilder buildTipText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Two-space placeholder. The icon span covers index 0 only, and index 1 stays a space
        // before the author prefix.
        SpannableString span = new SpannableString("  ");
        Drawable drawable = context.getResources().getDrawable(R.drawable.wdb_follow_tip_icon);
        // An image span draws using the drawable's bounds, so bounds are set to its intrinsic
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        span.setSpan(new CenteredImageSpan(drawable, 1), 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(span);
        String userName = getAuthorName();
        if (!FollowCommonUtil.isStringEmpty(userName)) {
            String prefix = " " + userName + ": ";
            builder.append(prefix);
            // The prefix starts at index 2, after the two placeholder characters. For the name
            // "Ann" the prefix " Ann: " has length 6, so the black span covers 2 to 8.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.wdb_follow_black)), 2, prefix.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Content is appended after the colored prefix and keeps the default color.
        builder.append(getContentText());
        return builder;
    }

    private String getAuthorName() {
        String userName = "";
        if (data instanceof BuyerHeartFeedFlowBean) {
            userName = ((BuyerHeartFeedFlowBean.BuyerHeartFeed) ((BuyerHeartFeedFlowBean) data).feed).buyerExper.getUserName();
        } else if (data instanceof BackUserFeedFlowBean) {
            userName = ((BackUserFeedFlowBean.BackUserFeed) ((BackUserFeedFlowBean) data).feed).backuserExper.getUserName();
        }
        return userName;
    }

    private String getContentText() {
        String text = "";
        if (data instanceof BuyerHeartFeedFlowBean) {
            text = ((BuyerHeartFeedFlowBean.BuyerHeartFeed) ((BuyerHeartFeedFlowBean) data).feed).buyerExper.getContent();
        } else if (data instanceof BackUserFeedFlowBean) {
            text = ((BackUserFeedFlowBean.BackUserFeed) ((BackUserFeedFlowBean) data).feed).backuserExper.text;
        }
        return text;
    }

    /**
     * 点击卡片
     */
    private void onContentClick2() {
        if (data == null) {
            return;
        }
        // Types 68 and 102 are treated as returning-customer beans. Every other type is cast to
        // the buyer bean.
        if (data.getItemType() == 68 ||
                data.getItemType() == 102) {
            openBackUserFeed((BackUserFeedFlowBean) data);
        } else {
            openBuyerHeartFeed((BuyerHeartFeedFlowBean) data);
        }
    }

    private void openBuyerHeartFeed(BuyerHeartFeedFlowBean item) {
        if (item == null) {
            return;
        }
        //埋点
        NullMap patramMap = FeedTrackParams.buildFeedParams(item, getPositionKey());
        patramMap.put("contentId", "" + item.feed.buyerExper.id);
        WDUT.commitClickEvent("feedcard_content", patramMap);

        // With item info the tap routes to the buyer tips page. Without it, skipURL is used if
        // present. If neither is available, only the event is logged.
        if (!FollowCommonUtil.isNull(item.getFeed().itemInfo)) {
            NullMap<String, String> param = new NullMap<>(5);
            param.put("id", "" + item.getFeed().buyerExper.id);
            param.put("itemId", item.getFeed().itemInfo.itemId);
            param.put("type", "1");
            param.put("adsk", item.adsk);
            param.put("spoor", item.spoor);
            RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("buyer_tips_feed", param));
        } else if (!TextUtils.isEmpty(item.skipURL)) {
            Nav.from(context).toUri(item.skipURL);
        }
    }

    private void openBackUserFeed(BackUserFeedFlowBean item) {
        // Without a skipURL nothing happens, and no click event is logged either.
        if (TextUtils.isEmpty(item.skipURL)) {
            return;
        }
        //埋点
        NullMap pramsMap = FeedTrackParams.buildFeedParams(item, getPositionKey());
        pramsMap.put("contentId", "" + item.feed.backuserExper.id);
        WDUT.commitClickEvent("feedcard_content", pramsMap);

        Nav.from(context).toUri(item.skipURL);
    }
}

/*
 * Binds one shop card in a feed from the first entry of the shop's top items. It shows the item's
 * image or a looping video, its sales count, tag logos, a quote with creator info (or a single
 * name line), a relation reason, price and point text, up to three tags and an ad label. bindData
 * checks and stores the bean, then bindTopItem resets per-bind state and rebinds every view. A
 * click notifies the listener, then opens item detail, an H5 page or goods detail, and each path
 * commits a click event. The tracking maps reuse imageUrl, pictureType and tabId as left by the
 * last bind.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.common.video.SimpleVideoPanel;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsFeedFlowBean;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.ShopOperationListener;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.PraiseIconSpan;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.view.ItemTagWrapper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;
import java.util.Map;

/**
 * Card holder for GoodShopItemsFeedFlowBean; the views are looked up once in initViews and rebound
 * on each bindData call as the holder is reused.
 */
public class ShopFeedFlowViewHolder extends CardViewHolder<GoodShopItemsFeedFlowBean> {
    private Context context;
    private ShopOperationListener listener;

    protected View itemRoot;
    protected CommonVideoView videoView;
    private WdImageView image;

    private View userInfo;
    private TextView userName;
    private WdImageView userLogo;
    private TextView itemReason;

    private FlowLayout tagArea;
    private TextView itemNameView;
    private TextView itemPriceView;
    private TextView itemPointView;
    private TextView recReason;
    private TextView soldNum;
    private WdImageView itemTag2;
    private WdImageView itemTag;
    private View bottomDivider;

    private TextView adView;

    /**
     * Recomputed on every bind from the top item's buyer experience and passed to
     * setDescriptionText to pick the quoted or plain layout.
     */
    private boolean hasDescription = false;
    private WDBImageSpan imageSpan;
    /**
     * Reset to an empty string at the start of each bind, then set to the top item's main picture;
     * it is also sent in both click tracking maps.
     */
    private String imageUrl;
    /**
     * Set to 0 on every bind and only reported in tracking, so tracked events carry 0 here.
     */
    private int pictureType;
    private int tabId;
    /**
     * Assigned only when the feed is a GoodShopItemsBean; the click handlers and tracking methods
     * read it after binding.
     */
    private GoodShopItemsFeedFlowBean feedFlowBean;
    private String itemTabName;

    private TextView itemContent;

    /**
     * initViews runs here so every view field is set before the first bindData call.
     */
    public ShopFeedFlowViewHolder(View itemView, Context context, ShopOperationListener listener, int tabId, String itemTabName) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        this.tabId = tabId;
        this.itemTabName = itemTabName;
        initViews(itemView);
        // Outline clipping needs API 21, so older devices get square corners; the radius is 9dp
        // converted to pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int textCornerRadius = AppUtil.DensityUtil.dip2px(itemView.getContext(), 9);
            itemView.setClipToOutline(true);
            itemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(textCornerRadius, 0f));
        }
    }

    @Override
    public void initViews(View root) {
        itemRoot = root.findViewById(R.id.item_root);
        image = root.findViewById(R.id.image);
        videoView = root.findViewById(R.id.video_player_view);
        userInfo = root.findViewById(R.id.user_info);
        userLogo = root.findViewById(R.id.user_logo);
        userName = root.findViewById(R.id.user_name);
        itemReason = root.findViewById(R.id.item_reason);
        bottomDivider = root.findViewById(R.id.bottom_div);
        itemContent = root.findViewById(R.id.item_content);
        itemNameView = root.findViewById(R.id.item_name2);
        itemPriceView = root.findViewById(R.id.item_price);
        itemPointView = root.findViewById(R.id.item_point);
        tagArea = root.findViewById(R.id.tag_area);
        // Keeps the tag row to a single line; bindTags adds at most three tags into it.
        tagArea.setMaxLineNum(1);
        itemTag = root.findViewById(R.id.item_tag);
        itemTag2 = root.findViewById(R.id.item_tag2);
        recReason = root.findViewById(R.id.rec_reason);
        soldNum = root.findViewById(R.id.sold_num);
        adView = root.findViewById(R.id.tv_ad);
        // Price and point text are bold from the start; the spans set later only change size or
        // style on parts of them.
        AppUtil.setTypeface(Typeface.BOLD, itemPriceView, itemPointView);
    }

    @Override
    public void bindData(int index, View parentView, ViewGroup parent, GoodShopItemsFeedFlowBean data) {
        // A null bean or feed returns before the position is updated, so the view keeps whatever
        // it showed from its last bind.
        if (data == null || data.feed == null) {
            return;
        }
        setPosition(index);
        setIndexes(data.frontType, data.cardId);
        // Position and indexes are already updated at this point, but for other feed types nothing
        // is rebound and feedFlowBean keeps its previous value.
        if (!(data.feed instanceof GoodShopItemsBean)) {
            return;
        }

        feedFlowBean = data;

        bindTopItem();
    }

    private void bindTopItem() {
        // Recycled holders must not carry the previous card's tracking values or click target, so
        // both are reset before any early return.
        pictureType = 0;
        imageUrl = "";
        itemRoot.setOnClickListener(null);
        // With no usable top item the card is left without a click listener, so a stale item
        // cannot be opened.
        if (feedFlowBean.feed.topItems == null || feedFlowBean.feed.topItems.isEmpty()) {
            return;
        }
        final GuessYouLikeItemNew item = feedFlowBean.feed.topItems.get(0);
        if (item == null) {
            return;
        }
        // imageUrl was just reset, so this always takes the item's main picture; the video view
        // also uses that URL as its cover.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = item.itemMainPic;
        }

        image.load(imageUrl);

        videoView.setVisibility(View.GONE);
        // The video decision comes from the feed, but the video id comes from the top item; the
        // image and video views are shown one at a time.
        boolean hasVideo = feedFlowBean.feed.hasVideo();
        if (hasVideo) {
            videoView.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);

            videoView.setMediaPanel(new SimpleVideoPanel(context));
            videoView.setLooping(true);
            videoView.getDefaultLogicController().setPlayUnique(false);
            videoView.setSpeedMod(5);

            videoView.setVideoId(item.videoId, imageUrl);
        } else {
            videoView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
        }

        // A preset sold text takes priority; otherwise a positive numeric count is formatted by
        // StringUtil, and zero or less hides the view.
        if (!TextUtils.isEmpty(item.itemSoldoutHidden)) {
            soldNum.setText("销量" + item.itemSoldoutHidden);
            soldNum.setVisibility(View.VISIBLE);
        } else if (item.itemSoldout > 0) {
            soldNum.setText("销量" + StringUtil.getSoldNumString(item.itemSoldout));
            soldNum.setVisibility(View.VISIBLE);
        } else {
            soldNum.setVisibility(View.GONE);
        }

        if (item.commonTagList == null || item.commonTagList.isEmpty() || item.commonTagList.get(0) == null) {
            itemTag.setVisibility(View.GONE);
        } else {
            itemTag.setVisibility(View.VISIBLE);
            String logo = item.commonTagList.get(0).logo;
            // The logo's ratio (defaulting to 0.31) is inverted before it is applied; for example,
            // 0.31 becomes an aspect ratio of about 3.23.
            float imageRatio = WDBImageRadioUtils.getImageRatio(logo, 0.31f);
            imageRatio = 1f / imageRatio;
            itemTag.setAspectRatio(imageRatio);
            itemTag.load(logo);
        }

        if (!TextUtils.isEmpty(feedFlowBean.feed.shopSpecialLogo)) {
            itemTag2.setVisibility(View.VISIBLE);
            float imageRatio = WDBImageRadioUtils.getImageRatio(feedFlowBean.feed.shopSpecialLogo, 0.31f);
            imageRatio = 1f / imageRatio;
            itemTag2.setAspectRatio(imageRatio);
            itemTag2.load(feedFlowBean.feed.shopSpecialLogo);
        } else {
            itemTag2.setVisibility(View.GONE);
        }

        // With a buyer description, the name line, a two-line quote and the creator are shown.
        // Without one, the item name moves into itemContent on one line and the user views are
        // hidden.
        if (item.buyerExperienceInfo != null && !TextUtils.isEmpty(item.buyerExperienceInfo.description)) {
            hasDescription = true;

            userInfo.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.itemName)) {
                itemNameView.setText(item.itemName.trim());
                itemNameView.setVisibility(View.VISIBLE);
            } else {
                itemNameView.setVisibility(View.GONE);
            }
            setDescriptionText(item.buyerExperienceInfo.description, hasDescription);
            itemContent.setMaxLines(2);
            bindCreator(item.buyerExperienceInfo.creator, item.buyerExperienceInfo.recommendReason);
        } else {
            hasDescription = false;

            userInfo.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);

            itemNameView.setVisibility(View.GONE);
            hideCreator();
            itemContent.setMaxLines(1);
            setDescriptionText(item.itemName, hasDescription);
        }

        // Relation content from the item wins; otherwise the followed-shop label appears only when
        // the current user's collect flag equals 1.
        if (TextUtils.isEmpty(item.shopRealtionContent)) {
            if (feedFlowBean.currentUserInfo != null && feedFlowBean.currentUserInfo.getIsCollectShop() == 1) {
                recReason.setVisibility(View.VISIBLE);
                recReason.setText("关注的店");
            } else {
                recReason.setVisibility(View.GONE);
            }
        } else {
            recReason.setVisibility(View.VISIBLE);
            recReason.setText(item.shopRealtionContent);
        }

        // The price text is the currency resource followed by the formatted price. The first
        // character and the part from the decimal point are set to 12dip; for "¥12.50" the decimal
        // index is 3, so "¥" and ".50" shrink and "12" keeps the view's size.
        String textPrice = context.getString(R.string.wdb_homepage_rmb) + item.getFormatShowPrice();
        final SpannableString stringSpannable = new SpannableString(textPrice);
        int index = textPrice.indexOf(".");
        // Any exception from setSpan is printed and skipped, so the price is still shown, only
        // without the size changes.
        try {
            stringSpannable.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (index > 0) {
                stringSpannable.setSpan(new AbsoluteSizeSpan(12, true), index, textPrice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        itemPriceView.setText(stringSpannable);

        if (item.showPointPrice) {
            itemPointView.setVisibility(View.VISIBLE);
            // Spans cover from index 1 to length minus 2, so only the number is styled. For
            // "+100积分" (length 6) that is indices 1 to 4, i.e. "100". The size is converted to
            // pixels because this AbsoluteSizeSpan is built without the dip flag.
            SpannableString itemPointStr = new SpannableString("+" + item.itemPoint + "积分");
            itemPointStr.setSpan(new StyleSpan(Typeface.BOLD), 1, itemPointStr.length() - 2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int textSize = AppUtil.DensityUtil.dip2px(context, 12f);
            itemPointStr.setSpan(new AbsoluteSizeSpan(textSize), 1,
                    itemPointStr.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            itemPointView.setText(itemPointStr);
        } else {
            itemPointView.setVisibility(View.GONE);
        }

        // Always runs, so the tag row is either rebuilt or hidden for the current item.
        bindTags(item.tagList);

        // The ad label needs a data type title and is suppressed whenever a video is shown.
        if (!TextUtils.isEmpty(feedFlowBean.dataTypeTitle) && !hasVideo) {
            adView.setVisibility(View.VISIBLE);
            adView.setText(feedFlowBean.dataTypeTitle);
        } else {
            adView.setVisibility(View.GONE);
        }

        // On each click, a tag click is reported first, then the shop operation, then one of three
        // routes is taken. The handler captures this bind's item.
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyItemTagClick();
                operateShop();
                // When routeToItemDetail handles the click, tracking records enterType "0".
                // Otherwise a non-empty feed target URL opens H5, and if there is none, goods
                // detail opens.
                if (routeToItemDetail(feedFlowBean, item.itemId, item.adsk, item.spoor)) {
                    trackFindPicClick(item, true);
                } else if (!TextUtils.isEmpty(feedFlowBean.feed.targetUrl)){
                    openH5AndTrack(feedFlowBean.feed.targetUrl, item);
                } else {
                    openGoodsDetail(item);
                }
            }
        });
    }

    /**
     * The plain layout uses font 0 and sets the text as given, possibly null. The quoted layout
     * prepends a placeholder character that a quote icon span replaces, and an empty description
     * clears the text.
     */
    private void setDescriptionText(String description, boolean hasDescription) {
        if (!hasDescription) {
            FontUtils.changeViewFont(itemContent, 0);
            itemContent.setText(description);
        } else {
            if (!TextUtils.isEmpty(description)) {
                Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_leftqoute);
                // Bounds must be set before the drawable is used in a span; the intrinsic size
                // keeps the icon at its natural dimensions.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                PraiseIconSpan imageSpan = new PraiseIconSpan(drawable);
                StringBuilder builder = new StringBuilder();
                builder.append("图 ").append(description);
                SpannableString spannableString = new SpannableString(builder);
                // The span covers only index 0, the placeholder character, so the icon draws in
                // its place and the space after it separates the icon from the description.
                spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                FontUtils.changeViewFont(itemContent, 1);
                itemContent.setText(spannableString);
            } else {
                itemContent.setText("");
            }
        }
    }

    /**
     * Shows the creator's avatar and name, and shows the reason line only when the reason is
     * non-empty.
     */
    private void bindCreator(GoodShopItemsBean.SayingUser creator, String reason) {
        // A null creator hides the user views.
        if (creator == null) {
            hideCreator();
            return;
        }
        userLogo.setVisibility(View.VISIBLE);
        userLogo.load(creator.headUrl);
        userName.setVisibility(View.VISIBLE);
        // A null or empty nickname clears the text, so no stale name from a previous bind remains.
        if (!TextUtils.isEmpty(creator.nickName)) {
            userName.setText(creator.nickName.trim());
        } else {
            userName.setText("");
        }
        if (TextUtils.isEmpty(reason)) {
            itemReason.setVisibility(View.GONE);
        } else {
            itemReason.setVisibility(View.VISIBLE);
            itemReason.setText(reason);
        }
    }

    private void hideCreator() {
        userName.setVisibility(View.GONE);
        itemReason.setVisibility(View.GONE);
        userLogo.setVisibility(View.GONE);
    }

    /**
     * A null or empty list hides the row. Otherwise the old tag views are removed and at most the
     * first three tags are added, each wrapper getting its index.
     */
    private void bindTags(List<GuessYouLikeItemNew.ItemTagInfo> tags) {
        if (tags == null || tags.isEmpty()) {
            tagArea.setVisibility(View.GONE);
            return;
        }
        int tagSize = Math.min(3, tags.size());
        tagArea.setVisibility(View.VISIBLE);
        tagArea.removeAllViewsInLayout();
        for (int i = 0; i < tagSize; i++) {
            final GuessYouLikeItemNew.ItemTagInfo tagInfo = tags.get(i);
            ItemTagWrapper wrapper = new ItemTagWrapper(context, i);
            wrapper.setTagData(tagInfo);
            tagArea.addView(wrapper);
        }
    }

    private void openGoodsDetail(GuessYouLikeItemNew item) {
        trackFindPicClick(item, false);

        // The item's spoor is preferred, falling back to the bean's spoor when it is empty; the
        // tracking methods use the same rule.
        String spoor = TextUtils.isEmpty(item.spoor) ? feedFlowBean.spoor: item.spoor;
        // 跳转到商详
        Map<String, String> map = new NullMap<>();
        // NullMap is used for all route and tracking parameters, so item fields that may be null
        // are put straight in.
        map.put("product_id" ,item.itemId);
        map.put("spoor" ,spoor);
        map.put("isOfficialRec" , "1");
        map.put("shopId" ,feedFlowBean.feed.shopId);
        map.put("adsk" ,item.adsk);
        map.put("sk" ,item.sk);
        map.put("actionId" ,feedFlowBean.actionId);
        WDBRoute.goodsDetail(context, map);
    }

    /**
     * enterDetail is true when routeToItemDetail handled the click and false from openGoodsDetail,
     * giving enterType "0" or "1". The index is fixed at "0" because only the first top item is
     * bound.
     */
    private void trackFindPicClick(GuessYouLikeItemNew item, Boolean enterDetail) {
        String spoor = TextUtils.isEmpty(item.spoor) ? feedFlowBean.spoor: item.spoor;
        // 跳转到商详页的时候提交UT日志
        Map map = new NullMap<>();
        map.put("shopId" , feedFlowBean.feed.shopId);
        map.put("targetUrl", "");
        map.put("itemId" , item.itemId);
        map.put("spoor" ,spoor);
        map.put("positionIndex", getPositionIndex());
        map.put("index", "0");
        map.put("cardType", getCardType());
        map.put("adsk" ,item.adsk);
        map.put("isPoint", item.isPointPrice+"");
        map.put("imageUrl", imageUrl);
        map.put("pictureType", pictureType+"");
        map.put("tabId", tabId+"");
        // contentType falls back to "0" when there is no praise object or its type is empty;
        // openH5AndTrack uses the same rule.
        map.put("contentType", feedFlowBean.feed.praiseDO != null && !TextUtils.isEmpty(feedFlowBean.feed.praiseDO.praiseType) ? feedFlowBean.feed.praiseDO.praiseType : "0");
        map.put("catId",String.valueOf(feedFlowBean.catId));
        map.put("videoId", feedFlowBean.feed.getVideoId());
        map.put("enterType", enterDetail ? "0" : "1");

        // The tab name key is added only when the constructor received a non-empty name.
        if(!TextUtils.isEmpty(itemTabName)){
            map.put("itemTabName", itemTabName);
        }

        WDUT.commitClickEvent("find_pic", map);
    }

    /**
     * Opens the target URL as a static H5 page before tracking. The event name differs from the
     * detail click, the URL is sent with its query stripped, and contentId is added only when a
     * praise object exists.
     */
    private void openH5AndTrack(String targetUrl, GuessYouLikeItemNew item) {
        HybridClient.toStaticH5(context, targetUrl);

        String spoor = TextUtils.isEmpty(item.spoor) ? feedFlowBean.spoor: item.spoor;
        Map map = new NullMap<>();
        map.put("shopId" , feedFlowBean.feed.shopId);
        map.put("itemId" , item.itemId);
        map.put("spoor" ,spoor);
        map.put("positionIndex", getPositionIndex());
        map.put("cardType", getCardType());
        map.put("adsk" ,item.adsk);
        map.put("imageUrl", imageUrl);
        map.put("pictureType", pictureType+"");
        map.put("tabId", tabId+"");
        map.put("targetUrl", TrackUtil.stripQuery(feedFlowBean.feed.targetUrl));
        if(feedFlowBean.feed.praiseDO!=null){
            map.put("contentId",feedFlowBean.feed.praiseDO.praiseId);
        }
        map.put("contentType", feedFlowBean.feed.praiseDO != null && !TextUtils.isEmpty(feedFlowBean.feed.praiseDO.praiseType) ? feedFlowBean.feed.praiseDO.praiseType : "0");
        map.put("catId",String.valueOf(feedFlowBean.catId));
        map.put("videoId", feedFlowBean.feed.getVideoId());
        WDUT.commitClickEvent("feedcard_expitem", map);
    }

    private void operateShop() {
        // Reports this card's position, the click time in milliseconds and the item index to the
        // shared listener.
        listener.operateShop(position, System.currentTimeMillis(), getItemIndex());
    }

    /**
     * Checks at most the first three tags of the first top item and calls clickItem once, on the
     * first tag whose type is 11; no other type triggers it.
     */
    private void notifyItemTagClick(){
        if(feedFlowBean == null || feedFlowBean.feed == null) {
            return;
        }

        if(feedFlowBean.feed.topItems != null && feedFlowBean.feed.topItems.size() > 0){
            final List<GuessYouLikeItemNew.ItemTagInfo> tags = feedFlowBean.feed.topItems.get(0).tagList;
            if(tags != null && tags.size() > 0){
                int tagSize = Math.min(3, tags.size());
                GuessYouLikeItemNew.ItemTagInfo tag;
                for (int i = 0; i < tagSize; i++) {
                    tag = tags.get(i);
                    if (tag != null && tag.type == 11) {
                        listener.clickItem(position, feedFlowBean.feed.topItems.get(0).itemId);
                        break;
                    }
                }
            }
        }
    }
}

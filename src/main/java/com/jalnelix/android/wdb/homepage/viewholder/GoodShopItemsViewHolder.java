/*
 * Renders a feed card for the first top item of a shop feed entry. It shows a main picture or a
 * looping video, a sales count and a logo tag. It then shows either a buyer-experience block (item
 * name, quoted description, creator avatar and reason) or a bold single-line name. Below that come
 * a price with shrunken currency and decimals, an optional point price, and either a recommend
 * reason or up to three tags. bindData stores the card and calls bindContent, which fills every
 * view and installs a click listener. A click reports to the ShopOperationListener, then routes to
 * a handled detail, an H5 page or the goods detail, committing a tracking event.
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

public class GoodShopItemsViewHolder extends CardViewHolder<GoodShopItemsFeedFlowBean> {
    /**
     * Inner container found by R.id.item_root; it, not the view given to the constructor, receives
     * the click listener.
     */
    private View root;

    /**
     * 主商品图
     */
    private WdImageView mainImage;
    /**
     * 主商品视频
     */
    private CommonVideoView videoView;
    private WdImageView userLogo;
    private TextView userName;
    private TextView reason;

    //图文
    private TextView content;
    //体验式
    private TextView itemName;
    // 分割线
    private View bottomDivider;
    //商品信息
    private TextView price;
    private TextView point;
    private FlowLayout tagArea;
    private TextView recReason;
    private WdImageView tagImage;
    //销量
    private TextView soldNum;
    private View userInfo;
    private WDBImageSpan imageSpan;

    private Context context;
    private ShopOperationListener listener;
    /**
     * Card from the last successful bind; the click listener and tracking methods read it when
     * clicked, so they always see the latest bind.
     */
    private GoodShopItemsFeedFlowBean feedItem;
    /**
     * Main picture URL, reset on each bindContent and sent as imageUrl by both tracking methods.
     */
    private String imageUrl;
    private int tabId;
    private String tabName;

    // 图文标识
    private int pictureType;
    /**
     * Set by bindContent from whether buyerExperienceInfo carries a description; it selects how
     * setDescription lays out the content text.
     */
    private boolean hasExperience = false;

    private TextView adTag;
    /**
     * Second argument passed to WDBImageRadioUtils.getImageRatio when sizing the logo tag image.
     */
    private static final float offset = 0.31f;

    /**
     * Keeps the listener, tab id and tab name for click reporting and tracking, then binds the
     * child views; on API 21 and later the whole item is clipped to a rounded rectangle of 9dp
     * radius through an outline provider.
     */
    public GoodShopItemsViewHolder(View item, Context context, ShopOperationListener listener, int tabId, String tabName) {
        super(item);
        this.context = context;
        this.listener = listener;
        this.tabId = tabId;
        this.tabName = tabName;
        initViews(item);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int radius = AppUtil.DensityUtil.dip2px(item.getContext(), 9);
            item.setClipToOutline(true);
            item.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 0));
        }

    }

    @Override
    public void initViews(View root) {
        this.root = root.findViewById(R.id.item_root);
        mainImage = root.findViewById(R.id.image);

        videoView = root.findViewById(R.id.video_player_view);

        userInfo = root.findViewById(R.id.user_info);
        userLogo = root.findViewById(R.id.user_logo);
        userName = root.findViewById(R.id.user_name);
        reason = root.findViewById(R.id.item_reason);
        bottomDivider = root.findViewById(R.id.bottom_div);

        content = root.findViewById(R.id.item_content);
        itemName = root.findViewById(R.id.item_name2);
        price = root.findViewById(R.id.item_price);
        point = root.findViewById(R.id.item_point);
        tagArea = root.findViewById(R.id.tag_area);
        // The tag FlowLayout is limited to a single line of tags.
        tagArea.setMaxLineNum(1);
        tagImage = root.findViewById(R.id.item_tag);
        recReason = root.findViewById(R.id.rec_reason);
        //销量
        soldNum = root.findViewById(R.id.sold_num);
        adTag = root.findViewById(R.id.tv_ad);
        // Style 1 equals Typeface.BOLD and 0 equals Typeface.NORMAL, so price and points render
        // bold and the sales count normal.
        AppUtil.setTypeface(1, price, point);
        AppUtil.setTypeface(0, soldNum);
    }



    @Override
    public void bindData(int position,  View root, ViewGroup parent,GoodShopItemsFeedFlowBean data) {
        // A null card or feed returns before the position is touched; a feed that is not a
        // GoodShopItemsBean updates position and indexes but leaves feedItem and the views from
        // the previous bind.
        if (data == null || data.feed == null) {
            return;
        }
        setPosition(position);
        setIndexes(data.frontType, data.cardId);
        if (!(data.feed instanceof GoodShopItemsBean)) {
            return;
        }
        feedItem = data;
        bindContent();
    }

    private void bindContent() {
        // Per-bind tracking state is reset first; the early returns below leave the views and the
        // old click listener from the previous bind.
        pictureType = 0;
        imageUrl = "";
        if (feedItem.feed.topItems == null || feedItem.feed.topItems.isEmpty()) {
            return;
        }
        // Only the first top item is displayed and tracked.
        final GuessYouLikeItemNew item = feedItem.feed.topItems.get(0);
        if (item == null) {
            return;
        }

        // imageUrl was just cleared, so this always takes the item's main picture.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = item.itemMainPic;
        }
        mainImage.load(imageUrl);

        videoView.setVisibility(View.GONE);

        // Video and picture are exclusive: with a video the image is hidden and the player loops,
        // given the video id together with the main picture URL; otherwise the player stays
        // hidden.
        boolean hasVideo = feedItem.feed.hasVideo();
        if (hasVideo) { // 展示视频
            videoView.setVisibility(View.VISIBLE);
            mainImage.setVisibility(View.GONE);
            videoView.setMediaPanel(new SimpleVideoPanel(context));
            videoView.setLooping(true);
            videoView.getDefaultLogicController().setPlayUnique(false);
            videoView.setSpeedMod(5);
            videoView.setVideoId(item.videoId, imageUrl);
        } else { // 展示图片资源
            videoView.setVisibility(View.GONE);
            mainImage.setVisibility(View.VISIBLE);
        }

        //销量
        if (!TextUtils.isEmpty(item.itemSoldoutHidden)) {
            soldNum.setText("销量" + item.itemSoldoutHidden);
            soldNum.setVisibility(View.VISIBLE);
        } else if (item.itemSoldout > 0) {
            soldNum.setText("销量" + StringUtil.getSoldNumString(item.itemSoldout));
            soldNum.setVisibility(View.VISIBLE);
        } else {
            soldNum.setVisibility(View.GONE);
        }

        // A null list, an empty list or a null first entry hides the logo; otherwise the first
        // tag's logo is loaded with aspect ratio 1/ratio from WDBImageRadioUtils.
        if (item.commonTagList != null
                && !item.commonTagList.isEmpty() && item.commonTagList.get(0) != null) {
            tagImage.setVisibility(View.VISIBLE);
            String url = item.commonTagList.get(0).logo;
            float ratio = WDBImageRadioUtils.getImageRatio(url, offset);
            tagImage.setAspectRatio(1 / ratio);
            tagImage.load(url);
        } else {
            tagImage.setVisibility(View.GONE);
        }
        // With an experience description the user info, divider, trimmed item name, two-line
        // quoted description and creator are shown; without one the item name becomes the bold
        // one-line content and all user views are hidden.
        if (item.buyerExperienceInfo != null
                && !TextUtils.isEmpty(item.buyerExperienceInfo.description)) {
            hasExperience = true;
            userInfo.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.itemName)) {
                itemName.setText(item.itemName.trim());
                itemName.setVisibility(View.VISIBLE);
            } else {
                itemName.setVisibility(View.GONE);
            }
            setDescription(item.buyerExperienceInfo.description, hasExperience);
            content.setMaxLines(2);
            bindUser(item.buyerExperienceInfo.creator, item.buyerExperienceInfo.recommendReason);

        } else {
            hasExperience = false;
            userInfo.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            itemName.setVisibility(View.GONE);
            hideUser();
            content.setMaxLines(1);
            setDescription(item.itemName, hasExperience);
        }

        // Example: with a one-character currency prefix and a formatted price "12.50", the prefix
        // (0..1) and ".50" (from idx 3 to the end) drop to 12dp; with no decimal point only the
        // prefix shrinks.
        String priceText = context.getString(R.string.wdb_homepage_rmb) + item.getFormatShowPrice();
        SpannableString pSpan = new SpannableString(priceText);
        int idx = priceText.indexOf(".");
        // An empty priceText would make the 0..1 span throw; the catch logs it and the unstyled
        // text is still set.
        try {
            pSpan.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (idx > 0) {
                pSpan.setSpan(new AbsoluteSizeSpan(12, true), idx, priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        price.setText(pSpan);
        if (item.showPointPrice) {
            point.setVisibility(View.VISIBLE);
            // Example: itemPoint 300 gives "+300积分" of length 6, so the bold 12dp spans cover
            // indices 1 to 4, the number only; the size is converted with dip2px because this
            // AbsoluteSizeSpan takes pixels.
            String src = "+" + item.itemPoint + "积分";
            SpannableString sp = new SpannableString(src);
            sp.setSpan(new StyleSpan(Typeface.BOLD), 1, sp.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int contentSize = AppUtil.DensityUtil.dip2px(context, 12);
            sp.setSpan(new AbsoluteSizeSpan(contentSize), 1, sp.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            point.setText(sp);
        } else {
            point.setVisibility(View.GONE);
        }

        // A recommend reason replaces the tag row; without one bindTags fills it and the reason
        // view is hidden.
        if (TextUtils.isEmpty(item.recommendReason)) {
            bindTags(item.tagList);
            recReason.setVisibility(View.GONE);
        } else {
            tagArea.setVisibility(View.GONE);
            recReason.setVisibility(View.VISIBLE);
            recReason.setText(item.recommendReason);
        }

        // The ad-type title is shown only on picture cards; a video card always hides it.
        if (!TextUtils.isEmpty(feedItem.dataTypeTitle) && !hasVideo) {
            adTag.setVisibility(View.VISIBLE);
            adTag.setText(feedItem.dataTypeTitle);
        } else {
            adTag.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind that reaches here and captures this bind's item;
        // it reports tags, then the shop operation, then navigates.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportItemClick();
                reportShopOperation();
                // If routeToItemDetail handles the click it is tracked with enterType 0; otherwise
                // a feed targetUrl opens as an H5 page with its own event, and without one the
                // goods detail opens and is tracked with enterType 1.
                if (routeToItemDetail(feedItem, item.itemId, item.adsk, item.spoor)) {
                    //item的点击埋点
                    trackPicClick(item, true);
                } else {
                    //有跳转链接时打开H5页面，否则打开商品详情
                    if (!TextUtils.isEmpty(feedItem.feed.targetUrl)) {
                        trackCardExpose(feedItem.feed.targetUrl, item);
                    } else {
                        openGoodsDetail(item);
                    }
                }
            }
        });

    }

    /**
     * With experience, a placeholder "图 " is prefixed and its first character replaced by a
     * PraiseIconSpan of the left-quote drawable at intrinsic size, then set bold; an empty
     * description clears the text. Without experience FontUtils bolds the view and the text is set
     * unchanged.
     */
    private void setDescription(String content1, boolean hasExperience) {
        if (!hasExperience) {
            FontUtils.changeViewFont(content, Typeface.BOLD);
            content.setText(content1);
        } else {
            if (!TextUtils.isEmpty(content1)) {
                Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_leftqoute);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                PraiseIconSpan is = new PraiseIconSpan(drawable);
                // 首字符作为占位，由引号图标替换
                StringBuilder builder = new StringBuilder("图 ");
                builder.append(content1);
                SpannableString spanString = new SpannableString(builder);
                spanString.setSpan(is, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                content.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                content.setText(spanString);
            } else {
                content.setText("");
            }
        }
    }

    private void bindUser(GoodShopItemsBean.SayingUser creator, String recommendReason) {
        // A null creator hides the user views and returns.
        if (creator == null) {
            hideUser();
            return;
        }
        // For a non-null creator the avatar and name always show, the name empty when nickName is
        // empty; the reason view appears only for a non-empty recommendReason.
        userLogo.setVisibility(View.VISIBLE);
        userLogo.load(creator.headUrl);
        userName.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(creator.nickName)) {
            userName.setText(creator.nickName.trim());
        } else {
            userName.setText("");
        }
        if (TextUtils.isEmpty(recommendReason)) {
            reason.setVisibility(View.GONE);
            return;
        } else {
            reason.setVisibility(View.VISIBLE);
        }
        reason.setText(recommendReason);
    }

    private void hideUser() {
        userName.setVisibility(View.GONE);
        reason.setVisibility(View.GONE);
        userLogo.setVisibility(View.GONE);
    }

    /**
     * Null or empty hides the row; otherwise the previous bind's tags are cleared and at most the
     * first three are added, each ItemTagWrapper given its index.
     */
    private void bindTags(List<GuessYouLikeItemNew.ItemTagInfo> tagInfos) {
        if (tagInfos == null || tagInfos.isEmpty()) {
            tagArea.setVisibility(View.GONE);
            return;
        }
        int size = Math.min(3, tagInfos.size());
        tagArea.setVisibility(View.VISIBLE);
        tagArea.removeAllViewsInLayout();
        for (int i = 0; i < size; i++) {
            GuessYouLikeItemNew.ItemTagInfo tagInfo = tagInfos.get(i);
            ItemTagWrapper tag = new ItemTagWrapper(context, i);
            tag.setTagData(tagInfo);
            tagArea.addView(tag);
        }
    }

    private void openGoodsDetail(GuessYouLikeItemNew item) {
        // The item's spoor falls back to the card's when empty; the click is tracked with
        // enterType 1 before the goods detail opens, and isOfficialRec is fixed at "1".
        String spoor = TextUtils.isEmpty(item.spoor) ? feedItem.spoor : item.spoor;
        trackPicClick(item,false);
        Map params = new NullMap();
        params.put("product_id", item.itemId);
        params.put("spoor", spoor);
        params.put("isOfficialRec", "1");
        params.put("shopId", feedItem.feed.shopId);
        params.put("adsk", item.adsk);
        params.put("sk", item.sk);
        params.put("actionId", feedItem.actionId);
        WDBRoute.goodsDetail(context, params);
    }

    /**
     * 图文点击埋点
     * @param item2
     * @param fromPreview true时enterType为0，否则为1
     */
    private void trackPicClick(GuessYouLikeItemNew item2, Boolean fromPreview) {
        // contentType is praiseDO.praiseType, or "0" when praiseDO is null or the type empty;
        // itemTabName is added only for a non-empty tab name.
        String spoor = TextUtils.isEmpty(item2.spoor) ? feedItem.spoor : item2.spoor;
        Map params = new NullMap();
        params.put("shopId", feedItem.feed.shopId);
        params.put("targetUrl", "");
        params.put("itemId", item2.itemId);
        params.put("spoor", spoor);
        params.put("positionIndex", getPositionIndex());
        //默认都为0
        params.put("index", "0");
        params.put("cardType", getCardType());
        params.put("adsk", item2.adsk);
        params.put("isPoint", "" + item2.isPointPrice);
        params.put("imageUrl", imageUrl);
        params.put("pictureType", "" + pictureType);
        params.put("tabId", "" + tabId);
        params.put("contentType", feedItem.feed.praiseDO == null
                || TextUtils.isEmpty(feedItem.feed.praiseDO.praiseType) ? "0" : feedItem.feed.praiseDO.praiseType);
        params.put("catId", String.valueOf(feedItem.catId));
        params.put("videoId", feedItem.feed.getVideoId());
        params.put("enterType", fromPreview ? "0" : "1");
        if (!TextUtils.isEmpty(tabName)) {
            params.put("itemTabName", tabName);
        }
        WDUT.commitClickEvent("find_pic", params);
    }

    /**
     * 打开卡片跳转链接并上报点击埋点
     * @param targetUrl
     * @param item
     */
    private void trackCardExpose(String targetUrl, GuessYouLikeItemNew item) {
        // The H5 page is opened before tracking; the tracked targetUrl goes through
        // TrackUtil.stripQuery, and contentId is added only when praiseDO exists.
        HybridClient.toStaticH5(context, targetUrl);
        String spoor = TextUtils.isEmpty(item.spoor) ? feedItem.spoor : item.spoor;
        Map params = new NullMap();
        params.put("shopId", feedItem.feed.shopId);
        params.put("itemId", item.itemId);
        params.put("spoor", spoor);
        params.put("positionIndex", getPositionIndex());
        params.put("cardType", getCardType());
        params.put("adsk", item.adsk);
        params.put("imageUrl", imageUrl);
        params.put("pictureType", "" + pictureType);
        params.put("tabId", "" + tabId);
        params.put("targetUrl", TrackUtil.stripQuery(feedItem.feed.targetUrl));
        //补充contentId
        String type = "0";
        if (feedItem.feed.praiseDO != null) {
            params.put("contentId", feedItem.feed.praiseDO.praiseId);
            if (!TextUtils.isEmpty(feedItem.feed.praiseDO.praiseType)) {
                type = feedItem.feed.praiseDO.praiseType;
            }
        }
        params.put("contentType", type);
        params.put("catId", String.valueOf(feedItem.catId));
        params.put("videoId", feedItem.feed.getVideoId());
        WDUT.commitClickEvent("feedcard_expitem", params);
    }

    private void reportShopOperation() {
        // Passes the bound position, the click time in milliseconds and the item index to the
        // listener.
        listener.operateShop(position, System.currentTimeMillis(), getItemIndex());

    }

    /**
     * Calls listener.clickItem once with the first top item's id when any of its first three tags
     * has type 11; a missing card, feed, item list or tag list returns silently.
     */
    private void reportItemClick() {
        if (feedItem == null) {
            return;
        }
        if (feedItem.feed == null) {
            return;
        }
        if (feedItem.feed.topItems == null || feedItem.feed.topItems.size() <= 0) {
            return;
        }
        List<GuessYouLikeItemNew.ItemTagInfo> tagInfos = feedItem.feed.topItems.get(0).tagList;
        if (tagInfos == null || tagInfos.size() <= 0) {
            return;
        }
        int size = Math.min(3, tagInfos.size());
        for (int i = 0; i < size; i++) {
            GuessYouLikeItemNew.ItemTagInfo itemTagInfo = tagInfos.get(i);
            if (itemTagInfo != null && itemTagInfo.type == 11) {
                listener.clickItem(position, feedItem.feed.topItems.get(0).itemId);
                break;
            }
        }
    }
}

/*
 * Binds one shop card in the home feed. bindData checks the item, records its position and card
 * type, then fills the product strip, the shop header and the tag row, in that order. Every bind
 * step reads the feedItem field that bindData sets. The click listeners it installs also read that
 * field when tapped, so they act on whichever item was bound last. A tap on the header, a product,
 * the customer-saying area, a tag or the collect button commits a click event with the shop id,
 * spoor and position, and the first three also open a page.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.LinearCircleLayout;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsFeedFlowBean;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.SellerTagInfo;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.view.HomeCollectBtn;
import com.jalnelix.android.wdb.homepage.view.HomePicItem;
import com.jalnelix.android.wdb.homepage.view.HomeShopTagLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCardViewHolder extends CardViewHolder<GoodShopItemsFeedFlowBean> {

    private Context context;
    private View userInfo;
    /**
     * Three product slots, filled once in initViews from itemIds. bindTopItems shows at most three
     * products, however many topItems the shop has.
     */
    private HomePicItem[] picItems = new HomePicItem[3];
    /**
     * Static and shared by every holder; the slot at index i is looked up from the id at index i.
     */
    private static final int[] itemIds = {R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three};
    private HomeCollectBtn collectBtn;
    private WdImageView avatarIcon;
    private TextView userName;
    private GoodShopItemsFeedFlowBean feedItem;
    private HomeShopTagLayout shopTagLayout;
    private WdImageView imgGlobal, imgIcon2;
    private TextView subTitle, subTitle2;
    /**
     * Recomputed on every bind and passed to each HomePicItem.bind, so it must be set before
     * bindTopItems runs.
     */
    private boolean hasDataType = false;
    private TextView backUser;
    private TextView sayingNum;
    private TextView location;
    private View backUserArea;
    private View backLine;
    private View divider;
    private LinearCircleLayout userIcons;
    private View picArea;
    /**
     * Fixed per holder by the constructor; the location view shows only when this is true and the
     * shop has a non-empty shopCity.
     */
    private boolean showCity = false;
    /**
     * Handed to shopTagLayout on every bind that has recommend tags.
     */
    private String city;

    public ShopCardViewHolder(View itemView, Context host, String city, boolean showCity) {
        super(itemView);
        context = host;
        this.city = city;
        this.showCity = showCity;
        // Views are looked up once here and reused for every later bind of this holder.
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        avatarIcon = itemView.findViewById(R.id.avatar_icon);
        userName = itemView.findViewById(R.id.user_name);
        // Bounded by both arrays, so a length mismatch between picItems and itemIds cannot index
        // past either one.
        for (int i = 0; i < picItems.length && i < itemIds.length; i++) {
            picItems[i] = (HomePicItem) itemView.findViewById(itemIds[i]);
        }
        collectBtn = itemView.findViewById(R.id.wdb_dynamic_collect_tv);
        shopTagLayout = itemView.findViewById(R.id.shop_tags);
        subTitle = (TextView) itemView.findViewById(R.id.sub_title);
        subTitle2 = (TextView) itemView.findViewById(R.id.sub_title2);
        imgGlobal = (WdImageView) itemView.findViewById(R.id.img_global);
        imgIcon2 = (WdImageView) itemView.findViewById(R.id.img_icon2);
        userInfo = itemView.findViewById(R.id.user_info);
        backUser = itemView.findViewById(R.id.back_user);
        sayingNum = itemView.findViewById(R.id.saying_num);
        backUserArea = itemView.findViewById(R.id.back_user_area);
        backLine = itemView.findViewById(R.id.back_line);
        divider = itemView.findViewById(R.id.divider);
        userIcons = itemView.findViewById(R.id.user_icons);
        picArea = itemView.findViewById(R.id.pic_area);
        location = itemView.findViewById(R.id.wdb_location);
    }

    @Override
    public void bindData(int position, View parent, ViewGroup container, GoodShopItemsFeedFlowBean itemData) {
        // Returns before setPosition, so a null item or feed leaves the previous position, card
        // type and view contents in place.
        if (itemData == null || itemData.feed == null) {
            return;
        }
        setPosition(position);
        setItemIndex(itemData.frontType);
        // This check comes after setPosition and setItemIndex, so a feed of another type updates
        // tracking indexes but leaves every view untouched.
        if (!(itemData.feed instanceof GoodShopItemsBean)) {
            return;
        }
        hasDataType = !TextUtils.isEmpty(itemData.dataTypeTitle);
        // Must be assigned before the three bind calls below, since they and every listener they
        // install read feedItem rather than itemData.
        feedItem = itemData;
        bindTopItems();
        bindShopInfo();
        bindTags();
    }

    private void bindShopInfo() {
        avatarIcon.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(feedItem.feed.shopName)) {
            userName.setVisibility(View.GONE);
        } else {
            userName.setText(feedItem.feed.shopName);
            userName.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(feedItem.feed.shopLogo)) {
            avatarIcon.showImgWithUri(feedItem.feed.shopLogo);
        } else {
            avatarIcon.showImgWithResId(R.drawable.wdb_homepage_default_user_avatar);
        }
        // The listener reads feedItem when tapped, not when installed, so after a rebind it
        // reports the newly bound shop.
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackShopClick(feedItem.feed, feedItem.spoor, "tag_shop");
            }
        });

        bindSaying(feedItem.feed.sayingNum, feedItem.feed.saying, feedItem.feed.sayingAuthors);
        // The collect button is hidden when there is no current user info, or when the token from
        // AuthorityManager equals this shop's id.
        if (feedItem.currentUserInfo == null
                || TextUtils.equals(AuthorityManager.getFenvolinToken(context), feedItem.feed.shopId)) {
            collectBtn.setVisibility(View.GONE);
        } else {
            collectBtn.setVisibility(View.VISIBLE);
            collectBtn.setShowText(feedItem.showText);
            // The button starts in the collected state only when isCollectShop is exactly 1.
            // CollectTarget carries the shop id, adsk and actionId for the button's own use.
            collectBtn.setCollectState(new HomeCollectBtn.CollectListener() {
                @Override
                public void onCollectChanged(boolean follow) {
                    // Writes the new state back into the model, so a later rebind of the same item
                    // shows the toggled state.
                    feedItem.currentUserInfo.isCollectShop = follow ? 1 : 0;
                    Map<String, String> params = new NullMap<>();
                    params.put("shopId", feedItem.feed.shopId);
                    params.put("spoor", feedItem.spoor);
                    params.put("adsk", feedItem.adsk);
                    params.put("sk", feedItem.feed.sk);
                    params.put("actionId", feedItem.actionId);
                    params.put("positionIndex", getPositionIndex());
                    params.put("cardType", getItemIndex());
                    params.put("shopNoteSpoor", feedItem.feed.shopNoteSpoor);
                    if (follow) {
                        WDUT.commitClickEvent("tag_follow", params);
                    } else {
                        WDUT.commitClickEvent("tag_unfollow", params);
                    }
                }
            }, feedItem.currentUserInfo.isCollectShop == 1, new HomeCollectBtn.CollectTarget(feedItem.feed.shopId, feedItem.adsk, feedItem.actionId));
        }
        // The divider shows only when both the rate text and a sold count exist. For example, rate
        // "35%" with payedTotal 120 shows both texts and the divider, while an empty rate hides
        // the divider whatever the count.
        final boolean hasSold = feedItem.feed.payedTotal > 0;
        if (!TextUtils.isEmpty(feedItem.feed.repurRatePercent)) {
            subTitle.setText("回头率" + feedItem.feed.repurRatePercent);
            if (hasSold) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        } else {
            subTitle.setText("");
            divider.setVisibility(View.GONE);
        }
        // When nothing has sold, subTitle2 is only cleared; its visibility is left as an earlier
        // bind set it.
        if (hasSold) {
            subTitle2.setVisibility(View.VISIBLE);
            subTitle2.setText(feedItem.feed.payedTotal + "人买过");
        } else {
            subTitle2.setText("");
        }
        // Only the first two label URLs are used; each one drives its own image, and an empty URL
        // hides that image.
        List<String> labels = feedItem.feed.shopLabelsForList;
        if (labels != null && !labels.isEmpty()) {
            if (!TextUtils.isEmpty(labels.get(0))) {
                imgGlobal.setVisibility(View.VISIBLE);
                // The value from WDBImageRadioUtils.getImageRatio for the URL, called with 0.31f
                // as its second argument, is inverted. A returned 0.5 gives an aspect ratio of
                // 2.0.
                imgGlobal.setAspectRatio(1.0f / WDBImageRadioUtils.getImageRatio(labels.get(0), 0.31f));
                imgGlobal.load(labels.get(0));
            } else {
                imgGlobal.setVisibility(View.GONE);
            }

            if (labels.size() > 1 && !TextUtils.isEmpty(labels.get(1))) {
                imgIcon2.setVisibility(View.VISIBLE);
                imgIcon2.setAspectRatio(1.0f / WDBImageRadioUtils.getImageRatio(labels.get(1), 0.31f));
                imgIcon2.load(labels.get(1));
            } else {
                imgIcon2.setVisibility(View.GONE);
            }
        } else {
            imgGlobal.setVisibility(View.GONE);
            imgIcon2.setVisibility(View.GONE);
        }
    }

    private void bindSaying(String sayingCount, final GoodShopItemsBean.UserSaying userSaying, List<GoodShopItemsBean.SayingUser> userIds) {
        if (userSaying != null && !TextUtils.isEmpty(userSaying.text)) {
            // 有数据，判断下面是否有line
            if (TextUtils.isEmpty(feedItem.feed.recommendReason)
                    && (feedItem.feed.recommendTags == null
                    || feedItem.feed.recommendTags.size() <= 0)) {
                // The separator is hidden when the shop has neither a recommend reason nor any
                // recommend tags.
                backLine.setVisibility(View.GONE);
            } else {
                backLine.setVisibility(View.VISIBLE);
            }
            backUser.setVisibility(View.VISIBLE);
            backUserArea.setVisibility(View.VISIBLE);
            // One listener serves both the text and its area, and opens the saying list with this
            // saying's id on top.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBacktalk(userSaying.id);
                }
            };
            backUser.setOnClickListener(clickListener);
            backUserArea.setOnClickListener(clickListener);
            // Avatar URLs come from extractUserHeads, which gives an empty list for null or empty
            // input.
            userIcons.setData(extractUserHeads(userIds));
            // Any exception from formatting the count or parsing the HTML is swallowed, and
            // sayingNum then keeps its previous text.
            try {
                // Colored HTML spans around the count, which StringUtil.getSoldNumString formats
                // from the raw sayingNum string.
                String content = "<font color=\"#333333\">回头客说 - </font> <font color=\"#F2263F\">" + StringUtil.getSoldNumString(sayingCount) + "</font><font color=\"#373c43\">条</font> <font color=\"#2a2a2a\">";
                sayingNum.setText(Html.fromHtml(content));
            } catch (Exception e) {

            }
            backUser.setText(userSaying.text);
        } else {
            backUser.setVisibility(View.GONE);
            backUserArea.setVisibility(View.GONE);
            backLine.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list in the same order as userList, with one entry per user (possibly null
     * URLs), and never returns null.
     */
    private List<String> extractUserHeads(List<GoodShopItemsBean.SayingUser> userList) {
        List<String> result = new ArrayList<>();
        if (userList == null || userList.isEmpty()) {
            return result;
        }
        for (GoodShopItemsBean.SayingUser user : userList) {
            result.add(user.userHeadUrl);
        }
        return result;
    }

    private void bindTopItems() {
        // With no top items, the whole picture area is hidden and the slots are left as they were.
        if (feedItem.feed.topItems == null || feedItem.feed.topItems.isEmpty()) {
            picArea.setVisibility(View.GONE);
            return;
        }
        picArea.setVisibility(View.VISIBLE);
        // maxSize is the smaller of the slot count and the item count: 5 items give 3, and 2 items
        // give 2.
        int maxSize = picItems.length < feedItem.feed.topItems.size() ? picItems.length : feedItem.feed.topItems.size();
        for (int i = 0; i < maxSize; i++) {
            final GuessYouLikeItemNew item = feedItem.feed.topItems.get(i);
            // A null item is skipped, so its slot keeps whatever visibility and content an earlier
            // bind left.
            if (item == null) {
                continue;
            }
            picItems[i].setVisibility(View.VISIBLE);
            picItems[i].bind(item, i, hasDataType);
            // Unlike the other listeners, this one captures the item itself through the final
            // local, not through feedItem.
            picItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGoodsDetail(item);
                }
            });
        }
        // Unused slots become INVISIBLE, not GONE, so they keep their space. With 2 items, only
        // slot index 2 is hidden. The literal 3 matches the length of picItems.
        if (maxSize < 3) {
            for (int i = maxSize; i < 3; i++) {
                picItems[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindTags() {
        if (showCity && !TextUtils.isEmpty(feedItem.feed.shopCity)) {
            location.setText(feedItem.feed.shopCity);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        List<SellerTagInfo> tagInfoList = feedItem.feed.recommendTags;
        if (tagInfoList == null || tagInfoList.size() <= 0) {
            shopTagLayout.setVisibility(View.GONE);
        } else {
            shopTagLayout.setVisibility(View.VISIBLE);
            // The tag layout gets "#" as its placeholder string, plus the list and the city passed
            // to the constructor.
            shopTagLayout.setPlaceHolderStr("#");
            shopTagLayout.setTags(tagInfoList);
            shopTagLayout.setCity(city);
            shopTagLayout.setTagClickListener(new HomeShopTagLayout.OnTagClickListener() {
                @Override
                public void onTagClick(SellerTagInfo tagInfo) {
                    Map<String, String> params = new NullMap<>();
                    params.put("shopId", feedItem.feed.shopId);
                    params.put("spoor", feedItem.spoor);
                    // Appending "" turns tagId into a string whatever its declared type.
                    params.put("tagId", tagInfo.tagId + "");
                    params.put("positionIndex", getPositionIndex());
                    params.put("cardType", getItemIndex());
                    WDUT.commitClickEvent("tag_tag", params);
                }
            });
        }
    }

    /**
     * Commits the backtalk click event, then navigates through Nav to the saying list. The shop id
     * and saying id go in as the shopId and topSayingId query parameters. This map is a plain
     * HashMap, not a NullMap.
     */
    private void openBacktalk(String backTalkId) {
        Map<String, String> params = new HashMap<>();
        params.put("backtalkId", backTalkId);
        params.put("shopId", feedItem.feed.shopId);
        params.put("spoor", feedItem.spoor);
        params.put("adsk", feedItem.adsk);
        params.put("positionIndex", getPositionIndex());
        params.put("cardType", getItemIndex());
        WDUT.commitClickEvent("tag_backtalk", params);
        String shopId = feedItem.feed.shopId;
        Nav nav = Nav.from(context);
        nav.toUri("weidianbuyer://wdb/repur_say_list" + "?shopId=" + shopId + "&topSayingId=" + backTalkId);
    }

    /**
     * Commits the event named by trackId, then routes to shop detail with the app context. The
     * route arguments use the key "shop_id" where the tracking map uses "shopId".
     */
    private void trackShopClick(GoodShopItemsBean currentShop, String spoor, final String trackId) {
        final Map<String, String> params = new NullMap<>();
        params.put("shopId", currentShop.shopId);
        params.put("spoor", spoor);
        params.put("adsk", feedItem.adsk);
        params.put("positionIndex", getPositionIndex());
        params.put("cardType", getItemIndex());
        WDUT.commitClickEvent(trackId, params);

        Map<String, String> bizArgs = new NullMap<>();
        bizArgs.put("shop_id", currentShop.shopId);
        bizArgs.put("spoor", spoor);
        bizArgs.put("adsk", feedItem.adsk);
        bizArgs.put("actionId", feedItem.actionId);
        WDBRoute.shopDetail(AppUtil.getAppContext(), bizArgs);
    }

    /**
     * Prefers the product's own spoor and falls back to the card's: a product spoor "abc" is used
     * as is, while an empty one yields feedItem.spoor. The same spoor goes to both tracking and
     * routing.
     */
    private void openGoodsDetail(GuessYouLikeItemNew currentGood) {
        String spoor;
        if (TextUtils.isEmpty(currentGood.spoor)) {
            spoor = feedItem.spoor;
        } else {
            spoor = currentGood.spoor;
        }

        final Map<String, String> params = new NullMap<>();
        params.put("shopId", feedItem.feed.shopId);
        params.put("itemId", currentGood.itemId);
        params.put("spoor", spoor);
        params.put("adsk", feedItem.adsk);
        params.put("positionIndex", getPositionIndex());
        params.put("cardType", getItemIndex());

        WDUT.commitClickEvent("tag_pic", params);

        Map<String, String> bizArgs = new NullMap<>();
        bizArgs.put("product_id", currentGood.itemId);
        bizArgs.put("spoor", spoor);
        // Always marks the goods page as an official recommendation with "1".
        bizArgs.put("isOfficialRec", "1");
        bizArgs.put("shopId", feedItem.feed.shopId);
        bizArgs.put("adsk", feedItem.adsk);
        bizArgs.put("sk", currentGood.sk);
        bizArgs.put("actionId", feedItem.actionId);
        // Routes with the holder's context, unlike the shop route, which uses the app context.
        WDBRoute.goodsDetail(context, bizArgs);
    }

}

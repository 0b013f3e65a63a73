/*
 * Binds one follow-feed card. bindViews looks up the child views once and builds the collect,
 * click and pre-draw listeners, and bindItem then fills those views from the current data for each
 * item. Author info is bound on every bindItem call. The content area is filled by the back-user
 * or buyer-heart path, chosen by frontType, and each path stores skipUrl for the content click to
 * read later. The listeners read the inherited data field when their event fires, so they act on
 * whatever item is bound at that moment.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BackUserFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FollowMessageCollectBtn;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.feed.FeedCallback;

/**
 * Feed card with author info and either a buyer-heart or a back-user experience.
 */

public class FollowCardViewHolder extends BaseFeedViewHolder<BaseFollowCardFeedBean> {

    protected WdImageView avatarView;
    protected TextView userNameView;
    protected FollowMessageCollectBtn collectBtn;
    protected FollowMessageCollectBtn.CollectListener collectListener;
    protected TextView publishTimeView;
    protected TextView shopRelationView;
    protected TextView deleteView;
    /**
     * Handed to the delete dialog as its callback.
     */
    protected FeedCallback feedListener;

    protected WdImageView contentImage;
    protected TextView moreNumView;
    protected TextView contentText;
    protected TextView titleView;
    protected TextView recContentView;

    protected Context itemContext;
    private View userInfoView;
    private View contentLayout;
    private View imgLayout;
    /**
     * Link opened by the back-user content click. The content binders set it, and reset it to an
     * empty string when the experience data is missing, so a recycled view does not open the
     * previous item's link.
     */
    private String skipUrl;
    /**
     * Created once in bindViews. Each buyer-heart bind whose title is non-empty adds it to the
     * title's observer again.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public FollowCardViewHolder(View itemView) {
        super(itemView);
        // Cached for resources, navigation, dialogs and screen width.
        itemContext = itemView.getContext();
    }

    @Override
    public void bindViews(final View itemView) {
        avatarView = itemView.findViewById(R.id.avatar_icon);
        userNameView = itemView.findViewById(R.id.user_name);
        deleteView = itemView.findViewById(R.id.wdb_delete_message);
        collectBtn = itemView.findViewById(R.id.wdb_dynamic_message_shop_collect);
        publishTimeView = itemView.findViewById(R.id.publish_time);
        shopRelationView = itemView.findViewById(R.id.shop_relation_desc);
        contentImage = itemView.findViewById(R.id.content_img);
        contentText = itemView.findViewById(R.id.tv_content);
        titleView = itemView.findViewById(R.id.tv_title);
        recContentView = itemView.findViewById(R.id.tv_rec_content);
        moreNumView = itemView.findViewById(R.id.more_num_tv);
        userInfoView = itemView.findViewById(R.id.user_info);
        contentLayout = itemView.findViewById(R.id.content_layout);
        imgLayout = itemView.findViewById(R.id.img_layout);

        // One instance serves every bind of collectBtn. Only onCollectChanged does anything: it
        // updates the local follow flag before tracking, so the bound data matches the button.
        collectListener = new FollowMessageCollectBtn.CollectListener() {

            @Override
            public void onCollectChanged(boolean willCollect) {
                data.currentUserInfo.followUser = willCollect;
                NullMap<String, String> params = FeedTrackParams.buildFeedParams(data);
                // followType is "0" when the user follows and "1" when the user unfollows.
                params.put("followType", willCollect ? "0" : "1");
                WDUT.commitClickEvent("buyerfeed_follow", params);
                // Broadcasts a user_collect message built from the author id and the new state,
                // for other subscribers of the messager.
                WDMessager.getInstance().post("user_collect", FeedCardUtil.buildUserCollectEvent(data.authorInfo.authorId, willCollect));
            }

            @Override
            public void onCollectStart(boolean willCollect) {

            }

            @Override
            public void onCollectFinish(boolean collected) {

            }
        };

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }

                // 102: back-user experience card
                if (data.frontType == 102) {
                    // With no stored link (missing experience data or an empty skipURL), the click
                    // is ignored and nothing is tracked.
                    if (TextUtils.isEmpty(skipUrl)) {
                        return;
                    }
                    NullMap<String, String> params = FeedTrackParams.buildFeedParams(data);
                    params.put("contentId", getContentId());
                    WDUT.commitClickEvent("feedcard_content", params);
                    Nav.from(itemContext).toUri(skipUrl);
                // 101: buyer-heart experience card
                } else if (data.frontType == 101) {
                    NullMap<String, String> params = FeedTrackParams.buildFeedParams(data);
                    params.put("contentId", getContentId());
                    WDUT.commitClickEvent("feedcard_content", params);
                    // Capacity 5 matches the five keys put below.
                    NullMap<String, String> param = new NullMap<>(5);

                    BuyerHeartFeedFlowBean flowBean = (BuyerHeartFeedFlowBean) data;
                    // The click has already been tracked at this point, so a card without itemInfo
                    // or buyerExper is counted but does not navigate.
                    if (FollowCommonUtil.isNull(flowBean.getFeed().itemInfo)
                            || FollowCommonUtil.isNull(flowBean.getFeed().buyerExper)) {
                        return;
                    }
                    param.put("id", flowBean.getFeed().buyerExper.id + "");
                    param.put("itemId", flowBean.getFeed().itemInfo.itemId);
                    param.put("type", "1");
                    param.put("adsk", flowBean.adsk);
                    param.put("spoor", data.spoor);

                    // The 101 path does not read skipUrl. It builds its route from the experience
                    // id, item id, type, adsk and spoor under the buyer_tips_feed key.
                    RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("buyer_tips_feed", param));
                }

            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current data, feedListener and the item context.
                FeedCardUtil.showDeleteDialog(data, feedListener, itemContext);
            }
        });
        // Content shows one line when the title overflows its width, otherwise two
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Reads the title at draw time, after bindBuyerHeartText has set it.
                String content = titleView.getText().toString();
                // Removed before measuring, so the check runs once per add. The next bind with a
                // title adds it again.
                titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
                int tw = titleView.getMeasuredWidth();
                float contentWidth = titleView.getPaint().measureText(content);
                // A ratio above 1 means the one-line title text is wider than the view. For
                // example, 420px of text in a 360px view gives 1.17 and the content drops to one
                // line, while 300px of text gives 0.83 and keeps two lines.
                if (contentWidth / tw > 1) {
                    contentText.setLines(1);
                    contentText.setMaxLines(1);
                } else {
                    contentText.setLines(2);
                    contentText.setMaxLines(2);
                }
                Log.i("tester6", "measureW:" + titleView.getMeasuredWidth() + "__mw2:" + contentText.getMeasuredWidth() + "__tpw:" + titleView.getPaint().measureText(content));
                // Returning false cancels this drawing pass. The setLines calls request a new
                // layout, so the next pass uses the new line count.
                return false;
            }
        };
    }


    /**
     * The helpers below read the inherited data field, not the data parameter. Any frontType other
     * than 101 or 102 leaves the content views as the previous bind left them.
     */
    @Override
    public void bindItem(int position, View itemView, ViewGroup parent, BaseFollowCardFeedBean data, FeedCallback listener) {
        super.bindItem(position, itemView, parent, data, listener);
        bindAuthorInfo();

        if (data.frontType == 102) {
            bindBackUserContent();
        } else if (data.frontType == 101) {
            bindBuyerHeartContent();
        }
    }

    /**
     * With no author, only the avatar, the name and the profile click are reset before returning.
     */
    private void bindAuthorInfo() {
        if (data.authorInfo == null) {
            avatarView.setOnClickListener(null);
            userInfoView.setOnClickListener(null);
            avatarView.setImageDrawable(null);
            userNameView.setText("");
            return;
        }
        userNameView.setText(data.authorInfo.authorName);
        int width = AppUtil.getScreenWidth(itemContext);
        // Caps the name at half the screen width. For example, a 1080px screen gives a 540px
        // maximum.
        userNameView.setMaxWidth(Math.round(0.5f * width));
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonalProfile();
            }
        });

        // An empty or missing logo falls back to the default avatar drawable.
        if (!TextUtils.isEmpty(data.authorInfo.authorLogo)) {
            avatarView.load(data.authorInfo.authorLogo);
        } else {
            avatarView.showImgWithResId(R.drawable.wdb_follow_default_user_avatar);
        }
        FeedCardUtil.bindShopRelation(shopRelationView, data);

        FeedCardUtil.bindShowTime(data, publishTimeView);

        // When isAuthor() is true the collect button is hidden; otherwise it is shown and bound.
        if (data.isAuthor()) {
            collectBtn.setVisibility(View.GONE);
        } else {
            bindCollectButton();
        }
    }

    /**
     * Rebinds the shared listener to this author's shop and author ids and sets the initial
     * followed state from currentUserInfo, with the cancel dialog, toast and auto-hide turned off.
     * It needs non-null authorInfo and currentUserInfo; bindAuthorInfo calls it only after the
     * authorInfo check.
     */
    public void bindCollectButton() {
        collectBtn.setVisibility(View.VISIBLE);
        collectBtn.bind(collectListener,
                FollowMessageCollectBtn.CollectTarget.of(data.authorInfo.shopId,
                        data.authorInfo.authorId))
                .setFollowed(data.currentUserInfo.isFollowUser())
                .setShowCancelDialog(false)
                .setShowToast(false)
                .setAutoHide(false);
    }

    /**
     * A frontType of 101 on data that is not a BuyerHeartFeedFlowBean returns without touching any
     * view.
     */
    private void bindBuyerHeartContent() {
        if (!(data instanceof BuyerHeartFeedFlowBean)) {
            return;
        }
        BuyerHeartFeedFlowBean buyerHeartFeed = (BuyerHeartFeedFlowBean) data;
        if (!FollowCommonUtil.isNull(buyerHeartFeed.getFeed()) &&
                !FollowCommonUtil.isNull(buyerHeartFeed.getFeed().buyerExper)) {

            BuyerHeartFeedFlowBean.BuyerHeartExper experInfo = buyerHeartFeed.getFeed().buyerExper;
            contentLayout.setVisibility(View.VISIBLE);
            bindBuyerHeartImages(experInfo, buyerHeartFeed);
            bindBuyerHeartText(experInfo);
            // The link text falls back to a fixed label when itemInfo or its itemName is missing.
            if (!FollowCommonUtil.isNull(buyerHeartFeed.getFeed()) &&
                    !FollowCommonUtil.isNull(buyerHeartFeed.getFeed().itemInfo) && !FollowCommonUtil.isStringEmpty(buyerHeartFeed.getFeed().itemInfo.itemName)) {
                recContentView.setText(buyerHeartFeed.getFeed().itemInfo.itemName);
            } else {
                recContentView.setText("去看看");
            }
            recContentView.setVisibility(View.VISIBLE);
            skipUrl = buyerHeartFeed.skipURL;
        } else {
            // Hides the image and link and blanks both texts, so a recycled view shows nothing
            // from its previous item.
            imgLayout.setVisibility(View.GONE);
            recContentView.setVisibility(View.GONE);
            contentText.setText("");
            titleView.setText("");
            skipUrl = "";

        }

    }

    /**
     * A frontType of 102 on data that is not a BackUserFeedFlowBean returns without touching any
     * view.
     */
    private void bindBackUserContent() {
        if (!(data instanceof BackUserFeedFlowBean)) {
            return;
        }
        BackUserFeedFlowBean backUserFeedFlowBean = (BackUserFeedFlowBean) data;
        if (!FollowCommonUtil.isNull(backUserFeedFlowBean.getFeed()) &&
                !FollowCommonUtil.isNull(backUserFeedFlowBean.getFeed().backuserExper)) {

            BackUserFeedFlowBean.BackUserExper experInfo = backUserFeedFlowBean.getFeed().backuserExper;
            contentLayout.setVisibility(View.VISIBLE);
            bindBackUserImages(experInfo);
            titleView.setVisibility(View.GONE);
            // Resets the line limit, because the pre-draw listener from an earlier buyer-heart
            // bind may have set it to one or two.
            contentText.setMaxLines(3);
            if (FollowCommonUtil.isStringEmpty(experInfo.text)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(experInfo.text);
                contentText.setVisibility(View.VISIBLE);
            }
            // Resets the colour, because a buyer-heart bind with a title turns the content gray.
            contentText.setTextColor(itemContext.getResources().getColor(R.color.wdb_follow_black01));
            if (FollowCommonUtil.isCollectionEmpty(experInfo.recItems)) {
                recContentView.setText("去看看");
            } else {
                // For example, 12 recommended items give countText "12", and the span below
                // colours indices 5 to 7 (end exclusive) with the red00 colour.
                String countText = String.valueOf(experInfo.recItems.size());
                SpannableStringBuilder spannableString = new SpannableStringBuilder("推荐买过的" + countText + "件商品");
                ForegroundColorSpan blackspan = new ForegroundColorSpan(itemContext.getResources().getColor(R.color.wdb_follow_red00));
                // highlight the item count that follows the 5-character prefix
                spannableString.setSpan(blackspan, 5, 5 + countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                recContentView.setText(spannableString);
            }
            recContentView.setVisibility(View.VISIBLE);
            skipUrl = backUserFeedFlowBean.skipURL;
        } else {
            imgLayout.setVisibility(View.GONE);
            recContentView.setVisibility(View.GONE);
            contentText.setText("");
            titleView.setText("");
            skipUrl = "";
        }
    }

    /**
     * Picks the first non-empty URL in imgList, then falls back to the first non-empty itemMainPic
     * among recItems. For example, imgList ["", "", "b"] yields "b" at i=2. An all-empty list ends
     * with imgUrl still empty, which sends the search to recItems.
     */
    private void bindBackUserImages(BackUserFeedFlowBean.BackUserExper experInfo) {
        String imgUrl = "";
        if (!FollowCommonUtil.isCollectionEmpty(experInfo.imgList)) {
            imgUrl = experInfo.imgList.get(0);
            int i = 0;
            while (FollowCommonUtil.isStringEmpty(imgUrl)) {
                i++;
                if (experInfo.imgList.size() <= i) {
                    break;
                } else {
                    imgUrl = experInfo.imgList.get(i);
                }
            }
        }

        if (FollowCommonUtil.isStringEmpty(imgUrl) && !FollowCommonUtil.isCollectionEmpty(experInfo.recItems)) {
            imgUrl = experInfo.recItems.get(0).itemMainPic;
            int i = 0;
            while (FollowCommonUtil.isStringEmpty(imgUrl)) {
                i++;
                if (experInfo.recItems.size() <= i) {
                    break;
                } else {
                    imgUrl = experInfo.recItems.get(i).itemMainPic;
                }
            }
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imgLayout.setVisibility(View.GONE);
        } else {
            imgLayout.setVisibility(View.VISIBLE);
            contentImage.load(imgUrl);
            // The badge counts pictures beyond the one shown and comes from picNum, not from the
            // list size. picNum 4 shows "+3"; picNum 0 or 1 hides the badge.
            int num = experInfo.picNum - 1;
            if (num > 0) {
                moreNumView.setText("+" + num);
                moreNumView.setVisibility(View.VISIBLE);
            } else {
                moreNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same first-non-empty scan over pics, but falls back to the single image URL of
     * itemInfo instead of a list of items.
     */
    private void bindBuyerHeartImages(BuyerHeartFeedFlowBean.BuyerHeartExper experInfo, BuyerHeartFeedFlowBean bean) {
        String imgUrl = "";
        if (!FollowCommonUtil.isCollectionEmpty(experInfo.pics)) {
            imgUrl = experInfo.pics.get(0);
            int i = 0;
            while (FollowCommonUtil.isStringEmpty(imgUrl)) {
                i++;
                if (experInfo.pics.size() <= i) {
                    break;
                } else {
                    imgUrl = experInfo.pics.get(i);
                }
            }
        }
        if (FollowCommonUtil.isStringEmpty(imgUrl)) {
            if (!FollowCommonUtil.isNull(bean.feed) && !FollowCommonUtil.isNull(bean.feed.itemInfo)) {
                imgUrl = bean.feed.itemInfo.getImgUrl();
            }
        }

        if (TextUtils.isEmpty(imgUrl)) {
            imgLayout.setVisibility(View.GONE);
        } else {
            imgLayout.setVisibility(View.VISIBLE);
            contentImage.load(imgUrl);

            int num = experInfo.picNum - 1;
            if (num > 0) {
                moreNumView.setText("+" + num);
                moreNumView.setVisibility(View.VISIBLE);
            } else {
                moreNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When title and content are both empty, the content is blanked and the title hidden, but
     * contentText keeps its previous visibility. With only content, the content gets three lines
     * in black. With a title, the content turns gray and the pre-draw listener later picks one or
     * two lines.
     */
    private void bindBuyerHeartText(BuyerHeartFeedFlowBean.BuyerHeartExper experInfo) {
        if (FollowCommonUtil.isStringEmpty(experInfo.title) && FollowCommonUtil.isStringEmpty(experInfo.content)) {
            contentText.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            String title = experInfo.title;
            String content = experInfo.content;
            if (FollowCommonUtil.isStringEmpty(title)) {
                titleView.setVisibility(View.GONE);
                contentText.setMaxLines(3);
                contentText.setTextColor(itemContext.getResources().getColor(R.color.wdb_follow_black01));
            } else {
                titleView.setVisibility(View.VISIBLE);
                // Added before setText, so the listener is registered when the new title text is
                // first drawn.
                titleView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                titleView.setText(title);
                contentText.setTextColor(itemContext.getResources().getColor(R.color.wdb_follow_gray39));
            }
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the experience id as a string. A buyer-heart bean lacking its feed or experience,
     * and any other bean type, give an empty string.
     */
    private String getContentId() {
        if (data instanceof BackUserFeedFlowBean) {
            return ((BackUserFeedFlowBean) data).getFeed().backuserExper.id + "";
        } else if (data instanceof BuyerHeartFeedFlowBean) {
            BuyerHeartFeedFlowBean.BuyerHeartFeed feed = ((BuyerHeartFeedFlowBean) data).getFeed();
            if (feed != null && feed.buyerExper != null) {
                return feed.buyerExper.id + "";
            }
        }
        return "";
    }

    /**
     * Reached only through the profile listener, which bindAuthorInfo sets only when authorInfo is
     * non-null. The click is tracked before routing to the author's profile.
     */
    private void openPersonalProfile() {
        WDUT.commitClickEvent("buyerfeed_buyer", FeedTrackParams.buildFeedParams(data));

        WDBRoute.personalProfile(itemContext, data.authorInfo.authorId, "0");
    }

}

/*
 * Binds the shared parts of a feed card: header image, author row, time, location, relation text,
 * delete and watch actions, tagged text, the like/share/comment button, the collect button, the
 * bottom layout and ad markers. Subclasses supply the middle content. bindViews runs first: it
 * finds the views, creates the listeners and the config, then hands over to initCardLayout.
 * bindItem then runs once per bean: it stores the bean in `data`, calls the subclass bindData, and
 * runs the update methods in a fixed order. The listeners read `data` when an event fires, so they
 * act on the bean bound at that moment, change its like, follow and collapse state, and broadcast
 * events through WDMessager.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.MoreTextView;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFeedContent;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.CheckPromotionFeedParam;
import com.jalnelix.android.wdb.follow.model.CheckPromotionFeedResult;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FeedTrackUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.FollowShareHelper;
import com.jalnelix.android.wdb.follow.view.CenteredImageSpan;
import com.fenvolin.qualator.buyer.view.feed.DynamicMessageZanTestB;
import com.jalnelix.android.wdb.follow.view.FeedCardBottomLayout;
import com.jalnelix.android.wdb.follow.view.FollowCardWatchAdView;
import com.jalnelix.android.wdb.follow.view.FollowMessageCollectBtn;
import com.jalnelix.android.wdb.follow.view.FollowTweetAnimationView;
import com.jalnelix.android.wdb.follow.view.TagClickableSpan;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.feed.FeedCallback;
import melrelor.feedapi.FeedApiProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : Feed图文信息视图汇总类
 */

public abstract class FeedCardViewHolder<ItemDataType extends BaseFollowCardFeedBean> extends BaseFeedViewHolder<ItemDataType> {


    protected WdImageView activityImage;
    protected WdImageView avatarIcon;
    protected WdImageView iconTag;
    protected ImageView collectInfoTag;
    protected TextView userName;
    protected MoreTextView descText;
    protected View userInfo;

    protected FollowCardWatchAdView watchAdLayout;
    protected TextView publishTime;
    protected TextView deleteMessage;
    protected TextView shopRelationDesc;
    protected View headTime;

    protected FollowCardWatchAdView myWatchAdLayout;
    protected TextView userPublishTime;
    protected TextView userDeleteMessage;
    protected TextView locationText;

    protected DynamicMessageZanTestB functionBtn;
    /**
     * Built once in initFunctionBtn and passed to FeedCardUtil.bindZanView on every bind; stays
     * null when the layout has no function button.
     */
    protected DynamicMessageZanTestB.LikeCallback functionBtnListener;

    protected FollowMessageCollectBtn collectBtn;
    /**
     * Both collect listeners are built once in initCollectBtn and passed to
     * FeedCardUtil.bindCollectButton in updateCollectBtn; they stay null when the layout has no
     * collect button.
     */
    protected FollowMessageCollectBtn.CollectListener collectBtnListener;
    protected FollowMessageCollectBtn.CollectClickListener promoteListener;

    protected FeedCardBottomLayout bottomLayout;

    protected FollowTweetAnimationView tweetAnimationView;

    /**
     * Assigned only in bindViews, so every update method that reads it depends on bindViews having
     * run before bindItem.
     */
    protected FeedViewHolderConfig config;

    /**
     * The ad views are looked up without a null check, since not every card layout contains them;
     * updateAdState does nothing when the close view is missing.
     */
    private View adCpmFirstShowView;
    private ImageView adIconTag;
    private View adCloseView;

    public FeedCardViewHolder(View view) {
        super(view);
    }

    /**
     * The listener stored here is replaced by the one passed to each bindItem call.
     */
    public FeedCardViewHolder(View itemView, FeedCallback listener) {
        super(itemView);
        this.listener = listener;
    }

    /**
     * 子类在卡片主视图容器中创建自己的卡片内容
     *
     * @param parent 卡片主视图容器
     * @return 卡片主布局内容
     */
    public abstract View createCardContent(ViewGroup parent);

    /**
     * 子类需要实现该方法来绑定自己的数据到卡片内容部分
     *
     * @param position 数据索引
     * @param rootView 根视图
     * @param parent   根视图容器
     * @param bean     数据
     */
    public abstract void bindData(int position, View rootView, ViewGroup parent, ItemDataType bean);


    /**
     * 公共视图初始化完成后，子类在此初始化自己的布局
     */
    public abstract void initCardLayout(View rootView);

    /**
     * Order matters: the subclass content is created in the container before the shared views are
     * looked up, and the config is created only after all shared views and listeners exist, just
     * before initCardLayout, so a subclass can rely on both.
     */
    @Override
    public void bindViews(View rootView) {
        ViewGroup cardContentLayout = rootView.findViewById(R.id.card_content_layout);
        createCardContent(cardContentLayout);
        bottomLayout = rootView.findViewById(R.id.ll_bottom_layout);

        initViews(rootView);
        initCollectBtn(rootView);
        initFunctionBtn(rootView);
        initAdViews(rootView);

        this.config = createConfig();
        initCardLayout(rootView);
    }

    private void initViews(View rootView) {

        activityImage = rootView.findViewById(R.id.activity_image);
        // 6dp is converted to pixels for the current density and given as the first two of the
        // four corner radii; the last two stay square.
        float cornerRadii = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6.0F);
        activityImage.setCornersRadius(cornerRadii, cornerRadii, 0, 0);

        avatarIcon = rootView.findViewById(R.id.avatar_icon);
        iconTag = rootView.findViewById(R.id.icon_tag);
        collectInfoTag = rootView.findViewById(R.id.collect_info_tag);
        userName = rootView.findViewById(R.id.user_name);
        descText = rootView.findViewById(R.id.baby_desc);

        userInfo = rootView.findViewById(R.id.user_info);
        watchAdLayout = rootView.findViewById(R.id.wdb_follow_watch_ad_layout);
        publishTime = rootView.findViewById(R.id.publish_time);
        deleteMessage = rootView.findViewById(R.id.wdb_delete_message);
        shopRelationDesc = rootView.findViewById(R.id.shop_relation_desc);
        headTime = rootView.findViewById(R.id.head_time);

        myWatchAdLayout = rootView.findViewById(R.id.wdb_follow_my_watch_ad_layout);
        userPublishTime = rootView.findViewById(R.id.user_publish_time);
        userDeleteMessage = rootView.findViewById(R.id.user_delete_message);
        locationText = rootView.findViewById(R.id.wdb_location);

        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick();
            }
        });

        // The header fields are checked when the click happens rather than at bind time, so a card
        // whose header has no redirect URL ignores taps and records no tracking event.
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FollowCommonUtil.isNull(data.getHeader())) {
                    return;
                }
                if (FollowCommonUtil.isStringEmpty(data.getHeader().getRedirectUrl())) {
                    return;
                }
                WDUT.trackClickEvent("activity_tag_card");
                Nav.from(AppUtil.getAppContext()).toUri(data.getHeader().getRedirectUrl());
            }
        });

    }

    private void initFunctionBtn(View rootView) {
        functionBtn = rootView.findViewById(R.id.wdb_function_btn);
        // Layouts without the button skip all like wiring, which leaves tweetAnimationView and
        // functionBtnListener null as well.
        if (functionBtn == null) return;

        tweetAnimationView = rootView.findViewById(R.id.tweet_animation_view);

        functionBtnListener = new DynamicMessageZanTestB.LikeCallback() {
            @Override
            public void onLikeChanged(boolean like) {
                // The count is changed with pre-increment or pre-decrement so the button shows the
                // new value at once; for example, likeNum 4 becomes 5 on like and 3 on unlike.
                // Unliking removes the icon of the currently logged-in user id.
                if (like) {
                    data.currentUserInfo.isLike = 1;
                    data.feed.addUserIcon();
                    functionBtn.setLikeInfo(++(data.feed.likeNum), data.feed.likeUsers);
                } else {
                    data.currentUserInfo.isLike = 0;
                    data.feed.delUserIcon(WdLogin.getInstance().getUserId());
                    functionBtn.setLikeInfo(--(data.feed.likeNum), data.feed.likeUsers);
                }

                // The tracking event and the broadcast are sent after the bean is updated, so
                // praiseType carries the new isLike value (1 or 0) and the posted event carries
                // the new likeNum.
                NullMap<String, String> map = FeedTrackParams.buildFeedParams(data, data.getUTPosition());
                map.put("praiseType", data.currentUserInfo.isLike + "");
                WDUT.commitClickEvent("feedcard_praise", map);
                WDMessager.getInstance().post("main_feed_tab_tweet_message", FeedCardUtil.buildFeedActionEvent(like, String.valueOf(data.feed.feedId), data.feed.likeNum));
            }

            @Override
            public void onPlayAnimation() {
                tweetAnimationView.play();
            }
        };

        functionBtn.setFunctionBtnListener(new DynamicMessageZanTestB.FunctionBtnListener() {
            @Override
            public void onShareClick(View v) {
                FollowShareHelper.share(context, data);
                WDUT.commitClickEvent("feedcard_share", FeedTrackParams.buildFeedParams(data, getPositionKey()));
            }

            @Override
            public void onCommentClick(View v) {
                openComment();
            }
        });
    }

    private void initCollectBtn(View rootView) {
        collectBtn = rootView.findViewById(R.id.wdb_dynamic_message_shop_collect);
        // Without the collect button none of its listeners are built, and updateCollectBtn returns
        // early for this holder.
        if (collectBtn == null) return;

        collectBtnListener = new FollowMessageCollectBtn.CollectListener() {
            @Override
            public void onFollowChanged(boolean collect) {
                NullMap<String, String> map = FeedTrackParams.buildFeedParams(data, data.getUTPosition());
                // The tracked value is the inverse of the boolean: "0" when collecting, "1" when
                // uncollecting.
                map.put("followType", collect ? "0" : "1");
                WDUT.commitClickEvent("feedcard_follow", map);

                // Buyer cards store follow state as a boolean and broadcast with the author id;
                // other cards store isCollectShop as 1 or 0 and broadcast with the shop id.
                if (data.authorInfo.isBuyerCard()) {
                    data.currentUserInfo.followUser = collect;
                    WDMessager.getInstance().post("user_collect", FeedCardUtil.buildUserCollectEvent(data.authorInfo.authorId, collect));
                } else {
                    data.currentUserInfo.isCollectShop = collect ? 1 : 0;
                    WDMessager.getInstance().post("shop_collect_from_Shop", FeedCardUtil.buildSyveVanEvent(data.authorInfo.shopId, collect));
                }
            }

            @Override
            public void onBlockChanged(boolean select) {
                // Only a selection acts, so the blockType put below is always "0"; the feed
                // listener is told about the shop and position before tracking.
                if (!select) {
                    return;
                }

                if (listener != null) {
                    listener.onItemShare(data.authorInfo.shopId, data.getPosition());
                }

                NullMap<String, String> map = FeedTrackParams.buildFeedParams(data, data.getUTPosition());
                map.put("blockType", select ? "0" : "1");
                WDUT.commitClickEvent("feedcard_block", map);
            }

            @Override
            public void onSpecialCollectChanged(boolean select) {

                // The new state goes into the bean before tracking and broadcasting, so a later
                // rebind shows it. focusType uses the same inverse mapping as followType.
                data.currentUserInfo.specialCollect = select;
                NullMap<String, String> map = FeedTrackParams.buildFeedParams(data, data.getUTPosition());
                map.put("focusType", select ? "0" : "1");
                WDUT.commitClickEvent("feedcard_focus", map);

                WDMessager.getInstance().post("shop_special_collect", FeedCardUtil.buildSpecialCollectEvent(data.authorInfo.shopId, select));
            }
        };

        promoteListener = new FollowMessageCollectBtn.CollectClickListener() {
            @Override
            public void onPromoteClick(View promoteView) {
                // No request is made unless the feed has a promote URL. The server check uses the
                // feed id and the author id, and its result decides between navigating and showing
                // a toast.
                if (FollowCommonUtil.isNull(data.feed)) {
                    return;
                }
                if (TextUtils.isEmpty(data.feed.helpPromoteUrl)) {
                    return;
                }
                CheckPromotionFeedParam param = new CheckPromotionFeedParam();
                param.setFeedId(data.feed.getFeedId());
                param.setAuthorId(data.authorInfo.authorId);
                FeedApiProvider.getFeedApi().checkPromotionCondition(param, new ThorCallback<CheckPromotionFeedResult>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, CheckPromotionFeedResult checkPromotionFeedResult) {
                        handleResult(thorStatus, checkPromotionFeedResult);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), e);
                    }

                    // A null result is dropped silently. On success the isSeller flag is added to
                    // the promote URL as the text of a boolean ("true" or "false"), the final URL
                    // is tracked, and then it is opened. On refusal the server's failReason is
                    // shown, or a fixed default message when that reason is empty.
                    public void handleResult(ThorStatus status, CheckPromotionFeedResult result) {

                        if (result == null) {
                            return;
                        }

                        if (result.canPromote) {
                            SimpleArrayMap<String, String> sam = new SimpleArrayMap<>();
                            sam.put("isSeller", String.valueOf(AuthorityManager.isQualatorSeller(context)));

                            String url = Urls.addParam(data.feed.helpPromoteUrl, sam);

                            // UT
                            NullMap<String, String> map = FeedTrackParams.buildFeedParams(data);
                            map.put("url", url);
                            WDUT.commitClickEvent("feedcard_help_promote", map);

                            Nav.from(context).toUri(url);
                        } else {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(result.failReason) ? "该动态暂时不允许推广" : result.failReason);
                        }
                    }
                });
            }
        };
    }

    /**
     * The close button tracks the click without the adsk key, saves the current time under a fixed
     * key, and asks the feed listener to remove the item at the bean's position.
     */
    private void initAdViews(View rootView) {
        adCpmFirstShowView = rootView.findViewById(R.id.ad_cpm_first_show_view);
        adIconTag = rootView.findViewById(R.id.ad_icon_tag);

        adCloseView = rootView.findViewById(R.id.ad_close);
        if (adCloseView != null) {
            adCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NullMap<String, String> map = FeedTrackUtil.getTrackParams(data);
                    map.remove("adsk");
                    WDUT.commitClickEvent("adfeed_close", map);

                    FileUtil.saveLong(context, "follow_cpm_card_close_key", System.currentTimeMillis());
                    listener.onItemRemoved(data.getPosition());
                }
            });
        }
    }

    /**
     * Final so the common binding order cannot be changed by subclasses. A null bean or a bean
     * without feed returns before anything is stored, so the views keep whatever they showed
     * before. The listener, position and data are set before bindData so the subclass and every
     * update step see the new bean.
     */
    @Override
    public final void bindItem(int position, View rootView, ViewGroup parent, ItemDataType bean, FeedCallback listener) {
        if (bean == null || bean.feed == null) {
            return;
        }
        this.listener = listener;
        setPosition(position);
        this.data = bean;
        bindData(position, rootView, parent, bean);
        updateHeader();
        updateAuthor();
        updateTime();
        updateLocation();
        updateRelation();
        updateDeleteAndWatch();
        updateContent();
        updateFunctionBtn();
        updateBottomLayout();
        // Runs last on purpose: for ad cards it hides views that updateTime, updateRelation and
        // updateDeleteAndWatch may have just made visible.
        updateAdState();
    }

    public void updateBottomLayout() {
        if (bottomLayout == null) return;
        // When the config allows the bottom, FeedCardUtil fills it; only in comment mode does the
        // embedded comment list get a click that opens comments.
        if (!config.isShowBottom()) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }

        FeedCardUtil.bindBottomLayout(data, bottomLayout, functionBtn, listener);
        if (bottomLayout.isCommentMode()) {
            bottomLayout.getFeedCommentInListView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComment();
                }
            });
        }
    }

    public void updateAdState() {
        // A missing close view means the layout has no ad section, so no ad state is applied.
        if (adCloseView == null) return;

        // Ordinary cards hide only the ad marker and close button. Ad cards also hide the time,
        // watch, delete, relation and first-show views, overriding the earlier steps.
        if (!data.isCpmingAdFeed()) {
            adIconTag.setVisibility(View.GONE);
            adCloseView.setVisibility(View.GONE);
            return;
        }

        // 广告卡片隐藏时间、观看、删除和关系信息
        publishTime.setVisibility(View.GONE);
        watchAdLayout.setVisibility(View.GONE);
        deleteMessage.setVisibility(View.GONE);
        shopRelationDesc.setVisibility(View.GONE);

        if (adCpmFirstShowView != null) {
            adCpmFirstShowView.setVisibility(View.GONE);
        }

        adIconTag.setVisibility(View.VISIBLE);
        adCloseView.setVisibility(View.VISIBLE);
    }

    private void updateHeader() {

        // The image is cleared before hiding, so a reused card does not keep the previous bean's
        // header image.
        if (FollowCommonUtil.isNull(data.getHeader())
                || FollowCommonUtil.isStringEmpty(data.getHeader().getImage())) {
            activityImage.clear().setVisibility(View.GONE);
            return;
        }

        activityImage.load(data.getHeader().getImage()).setVisibility(View.VISIBLE);
    }

    private void updateAuthor() {
        // Reset before binding, so a like animation left over from the previous bean is not
        // carried onto this one.
        if (tweetAnimationView != null) {
            tweetAnimationView.reset();
        }
        // 设置用户基本信息
        if (data.authorInfo == null) {
            avatarIcon.setImageDrawable(null);
            userName.setText("");
            return;
        } else {
            // The page type decides the header form: hidden means the author row is replaced by
            // the standalone time row.
            if (data.isHiddenHeader(listener.getPageType())) {
                userInfo.setVisibility(View.GONE);
                headTime.setVisibility(View.VISIBLE);
            } else {
                userInfo.setVisibility(View.VISIBLE);
                headTime.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(data.authorInfo.shopFlagUrl)) {
                    iconTag.setVisibility(View.VISIBLE);
                    iconTag.showImgWithUri(data.authorInfo.shopFlagUrl);
                } else {
                    iconTag.setVisibility(View.GONE);
                }

                userName.setText(data.authorInfo.authorName);
                // The name is capped at half the screen width, rounded; for example, a 1080px
                // screen gives 540px.
                userName.setMaxWidth(Math.round(AppUtil.getScreenWidth(context) * 0.5F));

                if (!TextUtils.isEmpty(data.authorInfo.authorLogo)) {
                    avatarIcon.load(data.authorInfo.authorLogo);
                } else {
                    avatarIcon.showImgWithResId(R.drawable.wdb_follow_default_user_avatar);
                }
            }

        }
        // 设置收藏状态
        if (collectBtn == null) return;
        // The collect button is also hidden when the logged-in token equals the author id, so
        // authors never see it on their own feeds. When it is shown, updateCollectBtn may still
        // hide it according to the config.
        if (data.isHiddenHeader(listener.getPageType()) || TextUtils.equals(AuthorityManager.getFenvolinToken(context), data.authorInfo.authorId)) {
            collectBtn.setVisibility(View.GONE);
        } else {
            collectBtn.setVisibility(View.VISIBLE);
            updateCollectBtn();
        }
    }

    public void updateTime() {
        // The time goes to the view that matches the header form from updateAuthor:
        // userPublishTime in the standalone time row when the header is hidden, publishTime in the
        // author row otherwise.
        if (!config.isShowTime()) {
            userPublishTime.setVisibility(View.GONE);
            publishTime.setVisibility(View.GONE);
            return;
        }

        // 设置时间
        if (data.isHiddenHeader(listener.getPageType())) {
            FeedCardUtil.bindShowTime(data, userPublishTime);
        } else {
            FeedCardUtil.bindShowTime(data, publishTime);
        }
    }

    public void updateFunctionBtn() {
        if (functionBtn == null) {
            return;
        }
        // Hidden by config; otherwise FeedCardUtil binds the like state and count using the
        // listener built in initFunctionBtn.
        if (!config.isShowFunBtn()) {
            functionBtn.setVisibility(View.GONE);
            return;
        }
        FeedCardUtil.bindZanView(functionBtn, functionBtnListener, data, listener);
    }

    public void updateLocation() {
        if (locationText == null) return;

        // The location view is optional in the layout; when present, the config decides whether
        // FeedCardUtil fills it or it is hidden.
        if (!config.isShowLocation()) {
            locationText.setVisibility(View.GONE);
            return;
        }

        FeedCardUtil.bindShopLocation(locationText, data);
    }

    public void updateRelation() {
        if (shopRelationDesc == null) return;

        // Same pattern as the location: the view is optional, and the config decides whether
        // FeedCardUtil fills the relation text.
        if (!config.isShowRelation()) {
            shopRelationDesc.setVisibility(View.GONE);
            return;
        }

        FeedCardUtil.bindShopRelation(shopRelationDesc, data);
    }

    public void updateCollectBtn() {
        if (collectBtn == null) return;
        // Also called from updateAuthor after the button has been made visible, so the config can
        // still hide it here.
        if (!config.isShowCollectBtn()) {
            collectBtn.setVisibility(View.GONE);
            return;
        }

        FeedCardUtil.bindCollectButton(collectBtn, collectBtnListener, promoteListener, data, listener);
    }

    public void updateDeleteAndWatch() {
        // Each of these views may be absent from a given layout, so each one is null-checked
        // before it is hidden.
        if (!config.isShowDeleteAndWatch()) {
            if (!FollowCommonUtil.isNull(deleteMessage)) {
                deleteMessage.setVisibility(View.GONE);
            }
            if (!FollowCommonUtil.isNull(userDeleteMessage)) {
                userDeleteMessage.setVisibility(View.GONE);
            }
            if (!FollowCommonUtil.isNull(myWatchAdLayout)) {
                myWatchAdLayout.setVisibility(View.GONE);
            }
            if (!FollowCommonUtil.isNull(watchAdLayout)) {
                watchAdLayout.setVisibility(View.GONE);
            }
            if (!FollowCommonUtil.isNull(adCpmFirstShowView)) {
                adCpmFirstShowView.setVisibility(View.GONE);
            }
            return;
        }
        FeedCardUtil.bindHeaderActions(data, deleteMessage, userDeleteMessage, myWatchAdLayout, watchAdLayout, adCpmFirstShowView, listener);
    }

    /**
     * True when the feed has either body text or a tag; for example, an empty body with tag "x"
     * still counts as content.
     */
    protected boolean hasContent() {
        return data.feed != null && (!TextUtils.isEmpty(data.feed.feedContent) || !TextUtils.isEmpty(data.feed.tag));
    }

    protected void updateContent() {
        if (descText == null) return;
        // The text is cleared before hiding, so a reused card holds no stale spans.
        if (!hasContent()) {
            descText.getShowTextView().setText("");
            descText.setVisibility(View.GONE);
            return;
        }

        descText.setText(buildContent(data.feed), data.isCollsped);
        // LinkMovementMethod is needed for the tag's clickable span to receive taps. Long-click is
        // turned off on the same text view.
        descText.getShowTextView().setMovementMethod(LinkMovementMethod.getInstance());
        descText.getShowTextView().setLongClickable(false);
        // The expand state is written back to the bean, so rebinding the same bean restores its
        // collapsed or expanded state through changeCollapsed.
        descText.setOnExpandStateChangeListener(new MoreTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isCollapsed) {
                data.isCollsped = isCollapsed;
            }
        });

        descText.changeCollapsed(data.isCollsped);
        descText.setVisibility(View.VISIBLE);
    }

    protected SpannableStringBuilder buildContent(final BaseFeedContent content) {
        // The check reads `data`, not the `content` argument, and returns null when the bound bean
        // has no text and no tag.
        if (!hasContent()) {
            return null;
        }
        SpannableStringBuilder feedContent = new SpannableStringBuilder();
        String tagText = "";
        String topText = "";
        if (content.isShowTop()) {
            // Three spaces are used: the icon span replaces the first two, and the third separates
            // the icon from the text. The drawable needs bounds set before it can be drawn inside
            // a span.
            topText = "   ";
            SpannableString placeHolder = new SpannableString(topText);
            Drawable drawable = context.getResources().getDrawable(R.drawable.wdb_follow_tw_top);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            placeHolder.setSpan(new CenteredImageSpan(drawable, 1), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feedContent.append(placeHolder);
        }

        if (TextUtils.isEmpty(content.tag)) {
            feedContent.append(content.feedContent.trim());
        } else {
            // The tag is inserted into a string resource format before the body text. The body is
            // trimmed, and when it is empty only the tag text is appended.
            tagText = String.format(context.getResources().getString(R.string.wdb_follow_reference_tag_text), content.tag);
            feedContent.append(tagText)
                    .append(TextUtils.isEmpty(content.feedContent) ? "" : content.feedContent.trim());
        }
        // The clickable range starts after the top prefix. For example, a 3-character prefix and a
        // 6-character tag text give span [3, 9); without the prefix it is [0, 6). Clicking the tag
        // only records a topic event.
        if (!TextUtils.isEmpty(tagText)) {
            feedContent.setSpan(new TagClickableSpan(content.tag, context.getResources().getColor(R.color.wdb_follow_feed_tag_color), new TagClickableSpan.TagClickListener() {
                @Override
                public void onTagClicked() {
                    NullMap<String, String> map = FeedTrackParams.buildFeedParams(data, getPositionKey());
                    map.put("tagName", content.tag);
                    WDUT.commitClickEvent("feedcard_topic", map);
                }
            }), topText.length(), tagText.length() + topText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return feedContent;
    }

    public void openComment() {
        // Away from the comment detail page, this tracks the click and routes there with the
        // author id under shop_id, plus the feed id and position key. On that page it instead
        // posts a message asking the page to open a reply.
        if (!data.isCommentDetail(listener.getPageType())) {
            WDUT.commitClickEvent("feedcard_comment", FeedTrackParams.buildFeedParams(data, getPositionKey()));
            HashMap<String, String> param = new HashMap<>();
            param.put("shop_id", data.authorInfo.authorId);
            param.put("feed_id", data.feed.feedId + "");
            param.put("positionIndex", getPositionKey());
            WDBRoute.feedCommentDetail(AppUtil.getAppContext(), param);
        } else {
            // 已在评论详情页，通知其唤起回复
            WDMessager.getInstance().post("feed_comment_call_reply");
        }
    }

    /**
     * Shop cards open the shop detail page; every other card opens the author's profile.
     */
    protected void onContentClick() {
        if (data == null) {
            return;
        }
        if (data.isShopCard()) {
            openShopDetail();
        } else {
            openBuyerProfile();
        }

    }

    public void openBuyerProfile() {
        // The profile route receives the author id as userId.
        WDUT.commitClickEvent("buyerfeed_buyer", FeedTrackParams.buildFeedParams(data));
        HashMap<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put("userId", data.authorInfo.authorId);
        RouteUtils.route(context, RouteUtils.getRouteURL("seller_profile", paramsMap));
    }

    public void openShopDetail() {
        // The shop detail route gets the shop id and the bean's adsk. The click is tracked after
        // navigation starts.
        Map<String, String> params = new NullMap<>();
        params.put("shop_id", data.authorInfo.shopId);
        params.put("adsk", data.adsk);
        WDBRoute.shopDetail(AppUtil.getAppContext(), params);
        WDUT.commitClickEvent("feedcard_shop", FeedTrackParams.buildFeedParams(data, getPositionKey()));
    }

    /**
     * The convenience overload passes a null adsk.
     */
    public void openGoodsDetail(String itemId) {
        openGoodsDetail(itemId, null);
    }

    public void openGoodsDetail(String itemId, String adsk) {
        // The goods detail route receives the item id, the bean's spoor value and the given adsk.
        // The tracking uses the card parameters plus the item id.
        Map<String, String> params = new NullMap<>();
        params.put("product_id", itemId);
        params.put("spoor", data.spoor);
        params.put("adsk", adsk);
        WDBRoute.goodsDetail(AppUtil.getAppContext(), params);
        NullMap<String, String> map = FeedTrackParams.buildCardParams(data);
        map.put("itemId", itemId);
        WDUT.commitClickEvent("feedcard_pic_item", map);
    }

    /**
     * Called once from bindViews. Overriding it changes which shared sections the update methods
     * show.
     */
    protected FeedViewHolderConfig createConfig() {

        return new FeedViewHolderConfig();
    }
}

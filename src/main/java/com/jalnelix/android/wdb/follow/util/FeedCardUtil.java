/*
 * Static helpers for the follow-feed cards, with no instance state. They build event objects,
 * which the matching notify methods pass to a FeedAdapter with position -1. They bind card views
 * from a BaseFollowCardFeedBean and send requests through FeedApiProvider and FeedDeleter. They
 * also show the delete-confirmation and mobile-data dialogs. The only state shared across calls is
 * the persisted "video_4g_toast" boolean, which the mobile-data dialog's confirm button writes and
 * which both canAutoPlayVideo and showMobileDataWarning read.
 */
package com.jalnelix.android.wdb.follow.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.group.collect.bean.SyveVanEvent;
import com.jalnelix.android.wdb.business.common.group.collect.bean.SpecialCollectEvent;
import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFansTopBean;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.jalnelix.android.wdb.follow.model.FeedAuthorIdRequest;
import com.jalnelix.android.wdb.follow.model.FeedDetailParam;
import com.fenvolin.qualator.buyer.model.feed.FeedMessageCommentNum;
import com.fenvolin.qualator.buyer.view.feed.DynamicMessageZanTestB;
import com.jalnelix.android.wdb.follow.view.FeedCardBottomLayout;
import com.jalnelix.android.wdb.follow.view.FollowCardWatchAdView;
import com.jalnelix.android.wdb.follow.view.FollowMessageCollectBtn;
import melrelor.event.FeedLikeState;
import melrelor.feed.FeedAdapter;
import melrelor.feed.FeedCallback;
import melrelor.feedapi.FeedApiProvider;

public class FeedCardUtil {

    /**
     * Implemented by the caller of showMobileDataWarning; it runs only after the user presses the
     * dialog's common button, and only after the "video_4g_toast" flag has already been saved as
     * true.
     */
    public interface PlayConfirmCallback {

        void onConfirm();

    }

    /**
     * Packs a like change into a fresh FeedLikeState; pass the result to notifyFeedAction, which
     * forwards it to the adapter.
     */
    public static FeedLikeState buildFeedActionEvent(boolean liked, String feedId, long likeNum) {
        FeedLikeState feedLikeState = new FeedLikeState();
        feedLikeState.liked = liked;
        feedLikeState.feedId = feedId;
        feedLikeState.likeNum = likeNum;
        return feedLikeState;
    }

    /**
     * Creates a new event on every call; notifySyveVan reads its collected and shopId fields back
     * out.
     */
    public static SyveVanEvent buildSyveVanEvent(String shopId, boolean collected) {
        SyveVanEvent syveVanEvent = new SyveVanEvent();
        syveVanEvent.collected = collected;
        syveVanEvent.shopId = shopId;
        return syveVanEvent;
    }

    /**
     * Unlike the sibling builders, this one fills the event through its constructor, which takes
     * the collected flag first and the shop id second.
     */
    public static SpecialCollectEvent buildSpecialCollectEvent(String shopId, boolean collected) {
        return new SpecialCollectEvent(collected, shopId);
    }

    /**
     * The event is handed unchanged to FeedAdapter.onCollectChanged by notifyUserCollect.
     */
    public static UserCollectEvent buildUserCollectEvent(String userId, boolean collected) {
        UserCollectEvent userCollectEvent = new UserCollectEvent();
        userCollectEvent.collected = collected;
        userCollectEvent.userId = userId;
        return userCollectEvent;
    }

    /**
     * Does nothing if either argument is null. The -1 position is passed instead of a row index,
     * so the adapter must find the affected item by the data in the event.
     */
    public static void notifyFeedAction(FeedAdapter feedAdapter, FeedLikeState feedLikeState) {
        if (feedAdapter != null && feedLikeState != null) {
            feedAdapter.onItemAction(feedLikeState, -1);
        }
    }

    /**
     * Any exception thrown by updateComment is printed and swallowed, so a failed comment-count
     * refresh never reaches the caller.
     */
    public static void notifyCommentNum(FeedAdapter feedAdapter, FeedMessageCommentNum feedMessageCommentNum) {
        if (feedMessageCommentNum != null && feedAdapter != null) {
            try {
                feedAdapter.updateComment(feedMessageCommentNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both arguments must be non-null, otherwise nothing happens. The collected flag picks which
     * adapter method receives the shop id, and both calls pass -1 as the position.
     */
    public static void notifySyveVan(FeedAdapter feedAdapter, SyveVanEvent syveVanEvent) {
        if (syveVanEvent != null && feedAdapter != null) {
            if (syveVanEvent.collected) {
                feedAdapter.onFollowChanged(syveVanEvent.shopId, -1);
            } else {
                feedAdapter.onItemClick(syveVanEvent.shopId, -1);
            }
        }
    }

    /**
     * The whole event object is forwarded with position -1, and nothing happens if either argument
     * is null.
     */
    public static void notifyUserCollect(FeedAdapter feedAdapter, UserCollectEvent userCollectEvent) {
        if (userCollectEvent != null && feedAdapter != null) {
            feedAdapter.onCollectChanged(userCollectEvent, -1);
        }
    }

    /**
     * The branch is chosen by specialCollected and forwards only the shop id with position -1. The
     * collected flag given to buildSpecialCollectEvent is read through that field.
     */
    public static void notifySpecialCollect(FeedAdapter feedAdapter, SpecialCollectEvent specialCollectEvent) {
        if (specialCollectEvent != null && feedAdapter != null) {
            if (specialCollectEvent.specialCollected) {
                feedAdapter.onItemExposed(specialCollectEvent.shopId, -1);
            } else {
                feedAdapter.onItemLike(specialCollectEvent.shopId, -1);
            }
        }
    }

    /**
     * No request is made when feedId is empty or the adapter is null. feedId and the adapter are
     * final because the asynchronous callback captures them and uses them when the response
     * arrives.
     */
    public static void refreshPromoteState(final FeedAdapter feedAdapter, final String feedId) {
        if(!TextUtils.isEmpty(feedId) && feedAdapter != null) {
            FeedDetailParam feedDetailParam = new FeedDetailParam();
            feedDetailParam.setFeedId(feedId);
            FeedApiProvider.getFeedApi().getFansTopInformation(feedDetailParam, new ThorCallback(){
                @Override
                public void onFailure(ThorException thorException) {
                    // On failure the user sees nothing in normal builds; the toast appears only
                    // when the plugin debug flag is on.
                    if (BPluginDebugUtil.isDebug()) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "刷新推广状态失败");
                    }
                }

                @Override
                public void onSuccess(ThorStatus thorStatus, Object o) {
                    // The untyped result is cast to BaseFansTopBean. A null result is dropped
                    // without telling the adapter, so the card keeps its previous promotion state.
                    BaseFansTopBean baseFansTopBean = (BaseFansTopBean) o;
                    if(baseFansTopBean == null) return;
                    feedAdapter.onFansTopLoaded(feedId, baseFansTopBean);
                }
            });
        }
    }

    public static void bindBottomLayout(BaseFollowCardFeedBean baseFollowCardFeedBean, FeedCardBottomLayout feedCardBottomLayout, DynamicMessageZanTestB dynamicMessageZanTestB, FeedCallback feedCallback) {
        // The comment section is shown only off the feed-detail and comment-detail pages and only
        // when the feed has at least one comment; both page checks use the page type reported by
        // the callback.
        boolean showComment = !baseFollowCardFeedBean.isFeedDetail(feedCallback.getPageType()) && !baseFollowCardFeedBean.isCommentDetail(feedCallback.getPageType()) && !FollowCommonUtil.isCollectionEmpty(baseFollowCardFeedBean.feed.comments);
        boolean isShowToShopFeed = baseFollowCardFeedBean.feed.isShowToShopFeed();
        // Four states come from two flags. For example, showComment true and isShowToShopFeed
        // false gives COMMENT, both true gives COMMENT_SHOP_FEED, and both false gives SPACE.
        feedCardBottomLayout.setFeed(baseFollowCardFeedBean, showComment && isShowToShopFeed ? FeedCardBottomLayout.FeedBottomState.COMMENT_SHOP_FEED : showComment ? FeedCardBottomLayout.FeedBottomState.COMMENT : isShowToShopFeed ? FeedCardBottomLayout.FeedBottomState.TO_SHOP_FEED : FeedCardBottomLayout.FeedBottomState.SPACE);
    }

    public static void reportFeedAuthor(long feedId, String authorId) {
        // A feedId of 0 or an empty authorId sends no request.
        if (feedId != 0 && !TextUtils.isEmpty(authorId)) {
            FeedAuthorIdRequest feedAuthorIdRequest = new FeedAuthorIdRequest();
            feedAuthorIdRequest.feedId = feedId;
            feedAuthorIdRequest.authorId = authorId;
            FeedApiProvider.getFeedApi().addPlayCount(feedAuthorIdRequest, new ThorCallback<Object>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object object) {

                }

                @Override
                public void onFailure(ThorException thorException) {

                }
            });
        }
    }

    public static void bindCollectButton(FollowMessageCollectBtn followMessageCollectBtn, FollowMessageCollectBtn.CollectListener collectListener, FollowMessageCollectBtn.CollectClickListener collectClickListener, BaseFollowCardFeedBean baseFollowCardFeedBean, FeedCallback feedCallback) {
        // bind attaches the listener and a target built from the author's shop id and author id.
        // It returns the button that the setters below configure.
        FollowMessageCollectBtn collectBtn = followMessageCollectBtn.bind(collectListener, FollowMessageCollectBtn.CollectTarget.create(baseFollowCardFeedBean.authorInfo.shopId, baseFollowCardFeedBean.authorInfo.authorId));
        boolean isSpecialCollect = baseFollowCardFeedBean.currentUserInfo.isSpecialCollect();
        // Shop cards take their state from isCollected, and all other cards from isFollowUser, so
        // the same button shows either shop collection or user following.
        boolean isFollowUser = baseFollowCardFeedBean.isShopCard() ? baseFollowCardFeedBean.currentUserInfo.isCollected() : baseFollowCardFeedBean.currentUserInfo.isFollowUser();
        // The help-promote entry needs three things together: the feed's canHelpPromote flag, a
        // non-empty helpPromoteUrl and a shop card. An empty URL hides it even when the flag is
        // set.
        boolean showHelpPromote = baseFollowCardFeedBean.feed.canHelpPromote && !FollowCommonUtil.isStringEmpty(baseFollowCardFeedBean.feed.helpPromoteUrl) && baseFollowCardFeedBean.isShopCard();
        boolean isShowShield = baseFollowCardFeedBean.isShowShield(feedCallback.getPageType());
        boolean isShopCard = baseFollowCardFeedBean.isShopCard();
        // The shield option is shown only when the page allows it and the card is a shop card;
        // isShopCard also switches the button to the shop style.
        collectBtn.setSpecialCollected(isSpecialCollect).setCollected(isFollowUser).setShowHelpPromote(showHelpPromote).setCollectClickListener(collectClickListener).setShowShield(isShowShield && baseFollowCardFeedBean.isShopCard()).setShopCard(isShopCard).setShopStyle(isShopCard);
    }

    public static void bindZanView(DynamicMessageZanTestB dynamicMessageZanTestB, DynamicMessageZanTestB.LikeCallback likeCallback, BaseFollowCardFeedBean baseFollowCardFeedBean, FeedCallback feedCallback) {
        // A null like view skips all binding, so the other arguments are not touched in that case.
        if (!FollowCommonUtil.isNull((Object) dynamicMessageZanTestB)) {
            dynamicMessageZanTestB.setLikeInfo(baseFollowCardFeedBean.feed.likeNum, baseFollowCardFeedBean.feed.likeUsers).setCommentNum(baseFollowCardFeedBean.feed.commentNum);
            // Only isLike == 1 counts as liked; any other value, such as 0, is treated as not
            // liked both for the displayed state and for the like action.
            dynamicMessageZanTestB.setTweetState(baseFollowCardFeedBean.currentUserInfo.isLike == 1);
            dynamicMessageZanTestB.bindLikeAction(likeCallback, baseFollowCardFeedBean.currentUserInfo.isLike == 1, String.valueOf(baseFollowCardFeedBean.feed.feedId), baseFollowCardFeedBean.authorInfo.authorId);
        }
    }

    public static void bindShopLocation(TextView textView, BaseFollowCardFeedBean baseFollowCardFeedBean) {
        String shopLocation = baseFollowCardFeedBean.authorInfo.shopLocation;
        // An empty or null location hides the view with GONE, so it takes no space. Otherwise a
        // fixed prefix is put before the location text.
        if (!TextUtils.isEmpty(shopLocation)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("来自" + shopLocation);
            return;
        }
        textView.setVisibility(View.GONE);
    }

    public static void bindShopRelation(TextView textView, BaseFollowCardFeedBean baseFollowCardFeedBean) {
        // The viewer's relation to the shop is never shown on the author's own card, even if a
        // description exists.
        if (baseFollowCardFeedBean.isAuthor()) {
            textView.setVisibility(View.GONE);
            return;
        }
        String feedShopRelationDesc = baseFollowCardFeedBean.currentUserInfo.getFeedShopRelationDesc();
        if (!TextUtils.isEmpty(feedShopRelationDesc)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(feedShopRelationDesc);
            return;
        }
        textView.setVisibility(View.GONE);
    }

    public static void bindShowTime(BaseFollowCardFeedBean baseFollowCardFeedBean, TextView textView) {
        if (baseFollowCardFeedBean != null && textView != null) {
            // The three cases differ on purpose. A selected tag hides the time with GONE. A
            // showTime of zero or less uses INVISIBLE, which keeps the layout space. A positive
            // showTime is formatted relative to the current time.
            if (baseFollowCardFeedBean.isTagSelected) {
                textView.setVisibility(View.GONE);
            } else if (baseFollowCardFeedBean.feed.showTime <= 0) {
                // Visibility is compared first so that repeated binds do not call setVisibility
                // again when nothing changes.
                if (textView.getVisibility() != View.INVISIBLE) {
                    textView.setVisibility(View.INVISIBLE);
                }
            } else {
                long showTime = baseFollowCardFeedBean.feed.showTime;
                textView.setText(FollowCommonUtil.formatRelativeTime(System.currentTimeMillis(), showTime));
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the delete entry and the watch-ad view only to the feed's author,
     * in the hidden-header variant or the normal header depending on the page.
     */
    public static void bindHeaderActions(final BaseFollowCardFeedBean baseFollowCardFeedBean, final View deleteView, final View hiddenHeaderDeleteView, FollowCardWatchAdView hiddenHeaderWatchAdView, FollowCardWatchAdView watchAdView, View watchAdExtraView, final FeedCallback feedCallback) {
        // The hidden-header variant and the normal header follow the same steps on different
        // views; only the views chosen by isHiddenHeader are changed, and the other pair is left
        // as it was.
        if (baseFollowCardFeedBean.isHiddenHeader(feedCallback.getPageType())) {
            String fenvolinToken = AuthorityManager.getFenvolinToken(hiddenHeaderDeleteView.getContext());
            // The card counts as the viewer's own when the value from AuthorityManager equals the
            // author id. Only then are the delete entry and the watch-ad view shown.
            if (TextUtils.equals(fenvolinToken, baseFollowCardFeedBean.authorInfo.authorId)) {
                hiddenHeaderDeleteView.setVisibility(View.VISIBLE);
                View.OnClickListener deleteClickListener = new View.OnClickListener() {

                    public void onClick(View view) {
                        // The context is read from the view at click time, not when the listener
                        // is bound.
                        FeedCardUtil.showDeleteDialog(baseFollowCardFeedBean, feedCallback, hiddenHeaderDeleteView.getContext());
                    }

                };
                hiddenHeaderDeleteView.setOnClickListener(deleteClickListener);
                hiddenHeaderWatchAdView.setVisibility(View.VISIBLE);
                // The extra view is passed to the watch-ad view's bind, which receives it even
                // when it is null.
                hiddenHeaderWatchAdView.bind(baseFollowCardFeedBean, feedCallback, watchAdExtraView);
                return;
            }
            hiddenHeaderDeleteView.setVisibility(View.GONE);
            // Clearing the listener means a view bound earlier to the viewer's own card can no
            // longer open the delete dialog once it shows someone else's card.
            hiddenHeaderDeleteView.setOnClickListener(null);
            hiddenHeaderWatchAdView.setVisibility(View.GONE);
            // The extra view is optional, so it is hidden only when one was supplied.
            if (watchAdExtraView != null) {
                watchAdExtraView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        // This branch repeats the hidden-header logic with the normal delete and watch-ad views.
        String fenvolinToken = AuthorityManager.getFenvolinToken(deleteView.getContext());
        if (TextUtils.equals(fenvolinToken, baseFollowCardFeedBean.authorInfo.authorId)) {
            deleteView.setVisibility(View.VISIBLE);
            View.OnClickListener deleteClickListener = new View.OnClickListener() {

                public void onClick(View view) {
                    FeedCardUtil.showDeleteDialog(baseFollowCardFeedBean, feedCallback, deleteView.getContext());
                }

            };
            deleteView.setOnClickListener(deleteClickListener);
            watchAdView.setVisibility(View.VISIBLE);
            watchAdView.bind(baseFollowCardFeedBean, feedCallback, watchAdExtraView);
            return;
        }
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(null);
        watchAdView.setVisibility(View.GONE);
        // As in the hidden-header branch, a null extra view is skipped.
        if (watchAdExtraView != null) {
            watchAdExtraView.setVisibility(View.GONE);
        }
    }

    /**
     * For a feed that is being promoted the buttons are swapped: the left button deletes
     * and the common button cancels; otherwise the common button deletes.
     */
    public static void showDeleteDialog(final BaseFollowCardFeedBean baseFollowCardFeedBean, final FeedCallback feedCallback, final Context context) {
        int bodyTextColor;
        // isSelfFeedCpming chooses every text and the body color. A promoted feed gets fixed
        // literals and a red body color; any other feed gets resource strings and gray.
        String bodyText = baseFollowCardFeedBean.isSelfFeedCpming() ? "此条动态正在推广中，选择删除后推广费用无法退回哦！" : context.getResources().getString(R.string.wdb_follow_confirm_delete_feed);
        String leftButtonText = baseFollowCardFeedBean.isSelfFeedCpming() ? "确认删除" : context.getResources().getString(R.string.wdb_follow_cancel);
        String commonButtonText = baseFollowCardFeedBean.isSelfFeedCpming() ? "暂不删除" : context.getResources().getString(R.string.wdb_follow_ok);
        if (baseFollowCardFeedBean.isSelfFeedCpming()) {
            bodyTextColor = ContextCompat.getColor(AppUtil.getAppContext(), R.color.wdb_follow_red00);
        } else {
            bodyTextColor = ContextCompat.getColor(AppUtil.getAppContext(), R.color.wdb_follow_gray27);
        }
        // Both listeners dismiss through this final reference, which is why the dialog is held in
        // a local variable before it is configured.
        final CommonDialog newInstance = CommonDialog.newInstance();
        newInstance.setBodyText(bodyText).setLeftButtonText(leftButtonText).setCommonButtonText(commonButtonText).setBodyTextColor(context, bodyTextColor).setCommonListener(new View.OnClickListener() {

            public void onClick(View view) {
                // For a promoted feed the common button is the "keep" choice and only closes the
                // dialog. For other feeds it is the confirm button and goes on to the delete
                // steps.
                if (baseFollowCardFeedBean.isSelfFeedCpming()) {
                    newInstance.dismiss();
                } else if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                    ToastManager.appDefaultToast(context);
                } else {
                    // The click is tracked under "feedcard_delete" with the card's tracking
                    // position before the delete request is made.
                    WDUT.commitClickEvent("feedcard_delete", FeedTrackParams.buildFeedParams((BaseFeedBean) baseFollowCardFeedBean, baseFollowCardFeedBean.getUTPosition()));
                    FeedDeleter.deleteFeed(baseFollowCardFeedBean.authorInfo.authorId, String.valueOf(baseFollowCardFeedBean.feed.feedId), new ThorCallback() {

                        public void onFailure(ThorException thorException) {
                        }

                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object o) {
                            BoolSuccessResult boolSuccessResult = (BoolSuccessResult) o;
                            // The card is removed through the callback only when the server
                            // reports success, using the bean's own position, not the click
                            // position.
                            if (boolSuccessResult.success) {
                                feedCallback.onItemRemoved(baseFollowCardFeedBean.getPosition());
                            }
                        }

                    });
                }
            }

        }).setLeftBtnListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The left button has the opposite role: for ordinary feeds it cancels, and for a
                // promoted feed it confirms the delete.
                if (!baseFollowCardFeedBean.isSelfFeedCpming()) {
                    newInstance.dismiss();
                } else if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
                    ToastManager.appDefaultToast(context);
                } else {
                    WDUT.commitClickEvent("feedcard_delete", FeedTrackParams.buildFeedParams((BaseFeedBean) baseFollowCardFeedBean, baseFollowCardFeedBean.getUTPosition()));
                    FeedDeleter.deleteFeed(baseFollowCardFeedBean.authorInfo.authorId, String.valueOf(baseFollowCardFeedBean.feed.feedId), new ThorCallback() {

                        public void onFailure(ThorException thorException) {
                        }

                        @Override
                        public void onSuccess(ThorStatus thorStatus, Object o) {
                            BoolSuccessResult boolSuccessResult = (BoolSuccessResult) o;
                            if (boolSuccessResult.success) {
                                feedCallback.onItemRemoved(baseFollowCardFeedBean.getPosition());
                            }
                        }

                    });
                    // In this path the dialog is dismissed right after the request is sent,
                    // without waiting for the response.
                    newInstance.dismiss();
                }
            }

        }).showDialog(context);
    }

    public static void sendPublishSuccessBroadcast() {
        // No broadcast is sent when no LocalBroadcastManager is available.
        LocalBroadcastManager localBroadcastManager = FollowCommonUtil.getLocalBroadcastManager();
        if (localBroadcastManager != null) {
            Intent intent = new Intent();
            // Receivers must register for this action and the DEFAULT category. The package is set
            // to the app's own package name, so the intent names this app.
            intent.setAction("com.android.action.publish.success");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage(AppUtil.getAppContext().getPackageName());
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Video may play without asking on wifi, when offline, or once the user
     * has accepted playing over mobile data.
     */
    public static boolean canAutoPlayVideo() {
        // The three checks are joined with OR, so any one allows autoplay. The stored flag
        // defaults to false, which means that on mobile data autoplay is refused until the dialog
        // in showMobileDataWarning has been confirmed once.
        return NetWorkChangeUtil.isWifi() || !AppUtil.hasNetWork(AppUtil.getAppContext()) || FileUtil.loadBoolean(AppUtil.getAppContext(), "video_4g_toast", false);
    }

    /**
     * Returns false without a dialog when the user has already accepted mobile data or when there
     * is no network. It returns true only when the dialog is actually shown.
     */
    public static boolean showMobileDataWarning(final Context context, final PlayConfirmCallback playConfirmCallback) {
        if (FileUtil.loadBoolean(context, "video_4g_toast", false) || !AppUtil.hasNetWork(context)) {
            return false;
        }
        CommonDialog.newInstance().setBodyText("当前为非wifi状态，继续播放将会消耗流量哦！").setLeftButtonText("暂停播放").setCommonButtonText("土豪任性").setCommonListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The flag is saved before the callback runs, so the callback and every later
                // check already see that mobile data was accepted.
                FileUtil.saveBoolean(context, "video_4g_toast", true);
                if (playConfirmCallback != null) {
                    playConfirmCallback.onConfirm();
                }
            }

        }).showDialog(context);
        return true;
    }

    public static boolean showNetErrorIfOffline(Context context) {
        // A toast is shown only when there is no network.
        if (!AppUtil.hasNetWork(context)) {
            ToastManager.appDefaultToast(context, R.string.wdb_follow_video_net_error);
        }
        return true;
    }

}

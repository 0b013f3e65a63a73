/*
 * Presenter that loads one shop group's followed shops page by page through AresService and hands
 * each reply to the attached SyveVanView, along with per-shop actions (removing a collect, special
 * attention, feed shielding, pinning) and group actions (follow, favour, share count, sharing).
 * Fields such as groupId, userId, page and the group metadata are shared state: later requests
 * read them, and a refresh reply fills the metadata. Set userId and groupId before calling
 * loadShops. A REFRESH_ACTION reply fills groupName and groupBackground, which addFavour and
 * followGroup then send. Every request runs asynchronously, and each reply checks isViewAttached
 * before it touches the view, since the view may be gone by then.
 */
package com.jalnelix.android.wdb.my.ui.presenter;

import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.tencent.tauth.UiError;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.feed.ShielduserFeedBean;
import com.fenvolin.qualator.buyer.request.TopGroupShopRequest;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.fenvolin.qualator.buyer.request.RecShopRequest;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.request.WeiSyveVanListRequest;
import com.jalnelix.android.wdb.my.ui.view.SyveVanView;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.login.WdLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of a single group screen between calls; the public fields are read and written
 * both by the callbacks below and by callers.
 */
public class SelfSyveVanPresenter extends MvpBasePresenter<SyveVanView> {

    /**
     * Passed through loadShops to the view callbacks so that a reload can be told apart from an
     * appended page; a refresh also resets paging and copies the group metadata.
     */
    public static final int REFRESH_ACTION = 100;
    public static final int LOAD_MORE_ACTION = 101;
    /**
     * Used only to derive the request limit: 10 * 3 + 2 = 32 items asked for per page.
     */
    private static final int PAGE_SIZE = 10;
    boolean editable;
    /**
     * "0" is the value isAllGroup treats as the all-shops group; every group request sends this
     * field.
     */
    public String groupId = "0";
    /**
     * Filled by setUserId, which falls back to the logged-in user; isOwnGroup compares the current
     * login against this value.
     */
    public String userId;
    public int startPage = 1;
    /**
     * Sent only with page-1 requests and only when non-empty.
     */
    public String topShopId = "";
    /**
     * shareUrl, groupRemark and hide are overwritten from each refresh reply and left as they are
     * by load-more replies.
     */
    public String shareUrl;
    public String groupRemark;
    public String hide;
    /**
     * Next page to request; reset to 1 on refresh and advanced only after a reply that carried
     * shops.
     */
    public int page = 1;
    /**
     * Makes the presenter show the loading indicator just once; hideLoading is called only when a
     * refresh reply arrives.
     */
    public boolean firstLoad = true;
    /**
     * Replaced wholesale by the recommend-shop reply; loadShops hands its pages to the view
     * instead of storing them here.
     */
    public List<WeiSyveVanItemBean> shops = new ArrayList<>();
    public String groupBackground;
    public String groupName;
    /**
     * Taken from the refresh reply's creator and sent by followGroup as the user id, in place of
     * userId.
     */
    public String creatorUserId;

    /**
     * Builds a page request from the current fields and sends it, and the callback later updates
     * paging and metadata and reports to the view; flag must be REFRESH_ACTION or
     * LOAD_MORE_ACTION, and any other value acts like load-more but without the metadata copy.
     */
    public void loadShops(final int flag) {
        if (!isViewAttached()) {
            return;
        }
        // Only the very first call shows the indicator; later refreshes and load-mores show
        // nothing from here.
        if (firstLoad) {
            firstLoad = false;
            getView().showLoading();
        }
        // A refresh always restarts at page 1, while load-more reuses whatever page the last
        // successful reply advanced to.
        if (REFRESH_ACTION == flag) {
            page = 1;
        }
        WeiSyveVanListRequest request = new WeiSyveVanListRequest();
        // Example: 10 * 3 + 2 gives a limit of 32.
        request.limit = PAGE_SIZE * 3 + 2;
        request.page = page;
        request.groupId = groupId;
        request.userId = userId;
        // Example: after a refresh, page is 1 and a non-empty topShopId is sent; the following
        // load-more asks for page 2 and omits it.
        if (!TextUtils.isEmpty(topShopId) && request.page == 1) {
            request.topShopId = topShopId;
        }
        // The anonymous callback captures flag, so each reply is handled according to the kind of
        // request that produced it, even if several are in flight.
        ThorCallback shopCallback = new ThorCallback<WeishopCollectShopBean>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, WeishopCollectShopBean weishopCollectShopBean) {
                handleShopPage(thorStatus, weishopCollectShopBean);
            }

            @Override
            public void onFailure(ThorException exception) {
                // Failures reach the view with the original flag, so it can tell a failed reload
                // from a failed next page.
                if (!isViewAttached()) {
                    return;
                }
                getView().onShopsLoadFailed(flag, exception);
            }

            // Copies group metadata on refresh, then decides between an end-of-list signal and a
            // loaded page, advancing page only in the second case.
            void handleShopPage(ThorStatus obj, WeishopCollectShopBean bean) {
                if (!isViewAttached()) {
                    return;
                }
                // Metadata comes only from refresh replies, so later pages never overwrite the
                // header data.
                if (REFRESH_ACTION == flag) {
                    getView().hideLoading();
                    if (bean != null) {
                        shareUrl = bean.shareUrl;
                        groupBackground = bean.flShopGroupBackgroud;
                        groupName = bean.groupName;
                        groupRemark = bean.groupRemark;
                        hide = bean.hide;
                        // A reply without a creator or creator id keeps the previous
                        // creatorUserId; setCreatorUserId also ignores empty ids.
                        if (bean.creator != null && bean.creator.userId != null) {
                            setCreatorUserId(bean.creator.userId);
                        }
                    }
                }
                // A null reply, a missing or empty shop list, or a group hidden from a non-owner
                // all end the list without advancing page, so a later load-more asks for the same
                // page again.
                if (bean == null || bean.shops == null || bean.shops.isEmpty() || isShopHidden(bean.hide)) {
                    getView().onShopsEnd(bean);
                } else {
                    // Example: page 1 returns 32 shops with lastPage false, so the view receives
                    // them and page becomes 2; with lastPage true the view receives them and then
                    // also onShopsEnd.
                    getView().onShopsLoaded(flag, bean);
                    page++;
                    if (bean.shops.size() == 0 || bean.lastPage) {
                        getView().onShopsEnd(bean);
                    }
                }
            }
        };
        // The call returns at once; the callback runs when the reply arrives.
        AresService shopService = ThorManager.getInstance().getService(AresService.class);
        shopService.getFollowShopByGroup(request, shopCallback);
    }

    /**
     * Only a non-owner sees a group with hide "1" as hidden; the owner still gets its shops, and
     * any other hide value never hides.
     */
    private boolean isShopHidden(String hide) {
        return !isOwnGroup() && "1".equals(hide);
    }

    /**
     * Goes through SyveVanControlCenter rather than AresService; the result toasts are shown even
     * when the view has detached, and only the view update is skipped.
     */
    public void cancelCollect(final String collectId) {
        SyveVanControlCenter.getInstance().cancelSyveVan(collectId, new ThorCallback<SimpleResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse simpleResponse) {
                handleCancelCollect(thorStatus, simpleResponse);
            }

            @Override
            public void onFailure(ThorException thorException) {
                ToastManager.appDefaultToast(Globals.getApplication(), "移除失败");
            }

            void handleCancelCollect(ThorStatus thorStatus, SimpleResponse simpleResponse) {

                // A null reply counts as a failure just like success being false.
                if (simpleResponse != null && simpleResponse.success) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "移除成功");
                    // The success toast comes before the attach check, so the user still sees it
                    // after leaving the screen.
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().onCollectCanceled(collectId);
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "移除失败");
                }
            }
        });

    }

    /**
     * Turns on special attention for one shop; the view is told only when the reply is exactly
     * Boolean.TRUE.
     */
    public void enableSpecialAttention(final String shopId) {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;

        ThorCallback<Boolean> callback = new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean booleanBaseResponse) {
                handleSpecialAttention(status, booleanBaseResponse);
            }

            @Override
            public void onFailure(ThorException e) {
                // Uses the server's description when there is one, otherwise a fixed retry
                // message.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(e.getDescription()) ? "开启失败，请重试" : e.getDescription());
            }

            void handleSpecialAttention(ThorStatus status, Boolean response) {
                // Boolean.TRUE.equals treats a null reply as failure without unboxing it.
                if (Boolean.TRUE.equals(response)) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "特别关注的店可接受实时上新push提醒");
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().onSpecialAttentionChanged(shopId, true);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "开启失败，请重试");
                }
            }
        };
        AresService service = ThorManager.getInstance().getService(AresService.class);
        service.specialAttention(request, callback);
    }

    /**
     * Mirror of enableSpecialAttention: calls cancelSpecialAttention, shows its own messages and
     * reports false to the view.
     */
    public void disableSpecialAttention(final String shopId) {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;

        ThorCallback<Boolean> callback = new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus status, Boolean booleanBaseResponse) {
                handleCancelSpecialAttention(status, booleanBaseResponse);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(e.getDescription()) ? "取消失败，请重试" : e.getDescription());
            }

            void handleCancelSpecialAttention(ThorStatus status, Boolean response) {
                if (Boolean.TRUE.equals(response)) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "已取消特别关注");
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().onSpecialAttentionChanged(shopId, false);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消失败，请重试");
                }
            }
        };
        AresService service = ThorManager.getInstance().getService(AresService.class);
        service.cancelSpecialAttention(request, callback);
    }

    /**
     * Sends the shop id as a one-entry parameter map rather than a request object; the view hears
     * of it only on a non-null, successful reply.
     */
    public void shieldShopFeed(final String shopId) {
        Map<String, String> params = new HashMap<>(1);
        params.put("shopId", shopId);
        ThorCallback<ShielduserFeedBean> callback = new ThorCallback<ShielduserFeedBean>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, ShielduserFeedBean shielduserFeedBean) {
                handleShieldFeed(thorStatus, shielduserFeedBean);
            }

            @Override
            public void onFailure(ThorException thorException) {
                // Shows the failure description as it is, with no fallback text, unlike the
                // special-attention calls.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getDescription());
            }

            private void handleShieldFeed(ThorStatus thorStatus, ShielduserFeedBean shielduserFeedBean) {
                // On failure only a toast is shown and the view state stays unchanged.
                if (shielduserFeedBean == null || !shielduserFeedBean.success) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "屏蔽动态失败，请重试");
                    return;
                }
                if (!isViewAttached()) {
                    return;
                }
                getView().onFeedShieldChanged(shopId, true);
            }
        };

        ThorManager.getInstance().getService(AresService.class).shieldUserFeed(params, callback);
    }

    /**
     * Mirror of shieldShopFeed using unShieldUserFeed, reporting false to the view on success.
     */
    public void unshieldShopFeed(final String shopId) {
        Map<String, String> params = new HashMap<>(1);
        params.put("shopId", shopId);
        ThorCallback<ShielduserFeedBean> callback = new ThorCallback<ShielduserFeedBean>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, ShielduserFeedBean shielduserFeedBean) {
                handleUnshieldFeed(thorStatus, shielduserFeedBean);
            }

            @Override
            public void onFailure(ThorException thorException) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.getDescription());
            }

            private void handleUnshieldFeed(ThorStatus thorStatus, ShielduserFeedBean shielduserFeedBean) {
                if (shielduserFeedBean == null || !shielduserFeedBean.success) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消屏蔽动态失败，请重试");
                    return;
                }
                if (!isViewAttached()) {
                    return;
                }
                getView().onFeedShieldChanged(shopId, false);
            }
        };

        ThorManager.getInstance().getService(AresService.class).unShieldUserFeed(params, callback);
    }

    /**
     * True only while groupId holds its default "0".
     */
    public boolean isAllGroup() {
        return "0".equals(groupId);
    }

    /**
     * The argument is the id of the shop to pin within the current groupId; the view hears of it
     * only after a successful reply.
     */
    public void topShop(final String support) {
        TopGroupShopRequest request = new TopGroupShopRequest();
        request.shopId = support;
        request.groupId = groupId;
        AresService service = ThorManager.getInstance().getService(AresService.class);
        ThorCallback<SimpleResponse> callback = new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SimpleResponse response) {
                handleTopShop(thorStatus, response);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(), "置顶失败");
            }

            private void handleTopShop(ThorStatus status, SimpleResponse response) {
                // The view is told the shop was topped only when the server reports success.
                if (response == null || !response.success) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "置顶失败");
                    return;
                }
                ToastManager.appDefaultToast(Globals.getApplication(), "置顶成功");
                if (!isViewAttached()) {
                    return;
                }
                getView().onShopTopped(support);
            }
        };
        service.topGroupShop(request, callback);
    }

    /**
     * An empty argument is replaced by the logged-in user's id; if there is no login info, the
     * empty value given is stored as is.
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            AuthorityManager.FenvolinUserInfo loginInfo = AuthorityManager
                    .getFenvolinUserInfo(AppUtil.getAppContext());
            if (loginInfo != null) {
                userId = loginInfo.loginResponse.userId;
            }
        }
        this.userId = userId;
    }

    /**
     * Ignores empty ids, so a stored creator is never cleared by a later blank value.
     */
    public void setCreatorUserId(String creatorUserId) {
        if (TextUtils.isEmpty(creatorUserId)) {
            return;
        }
        this.creatorUserId = creatorUserId;
    }

    /**
     * Converts the login id with String.valueOf and compares it against userId; a null userId
     * gives false.
     */
    public boolean isOwnGroup() {
        String currUserId = String.valueOf(WdLogin.getInstance().getUserId());
        return currUserId.equals(userId);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Routes by shareType: 6 copies target as a link and returns at once; 1 and 2 call
     * ShareJump.share without registering a listener here; 5 registers the listener and uses the
     * Weibo call; every other value registers the listener and uses ShareJump.share.
     */
    public void shareGroup(int shareType, String title, String content, String picUrl, String
            target) {
        // Only the completion callbacks post a platform_share_success event, each with its own
        // integer value; cancel and error callbacks do nothing.
        OnShareCallbackListener callback = new OnShareCallbackListener() {
            @Override
            public void onIUiListenerCompleteQQ(Object o) {
                WDMessager.getInstance().post("platform_share_success", 3);
            }

            @Override
            public void onIUiListenerCompleteQQZone(Object o) {
                WDMessager.getInstance().post("platform_share_success", 4);
            }

            @Override
            public void onIUiListenerCompleteWeiBo() {
                WDMessager.getInstance().post("platform_share_success", 5);
            }

            @Override
            public void onIUiListenerCancelQQ() {

            }

            @Override
            public void onIUiListenerCancelQQZone() {

            }

            @Override
            public void onIUiListenerCancelWeiBo() {

            }

            @Override
            public void onIUiListenerErrorQQ(UiError uiError) {

            }

            @Override
            public void onIUiListenerErrorQQZone(UiError uiError) {

            }

            @Override
            public void onIUiListenerErrorWeiBo() {

            }
        };

        // type 6 copies the link, type 5 goes to Weibo, types 1 and 2 share without a result listener
        if (6 == shareType) {
            WdShare.getInstance().shareToCopyUrl(AppUtil.getAppContext(), target);
            return;
        }
        if (1 == shareType || 2 == shareType) {
            ShareJump.share(AppUtil.getAppContext(), title, content, picUrl, target, shareType);
        } else if (5 == shareType) {
            // The listener is registered before the share starts, so a completion can be delivered
            // to it.
            ShareJump.setOnShareCallbackListener(callback);
            ShareJump.shareCallWeibo(AppUtil.getAppContext(), title, content, picUrl, target, shareType, null, null, null);
        } else {
            ShareJump.setOnShareCallbackListener(callback);
            ShareJump.share(AppUtil.getAppContext(), title, content, picUrl, target, shareType);
        }
    }

    /**
     * Does nothing when gotoRecGroup is false; otherwise a non-empty reply replaces shops and
     * tells the view, while failures and empty replies stay silent.
     */
    public void loadRecommendShops(final boolean gotoRecGroup) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;
        if (gotoRecGroup) {
            ThorCallback shopCallback = new ThorCallback<WeishopCollectShopBean>() {

                @Override
                public void onSuccess(ThorStatus thorStatus, WeishopCollectShopBean weishopCollectShopBean) {
                    handleRecommendShops(thorStatus, weishopCollectShopBean);
                }

                @Override
                public void onFailure(ThorException exception) {

                }

                void handleRecommendShops(ThorStatus obj, WeishopCollectShopBean bean) {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (bean != null && bean.shops != null && !bean.shops.isEmpty()) {
                        shops = bean.shops;
                        getView().onRecommendShopsLoaded(gotoRecGroup, false, true);
                    }
                }
            };
            AresService shopService = ThorManager.getInstance().getService(AresService.class);
            shopService.recommendShop(request, shopCallback);
        }
    }

    /**
     * The reply body goes to the view as it is, and may be null; failures reach the view as
     * nothing.
     */
    public void addShareCount() {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;
        ThorCallback<ActionResponse> shopCallback = new ThorCallback<ActionResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, ActionResponse actionResponse) {
                handleShareCount(thorStatus, actionResponse);
            }

            @Override
            public void onFailure(ThorException exception) {
                if (!isViewAttached()) {
                    return;
                }
            }

            void handleShareCount(ThorStatus obj, ActionResponse bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onShareCountAdded(bean);
            }
        };
        AresService shopService = ThorManager.getInstance().getService(AresService.class);
        shopService.addShareNumber(request, shopCallback);
    }

    /**
     * curNum is the count shown before the tap: a reply with a body reports the favour removed
     * with the server's count, a reply without one restores the favoured state with curNum, and a
     * failure hands curNum back with the exception.
     */
    public void cancelFavour(final long curNum) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;
        ThorCallback<ActionResponse> shopCallback = new ThorCallback<ActionResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, ActionResponse actionResponse) {
                handleCancelFavour(thorStatus, actionResponse);
            }

            @Override
            public void onFailure(ThorException exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onFavourFailed(exception, curNum);
            }

            void handleCancelFavour(ThorStatus obj, ActionResponse bean) {
                if (!isViewAttached()) {
                    return;
                }
                // A reply without a body leaves the state as it was, and the view gets its button
                // back.
                if (bean == null) {
                    getView().onFavourChanged(true, curNum);
                    return;
                }
                getView().onFavourChanged(false, bean.number);
            }
        };
        AresService shopService = ThorManager.getInstance().getService(AresService.class);
        shopService.cancelFavourNumber(request, shopCallback);
    }

    /**
     * Also sends groupBackground and groupName, which hold values only after a refresh reply;
     * before that they are null.
     */
    public void addFavour(final long curNum) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;
        request.flShopGroupBackgroud = groupBackground;
        request.groupName = groupName;
        ThorCallback<ActionResponse> shopCallback = new ThorCallback<ActionResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, ActionResponse actionResponse) {
                handleAddFavour(thorStatus, actionResponse);
            }

            @Override
            public void onFailure(ThorException exception) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onFavourFailed(exception, curNum);
            }

            void handleAddFavour(ThorStatus obj, ActionResponse bean) {
                if (!isViewAttached()) {
                    return;
                }
                // A reply without a body leaves the state as it was, and the view gets its button
                // back.
                if (bean == null) {
                    // Example: curNum 12 and a null reply give onFavourChanged(false, 12), while a
                    // reply with number 13 gives onFavourChanged(true, 13).
                    getView().onFavourChanged(false, curNum);
                    return;
                }
                getView().onFavourChanged(true, bean.number);
            }
        };
        AresService shopService = ThorManager.getInstance().getService(AresService.class);
        shopService.addFavourNumber(request, shopCallback);
    }

    /**
     * Sends creatorUserId as the user id together with the group metadata; the new count is
     * computed locally from curNum rather than taken from the reply.
     */
    public void followGroup(final long curNum) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = creatorUserId;
        request.groupName = groupName;
        request.flShopGroupBackgroud = groupBackground;

        ThorCallback<ActionResponse> shopCallback = new ThorCallback<ActionResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, ActionResponse actionResponse) {
                handleFollowGroup(thorStatus, actionResponse);
            }

            @Override
            public void onFailure(ThorException exception) {
                if (!isViewAttached()) {
                    return;
                }
                // Fills in a default description only when the exception exists and has none, so
                // the view always gets a message to show.
                if (null != exception && TextUtils.isEmpty(exception.getDescription())) {
                    exception.setDescription("关注失败");
                }
                getView().onFollowFailed(exception, curNum);
            }

            void handleFollowGroup(ThorStatus obj, ActionResponse bean) {
                if (!isViewAttached()) {
                    return;
                }
                // A null reply counts as not followed. Example: curNum 7 with hasFavorite true
                // gives onFollowChanged(true, 8); with false it shows a toast and gives
                // onFollowChanged(false, 7).
                boolean isHasFavorite = null != bean && bean.hasFavorite;
                if (!isHasFavorite) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "关注失败");
                }
                getView().onFollowChanged(isHasFavorite, isHasFavorite ? curNum + 1 : curNum);
            }
        };
        AresService shopService = ThorManager.getInstance().getService(AresService.class);
        shopService.addGroupFavorite(request, shopCallback);
    }

    /**
     * Sends userId, unlike followGroup, and also reports the result through onFollowChanged and
     * onFollowFailed.
     */
    public void unfollowGroup(final long curNum) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;
        ThorCallback<ActionResponse> shopCallback = new ThorCallback<ActionResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, ActionResponse actionResponse) {
                handleUnfollowGroup(thorStatus, actionResponse);
            }

            @Override
            public void onFailure(ThorException exception) {
                if (!isViewAttached()) {
                    return;
                }
                if (null != exception && TextUtils.isEmpty(exception.getDescription())) {
                    exception.setDescription("取消关注失败");
                }
                getView().onFollowFailed(exception, curNum);
            }

            void handleUnfollowGroup(ThorStatus obj, ActionResponse bean) {
                if (!isViewAttached()) {
                    return;
                }
                // Example: curNum 7 with hasFavorite true gives onFollowChanged(false, 6); a null
                // reply or hasFavorite false shows a toast and gives onFollowChanged(true, 7).
                boolean isHasFavorite = null != bean && bean.hasFavorite;
                if (!isHasFavorite) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注失败");
                }
                getView().onFollowChanged(!isHasFavorite, isHasFavorite ? curNum - 1 : curNum);
            }
        };
        AresService shopService = ThorManager.getInstance().getService(AresService.class);
        shopService.cancelGroupFavorite(request, shopCallback);
    }

    public enum STATE {
        DELETE, HIDE, EMPTY
    }
}

/*
 * Loads one shop group's shop list page by page through AresService and keeps the group header
 * fields taken from refresh responses. It also loads recommendations, shares the group, reports
 * share counts, and follows or unfollows the group. State lives in public fields (groupId, userId,
 * shopPage, recommendPage, firstLoad, lastPage, recommendResult), so callers set userId, groupId
 * and the rec flag before loadShops. Results go to OtherSyveVanView callbacks, most of them only
 * after isViewAttached confirms a view is still attached. Recommendation loading has two paths:
 * the host path stores its result in recommendResult, while the guest path forwards it to the view
 * and then chains loadGuestRecommendShops.
 */
package com.jalnelix.android.wdb.my.ui.presenter;

import android.text.TextUtils;
import android.util.Pair;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.tencent.tauth.UiError;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.jalnelix.android.wdb.my.thor.model.collect.OtherSyveVanResponse;
import com.fenvolin.qualator.buyer.request.RecShopRecommendNoSelfRequest;
import com.fenvolin.qualator.buyer.request.RecShopRequest;
import com.fenvolin.qualator.buyer.request.WeiSyveVanListRequest;
import com.jalnelix.android.wdb.my.ui.view.OtherSyveVanView;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.login.WdLogin;

public class OtherSyveVanPresenter extends MvpBasePresenter<OtherSyveVanView> {

    /**
     * The mode passed to loadShops is handed back to every view callback; TYPE_REFRESH also resets
     * shopPage to 1 and refills the header fields.
     */
    public static final int TYPE_REFRESH = 100;
    public static final int TYPE_LOAD_MORE = 101;

    /**
     * Used only by guest recommendation requests; the shop list request sets its own limit of 32.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Header fields are overwritten on each successful refresh; followGroup sends groupName and
     * backgroundUrl with its request.
     */
    public String shareUrl;
    public String backgroundUrl;
    public String groupName;
    public String groupRemark;
    public String hideFlag;

    /**
     * Next shop page to request. It advances only after a non-empty, visible page: a refresh sets
     * it to 1, a success with shops moves it to 2, and the next load-more asks for page 2.
     */
    public int shopPage = 1;
    public int recommendPage = 1;
    /**
     * The default "0" makes isGuestGroup return true.
     */
    public String groupId = "0";
    public String userId;

    public String topShopId = "";
    public String creatorId;

    /**
     * 请求店铺列表时是否带上推荐
     */
    public boolean recEnabled = true;

    /**
     * Makes showLoading run only on the first loadShops call; later loads rely on their own list
     * indicators.
     */
    public boolean firstLoad = true;

    /**
     * Copied from every non-null shop list response, including the ones that end the list.
     */
    public boolean lastPage;

    /**
     * 记录推荐列表请求结果
     */
    public Pair<Boolean, CollectShopsBean> recommendResult = new Pair<>(false, null);

    public enum STATE {
        DELETE, HIDE, EMPTY;
    }

    /**
     * 加载指定店集的店铺列表
     */
    public void loadShops(final int mode) {

        if (!isViewAttached()) {
            return;
        }

        if (firstLoad) {
            firstLoad = false;

            getView().showLoading();
        }

        if (TYPE_REFRESH == mode) {
            shopPage = 1;
        }

        // The request is built from the field values at call time, so later changes only affect
        // the next call.
        WeiSyveVanListRequest request = new WeiSyveVanListRequest();
        request.limit = 32;
        request.page = shopPage;
        request.groupId = groupId;
        request.userId = userId;
        request.rec = recEnabled;

        if (!TextUtils.isEmpty(topShopId)) {
            request.topShopId = topShopId;
        }

        ThorCallback shopCallback = new ThorCallback() {

            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handleSuccess(thorStatus, (OtherSyveVanResponse) response);
            }

            public void handleSuccess(ThorStatus thorStatus, OtherSyveVanResponse response) {

                if (!isViewAttached()) {
                    return;
                }

                // 加载头部
                if (TYPE_REFRESH == mode) {
                    // On a refresh the loading indicator is hidden and the header fields are
                    // copied from groupInfo of any non-null response.
                    getView().hideLoading();

                    if (response != null) {

                        shareUrl = response.groupInfo.shareUrl;
                        backgroundUrl = response.groupInfo.flShopGroupBackgroud;
                        groupName = response.groupInfo.groupName;
                        groupRemark = response.groupInfo.groupRemark;
                        hideFlag = response.groupInfo.hide;

                        // The creator id changes only when the response carries one, and
                        // setCreatorId ignores empty values.
                        if (response.groupInfo.creator != null && response.groupInfo.creator.userId != null) {
                            setCreatorId(response.groupInfo.creator.userId);
                        }
                    }
                }

                // The list ends when there is no response, the shop list is null or empty, or the
                // group is hidden from a viewer who is not its owner. Otherwise the page is
                // delivered and shopPage advances; a page flagged lastPage also ends the list.
                if (response == null || response.shopList == null || response.shopList.isEmpty()
                        || isHiddenGroup(response.groupInfo.hide)) {
                    getView().onShopListEnd(response);
                } else {
                    getView().onShopsLoaded(mode, response);
                    shopPage++;

                    if (response.shopList.size() == 0 || response.lastPage) {
                        getView().onShopListEnd(response);
                    }
                }

                if (response != null) {
                    lastPage = response.lastPage;
                }
            }

            @Override
            public void onFailure(ThorException exception) {

                if (!isViewAttached()) {
                    return;
                }

                // Failures report the original mode, so the view can tell a failed refresh from a
                // failed load-more.
                getView().onShopsError(mode, exception);
            }
        };

        ThorManager.getInstance().getService(AresService.class).guestGroupShopList(request, shopCallback);
    }

    /**
     * 是否是隐藏的店集
     */
    private boolean isHiddenGroup(String isHide) {
        // A group counts as hidden only when hide is "1" and the viewer is not the owner, so the
        // owner always sees their own list.
        return !isSelfGroup() && "1".equals(isHide);
    }

    public boolean isGuestGroup() {
        return "0".equals(groupId);
    }

    public void setUserId(String userId) {
        // An empty id falls back to the stored login user's id; if no login info is stored, the
        // empty value is kept.
        if (TextUtils.isEmpty(userId)) {
            AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext());
            if (fenvolinUserInfo != null) {
                userId = fenvolinUserInfo.loginResponse.userId;
            }
        }

        this.userId = userId;
    }

    public void setCreatorId(String creatorId) {

        if (TextUtils.isEmpty(creatorId)) {
            return;
        }

        this.creatorId = creatorId;
    }

    /**
     * 是否是自己的关注列表
     */
    public boolean isSelfGroup() {
        // Compares the string form of the logged-in id with userId, so a null userId is never
        // treated as the user's own group.
        return String.valueOf(WdLogin.getInstance().getUserId()).equals(userId);
    }

    /**
     * 分享
     *
     * @param resultType 分享终端，5：新浪微博，6：复制链接
     */
    public void shareGroup(final int resultType, String title, String context, String imageUrl, String jumpUrl) {

        // Each completion callback posts "platform_share_success" with a platform code (3, 4 or
        // 5); the error and cancel callbacks do nothing.
        OnShareCallbackListener onShareCallbackListener = new OnShareCallbackListener() {
            @Override
            public void onIUiListenerCompleteQQ(Object o) {
                WDMessager.getInstance().post("platform_share_success", 3);
            }

            @Override
            public void onIUiListenerErrorQQ(UiError uiError) {

            }

            @Override
            public void onIUiListenerCancelQQ() {

            }

            @Override
            public void onIUiListenerCompleteQQZone(Object o) {
                WDMessager.getInstance().post("platform_share_success", 4);
            }

            @Override
            public void onIUiListenerErrorQQZone(UiError uiError) {

            }

            @Override
            public void onIUiListenerCancelQQZone() {

            }

            @Override
            public void onIUiListenerCompleteWeiBo() {
                WDMessager.getInstance().post("platform_share_success", 5);
            }

            @Override
            public void onIUiListenerErrorWeiBo() {

            }

            @Override
            public void onIUiListenerCancelWeiBo() {

            }
        };

        // Routing by resultType: 1 and 2 share without a listener; 6 copies the link; 5 uses the
        // Weibo call with the listener; any other value uses the generic share with the listener.
        if (resultType == 1
                || resultType == 2) {
            ShareJump.share(AppUtil.getAppContext(), title, context, imageUrl, jumpUrl, resultType);
        } else if (resultType == 6) {
            WdShare.getInstance().shareToCopyUrl(AppUtil.getAppContext(), jumpUrl);
        } else if (resultType == 5) {
            //新浪微博
            ShareJump.setOnShareCallbackListener(onShareCallbackListener);
            ShareJump.shareCallWeibo(AppUtil.getAppContext(), title, context, imageUrl, jumpUrl, resultType, null, null, null);
        } else {
            ShareJump.setOnShareCallbackListener(onShareCallbackListener);
            ShareJump.share(AppUtil.getAppContext(), title, context, imageUrl, jumpUrl, resultType);
        }
    }

    /**
     * 加载推荐店铺接口
     */
    public void loadRecommendShops(final boolean isHostTask) {
        RecShopRequest recShopRequest = new RecShopRequest();
        recShopRequest.groupId = groupId;
        recShopRequest.userId = userId;

        ThorCallback callback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handleSuccess(thorStatus, (CollectShopsBean) response);
            }

            public void handleSuccess(ThorStatus thorStatus, CollectShopsBean shopsBean) {
                if (!isViewAttached()) {
                    return;
                }

                // The host path only records the outcome in recommendResult. The guest path passes
                // the shops to the view and then starts loadGuestRecommendShops; on failure it
                // still starts that chained load.
                if (isHostTask) {
                    recommendResult = new Pair<>(true, shopsBean);
                } else {
                    getView().onRecommendShopsLoaded(shopsBean);
                    loadGuestRecommendShops();
                }
            }

            @Override
            public void onFailure(ThorException exception) {

                if (isHostTask) {
                    recommendResult = new Pair<>(true, null);
                } else {
                    loadGuestRecommendShops();
                }
            }
        };

        ThorManager.getInstance().getService(AresService.class).recommendShopNoSelf(recShopRequest, callback);
    }

    /**
     * 获取更多推荐店铺
     */
    public void loadGuestRecommendShops() {
        RecShopRecommendNoSelfRequest recommendNoSelfRequest = new RecShopRecommendNoSelfRequest();
        recommendNoSelfRequest.groupId = groupId;
        recommendNoSelfRequest.userId = userId;
        // recommendPage advances only when a non-empty list arrives, so an empty response or a
        // failure retries the same page next time.
        recommendNoSelfRequest.page = recommendPage;
        recommendNoSelfRequest.limit = PAGE_SIZE;

        ThorCallback recommendShopCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handleSuccess(thorStatus, (OtherSyveVanResponse) response);
            }

            public void handleSuccess(ThorStatus thorStatus, OtherSyveVanResponse response) {

                if (!isViewAttached()) {
                    return;
                }

                if (response != null && response.shopList != null && !response.shopList.isEmpty()) {
                    getView().onGuestRecommendShopsLoaded(response.shopList, response.lastPage);
                    recommendPage = recommendPage + 1;
                }
            }

            @Override
            public void onFailure(ThorException exception) {

                // This failure path checks getView() for null instead of calling isViewAttached.
                if (getView() != null) {
                    getView().onGuestRecommendShopsError(exception);
                }
            }
        };

        ThorManager.getInstance().getService(AresService.class).recommendShopGuest(recommendNoSelfRequest, recommendShopCallback);
    }

    /**
     * 上报分享次数
     */
    public void addShareCount() {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;

        ThorCallback thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handleSuccess(thorStatus, (ActionResponse) response);
            }

            public void handleSuccess(ThorStatus thorStatus, ActionResponse response) {

                if (!isViewAttached()) {
                    return;
                }

                getView().onShareCountAdded(response);
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        };

        ThorManager.getInstance().getService(AresService.class).addShareNumber(request, thorCallback);
    }

    /**
     * 关注店集
     */
    public void followGroup(final long favCount) {
        RecShopRequest collectShopRequest = new RecShopRequest();
        collectShopRequest.groupId = groupId;
        // Following sends creatorId as the user id, while unfollowGroup sends userId.
        collectShopRequest.userId = creatorId;
        collectShopRequest.groupName = groupName;
        collectShopRequest.flShopGroupBackgroud = backgroundUrl;

        ThorCallback thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handleSuccess(thorStatus, (ActionResponse) response);
            }

            public void handleSuccess(ThorStatus thorStatus, ActionResponse response) {

                if (!isViewAttached()) {
                    return;
                }

                // The outcome comes only from response.hasFavorite. Example: with favCount 10,
                // success reports (true, 11); an empty or negative response shows a toast and
                // reports (false, 10).
                boolean hasFavorite = response != null && response.hasFavorite;

                if (!hasFavorite) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "关注失败");
                }

                getView().onFollowStateChanged(hasFavorite, hasFavorite ? favCount + 1 : favCount);
            }

            @Override
            public void onFailure(ThorException exception) {

                if (!isViewAttached()) {
                    return;
                }

                // A default message is filled in only when the exception exists and has no
                // description of its own.
                if (exception != null && TextUtils.isEmpty(exception.getDescription())) {
                    exception.setDescription("关注失败");
                }

                getView().onFollowError(exception, favCount);
            }
        };

        ThorManager.getInstance().getService(AresService.class).addGroupFavorite(collectShopRequest, thorCallback);
    }

    /**
     * 取消关注的接口
     */
    public void unfollowGroup(final long favCount) {
        RecShopRequest collectShopRequest = new RecShopRequest();
        collectShopRequest.groupId = groupId;
        collectShopRequest.userId = userId;

        ThorCallback thorCallback = new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object response) {
                handleSuccess(thorStatus, (ActionResponse) response);
            }

            public void handleSuccess(ThorStatus thorStatus, ActionResponse response) {

                if (!isViewAttached()) {
                    return;
                }

                // A response with hasFavorite true is read as a successful cancel. Example: with
                // favCount 10, that reports (false, 9); otherwise a toast is shown and (true, 10)
                // is reported.
                boolean hasFavorite = response != null && response.hasFavorite;

                if (!hasFavorite) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注失败");
                }

                getView().onFollowStateChanged(!hasFavorite, hasFavorite ? favCount - 1 : favCount);
            }

            @Override
            public void onFailure(ThorException exception) {

                if (!isViewAttached()) {
                    return;
                }

                if (exception != null && TextUtils.isEmpty(exception.getDescription())) {
                    exception.setDescription("取消关注失败");
                }

                getView().onFollowError(exception, favCount);
            }
        };

        ThorManager.getInstance().getService(AresService.class).cancelGroupFavorite(collectShopRequest, thorCallback);
    }

    /**
     * 是否请求推荐列表
     */
    public void setRecEnabled(String recEnable) {
        if (TextUtils.isEmpty(recEnable)) {
            return;
        }

        // Boolean.valueOf returns true only for "true", in any case; every other non-empty string
        // disables rec, and an empty string keeps the current value.
        this.recEnabled = Boolean.valueOf(recEnable);
    }
}

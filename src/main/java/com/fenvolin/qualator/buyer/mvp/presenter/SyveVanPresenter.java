/*
 * Drives a screen showing one group of followed shops. It loads the group's shops page by page and
 * loads recommendations beneath them. It also forwards the user's actions on shops and on the
 * group to ClassifyService or CollectApi, and reports results through SyveVanView2 and toasts. The
 * public fields are shared state: page and recommendPage are cursors, groupId, userId and
 * creatorId identify the group and its owners, and the group data captured on a refresh is reused
 * by addFavour and followGroup. isSelf compares the logged-in id with userId, so setUserId has to
 * run before any load; its answer picks owner or guest endpoints and decides whether a hidden
 * group reads as empty.
 */
package com.fenvolin.qualator.buyer.mvp.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.SimpleResponse;
import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCItems;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.fenvolin.qualator.buyer.model.feed.ShielduserFeedBean;
import com.fenvolin.qualator.buyer.mvp.view.SyveVanView2;
import com.fenvolin.qualator.buyer.network.collect.CollectApi;
import com.fenvolin.qualator.buyer.request.RecShopRecommendNoSelfRequest;
import com.fenvolin.qualator.buyer.request.RecShopRequest;
import com.fenvolin.qualator.buyer.request.ShielduserFeedRequest;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.request.TopGroupShopRequest;
import com.fenvolin.qualator.buyer.request.WeiSyveVanListRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.tencent.tauth.UiError;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.login.WdLogin;
import com.qualator.share.ShareJump;
import com.qualator.share.WdShare;
import com.qualator.share.interfaces.OnShareCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class SyveVanPresenter extends MvpBasePresenter<SyveVanView2> {

    public static final Logger logger = LogUtil.getLogger();
    /**
     * Two distinct codes that callers pass to loadFollowShops and that are echoed back to the
     * view. Only REFRESH_TYPE resets page and copies the group data, so any other value behaves as
     * an append.
     */
    public static final int REFRESH_TYPE = 0x64;
    public static final int LOAD_MORE_TYPE = 0x65;

    /**
     * Used only as the limit of the guest recommendation request; followed-shop pages ask for 32
     * per page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Makes showLoading fire once, on the first loadFollowShops call of this presenter.
     * hideLoading is called only when a refresh succeeds.
     */
    public boolean firstLoad = true;

    /**
     * 1-based cursor of the next followed-shop page. It advances only after a non-empty page
     * arrives, so a failed, empty or hidden load asks for the same page again next time.
     */
    public int page = 1;
    /**
     * "0" is what isDefaultGroup tests for, and it is the value requests carry until a caller sets
     * another id.
     */
    public String groupId = "0";
    /**
     * Sent with the page request only when non-empty.
     */
    public String topShopId = "";
    public String groupName;
    public String shareUrl;
    public String backgroundUrl;
    public String creatorId;
    public String groupRemark;
    /**
     * Id of the group's owner. It is compared with the logged-in id in isSelf and sent with most
     * requests.
     */
    public String userId;
    /**
     * Copied from the last refreshed page; on a guest's view, the value "1" makes isHidden report
     * the group as having no shops.
     */
    public String hide;
    /**
     * Recommended shops the view reads after showRecommend. loadRecommend(true) replaces the whole
     * list, while loadRecommendGuest clears it and refills it.
     */
    public List<WeiSyveVanItemBean> shops = new ArrayList<>();
    /**
     * Other users' collections, stored by loadRecommend's no-self request just before
     * showRecommend(isNew, true, false).
     */
    public CollectShopsBean collectShops;
    /**
     * 1-based cursor of the guest recommendation pages; it advances only after a page that has
     * shops.
     */
    public int recommendPage = 1;

    /**
     * Passed as showRecommend's third argument on the guest recommendation path, where it is set
     * from a response's lastPage.
     */
    boolean autoLoad;

    /**
     * Builds the page request from page, groupId, userId and topShopId, then picks the owner or
     * guest endpoint. On success a refresh first captures the group data. An empty or hidden page
     * ends with onNoMoreShops and leaves page as it was; otherwise the view gets the page and page
     * moves on. Example: a refresh returning 32 shops with lastPage false sets page from 1 to 2
     * and sends only onShopsLoaded.
     */
    public void loadFollowShops(final int type) {
        if (!isViewAttached()) {
            return;
        }
        if (firstLoad) {
            firstLoad = false;
            getView().showLoading();
        }
        // A refresh always restarts at page 1, whatever the cursor reached before.
        if (REFRESH_TYPE == type) {
            page = 1;
        }
        WeiSyveVanListRequest request = new WeiSyveVanListRequest();
        request.limit = 32;
        request.page = page;
        request.groupId = groupId;
        request.userId = userId;
        if (!TextUtils.isEmpty(topShopId)) {
            request.topShopId = topShopId;
        }

        ThorCallback callback = new ThorCallback<WeishopCollectShopBean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable WeishopCollectShopBean collectShopBean) {
                if (!isViewAttached()) {
                    return;
                }
                // Only a refresh overwrites shareUrl, backgroundUrl, groupName, groupRemark and
                // hide, so loading more pages keeps the data from the last refresh.
                if (REFRESH_TYPE == type) { //下拉刷新
                    getView().hideLoading();
                    if (collectShopBean != null) {
                        shareUrl = collectShopBean.shareUrl;
                        backgroundUrl = collectShopBean.flShopGroupBackgroud;
                        groupName = collectShopBean.groupName;
                        groupRemark = collectShopBean.groupRemark;
                        hide = collectShopBean.hide;
                        // creatorId changes only when the reply names a creator with a non-empty
                        // id, because setCreatorId ignores empty values.
                        if (collectShopBean.creator != null && collectShopBean.creator.userId != null) {
                            setCreatorId(collectShopBean.creator.userId);
                        }
                    }
                }
                // A null body, a missing or empty shop list, or a group hidden from a guest all
                // end the list here. The view then gets onNoMoreShops, possibly with a null bean,
                // and never gets onShopsLoaded.
                if (collectShopBean == null
                        || collectShopBean.shops == null
                        || collectShopBean.shops.isEmpty()
                        || isHidden(collectShopBean.hide)) {
                    getView().onNoMoreShops(collectShopBean);
                    return;
                }
                getView().onShopsLoaded(type, collectShopBean);
                page++;
                // A page with shops that is also the last one triggers both onShopsLoaded and
                // onNoMoreShops, in that order.
                if (collectShopBean.shops.size() == 0 || collectShopBean.lastPage) { //拿到数据且没有下一页了或那数目等于0
                    getView().onNoMoreShops(collectShopBean);
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                if (isViewAttached()) {
                    getView().onShopsLoadFailed(type, exception);
                }
            }
        };

        // The owner and guest endpoints receive the same request and the same callback; isSelf is
        // checked when the call is made, not when it returns.
        if (isSelf()) {
            ClassifyService.getInstance().getFollowShopByGroup(request, callback);
        } else {
            ClassifyService.getInstance().guestFollowShopByGroup(request, callback);
        }
    }

    /**
     * Hiding applies to guests only; the owner sees their own group whatever hide holds, and any
     * value other than "1" counts as visible.
     */
    private boolean isHidden(String hide) {
        if (!isSelf()) {
            if ("1".equals(hide)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toasts are shown even after the view has detached, through the application context. Only a
     * body whose success flag is true makes the view drop shopId; a null body counts as failure.
     */
    public void removeCollect(final String shopId) {
        CollectApi.getInstance().removeCollect(shopId, new ThorCallback<SimpleResponse>() {

            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable SimpleResponse response) {
                if (response != null && response.success) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "移除成功");
                    if (isViewAttached()) {
                        getView().onShopRemoved(shopId);
                    }
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), "移除失败");
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(), "移除失败");
            }
        });
    }

    /**
     * Only Boolean.TRUE counts as success, so a null or false body shows the retry toast. On a
     * network failure the server's description is shown when it is non-empty, and the fixed retry
     * text otherwise.
     */
    public void setSpecialAttention(final String shopId) {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        ThorCallback callback = new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable Boolean success) {
                if (Boolean.TRUE.equals(success)) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "已设为特别关注成功，可接收店铺的实时上新提醒");
                    if (isViewAttached()) {
                        getView().onSpecialAttentionChanged(shopId, true);
                    }
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "开启失败，请重试");
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(exception.getDescription()) ? "开启失败，请重试" : exception.getDescription());
            }
        };
        ClassifyService.getInstance().specialAttention(request, callback);
    }

    /**
     * Mirror of setSpecialAttention with its own texts. It calls a different service method and
     * tells the view false on success.
     */
    public void cancelSpecialAttention2(final String shopId) {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        ThorCallback callback = new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable Boolean success) {
                if (Boolean.TRUE.equals(success)) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "已取消特别关注");
                    if (isViewAttached()) {
                        getView().onSpecialAttentionChanged(shopId, false);
                    }
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消失败，请重试");
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(exception.getDescription()) ? "取消失败，请重试" : exception.getDescription());
            }
        };
        ClassifyService.getInstance().cancelSpecialAttention(request, callback);
    }

    /**
     * Success needs a non-null body with success set. A network failure toasts the exception's
     * description as it is, with no fixed fallback text as used on the special-attention paths.
     */
    public void shieldFeed(final String shopId) {
        ShielduserFeedRequest request = new ShielduserFeedRequest();
        request.shopId = shopId;
        ThorCallback callback = new ThorCallback<ShielduserFeedBean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ShielduserFeedBean userFeedBean) {
                if (userFeedBean != null && userFeedBean.success) {
                    if (isViewAttached()) {
                        getView().onFeedShieldChanged(shopId, true);
                    }
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "屏蔽动态失败，请重试");
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getDescription());
            }
        };
        ClassifyService.getInstance().shieldUserFeed(request, callback);
    }

    /**
     * Mirror of shieldFeed that calls unShieldUserFeed and reports false to the view on success.
     */
    public void unshieldFeed(final String shopId) {
        ShielduserFeedRequest request = new ShielduserFeedRequest();
        request.shopId = shopId;
        ThorCallback callback = new ThorCallback<ShielduserFeedBean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ShielduserFeedBean userFeedBean) {
                if (userFeedBean != null && userFeedBean.success) {
                    if (isViewAttached()) {
                        getView().onFeedShieldChanged(shopId, false);
                    }
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消屏蔽动态失败，请重试");
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getDescription());
            }
        };
        ClassifyService.getInstance().unShieldUserFeed(request, callback);
    }

    public boolean isDefaultGroup() {
        return "0".equals(groupId);
    }

    /**
     * Sends the current groupId along with the shop, so topping applies within the group on
     * screen.
     */
    public void topShop(final String shopId) {
        TopGroupShopRequest request = new TopGroupShopRequest();
        request.shopId = shopId;
        request.groupId = groupId;
        ClassifyService.getInstance().topGroupShop(request, new ThorCallback<SimpleResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable SimpleResponse response) {
                // The view is told the shop was topped only when the server reports success.
                if (response == null || !response.success) {
                    ToastManager.appDefaultToast(Globals.getApplication(), "置顶失败");
                    return;
                }
                ToastManager.appDefaultToast(Globals.getApplication(), "置顶成功");
                if (isViewAttached()) {
                    getView().onShopTopped(shopId);
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(), "置顶失败");
            }
        });
    }

    /**
     * Falls back to the stored login's user id when given null or an empty string. Example:
     * setUserId("") with a stored login whose id is "42" sets userId to "42", so isSelf turns true
     * when WdLogin also reports 42. With no stored login the empty value is kept.
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(AppUtil.getAppContext());
            if (fenvolinUserInfo != null) {
                userId = fenvolinUserInfo.loginResponse.userId;
            }
        }
        this.userId = userId;
    }

    /**
     * Empty or null input leaves the previous creatorId in place, so a reply without a creator
     * never clears it.
     */
    public void setCreatorId(String creatorId) {
        if (!TextUtils.isEmpty(creatorId)) {
            this.creatorId = creatorId;
        }
    }

    /**
     * Compares as strings: String.valueOf turns the login id into text first. A null userId makes
     * equals return false, so the viewer is treated as a guest.
     */
    public boolean isSelf() {
        String id = String.valueOf(WdLogin.getInstance().getUserId());
        return id.equals(userId);
    }

    public enum STATE {
        DELETE, HIDE, EMPTY
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * The listener posts "platform_share_success" with a fixed code for each channel when a share
     * completes; error and cancel callbacks do nothing. The listener is registered for case 5 and
     * the default branch only. Cases 1 and 2 call ShareJump.share without registering it, and case
     * 7 uses only shareUrl, ignoring title, text and templateUrl.
     */
    public void shareTo(int shareMediaType, String title, String text, String templateUrl, String shareUrl) {
        OnShareCallbackListener onShareCallbackListener = new OnShareCallbackListener() {
            @Override
            public void onIUiListenerCompleteQQ(Object o) {
                WDMessager.getInstance().post("platform_share_success", Integer.valueOf(3)); //腾讯的platform_share_success为3
            }

            @Override
            public void onIUiListenerErrorQQ(UiError uiError) {

            }

            @Override
            public void onIUiListenerCancelQQ() {

            }

            @Override
            public void onIUiListenerCompleteQQZone(Object o) {
                WDMessager.getInstance().post("platform_share_success", Integer.valueOf(4)); //腾讯的platform_share_success为4
            }

            @Override
            public void onIUiListenerErrorQQZone(UiError uiError) {

            }

            @Override
            public void onIUiListenerCancelQQZone() {

            }

            @Override
            public void onIUiListenerCompleteWeiBo() {
                WDMessager.getInstance().post("platform_share_success", Integer.valueOf(5)); //微博的platform_share_success为5
            }

            @Override
            public void onIUiListenerErrorWeiBo() {

            }

            @Override
            public void onIUiListenerCancelWeiBo() {

            }
        };
        switch (shareMediaType) {
            case 1:
            case 2:
                ShareJump.share(AppUtil.getAppContext(), title, text, templateUrl, shareUrl, shareMediaType);
                break;
            case 5: //微博
                ShareJump.setOnShareCallbackListener(onShareCallbackListener);
                ShareJump.shareCallWeibo(AppUtil.getAppContext(), title, text, templateUrl, shareUrl, shareMediaType, null, null, null);
                break;
            case 7: //复制
                WdShare.getInstance().shareToCopyUrl(AppUtil.getAppContext(), shareUrl);
                break;
            default:
                ShareJump.setOnShareCallbackListener(onShareCallbackListener);
                ShareJump.share(AppUtil.getAppContext(), title, text, templateUrl, shareUrl, shareMediaType);
                break;
        }
    }

    /**
     * With isNew, a single recommendShop call replaces shops and asks the view for
     * showRecommend(true, false, true). Otherwise, on recommendPage 1, two requests start at once:
     * CPC items, which then lead into the guest list, and other users' collections. Their
     * callbacks may arrive in either order. On later pages the guest list is loaded straight away.
     */
    public void loadRecommend(final boolean isNew) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;
        if (isNew) {
            ThorCallback callback = new ThorCallback<WeishopCollectShopBean>() {
                @Override
                public void onSuccess(@NonNull ThorStatus status, @Nullable WeishopCollectShopBean weiSyveVanShopBean) {
                    if (isViewAttached()) {
                        if (weiSyveVanShopBean == null || weiSyveVanShopBean.shops == null || weiSyveVanShopBean.shops.isEmpty()) {
                            return;
                        }
                        // The list object is replaced by the response's own list, not copied into
                        // the old one.
                        shops = weiSyveVanShopBean.shops;
                        getView().showRecommend(isNew, false, true);
                    }
                }

                @Override
                public void onFailure(@NonNull ThorException exception) {
                }
            };
            ClassifyService.getInstance().recommendShop(request, callback);

        } else {
            if (recommendPage == 1) {
                ThorCallback callbackCollectCPCItems = new ThorCallback<CollectCPCItems>() {
                    @Override
                    public void onSuccess(@NonNull ThorStatus status, @Nullable CollectCPCItems collectCPCItems) {
                        if (isViewAttached()) {
                            if (collectCPCItems != null && collectCPCItems.itemInfos != null) {
                                // Stamps the current groupName onto the items before the view
                                // shows them.
                                collectCPCItems.groupName = groupName;
                                getView().showCPCItems(collectCPCItems);
                            }
                            // The guest list loads after the CPC request whether that request
                            // succeeded or failed. On success this happens only while the view is
                            // attached; the failure branch calls it without that check.
                            loadRecommendGuest(isNew);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ThorException exception) {
                        loadRecommendGuest(isNew);
                    }
                };

                ClassifyService.getInstance().collectCPCRecItems(request, callbackCollectCPCItems);

                ThorCallback callback = new ThorCallback<CollectShopsBean>() {
                    @Override
                    public void onSuccess(@NonNull ThorStatus status, @Nullable CollectShopsBean collectShopsBean) {
                        if (isViewAttached()) {
                            // An empty reply leaves collectShops as it was and tells the view
                            // nothing.
                            if (collectShopsBean == null || collectShopsBean.groups == null || collectShopsBean.groups.isEmpty()) { //没有其他人的收藏
                                return;
                            }
                            collectShops = collectShopsBean;
                            getView().showRecommend(isNew, true, false); //显示別人的收藏
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ThorException exception) {
                    }
                };

                ClassifyService.getInstance().recommendShopNoSelf(request, callback); //异步
            } else {
                loadRecommendGuest(isNew);
            }
        }
    }

    /**
     * Holds page-1 guest results after the first two; the next loadRecommendGuest call serves
     * these instead of sending a request.
     */
    private List<WeiSyveVanItemBean> cachedItems = new ArrayList<>();

    /**
     * Example: page 1 returns 10 shops. The first two go into shops, 8 go into cachedItems, and
     * recommendPage becomes 2. The next call finds the cache, moves the 8 into shops, empties the
     * cache and shows them without a request, keeping recommendPage at 2. The call after that
     * requests page 2 from the server.
     */
    private void loadRecommendGuest(final boolean isNew) {
        // shops is cleared before either branch runs, so the view is always given only the newest
        // batch, not a running list.
        shops.clear(); //清除店铺推荐数据
        if (cachedItems != null && cachedItems.size() > 0) { //有缓存数据
            for (WeiSyveVanItemBean item : cachedItems) {
                shops.add(item);
            }
            cachedItems.clear();
            getView().showRecommend(isNew, false, autoLoad);
        } else { //没有缓存数据
            RecShopRecommendNoSelfRequest request = new RecShopRecommendNoSelfRequest();
            request.groupId = groupId;
            request.userId = userId;
            request.page = recommendPage;
            request.limit = PAGE_SIZE;

            ThorCallback callback = new ThorCallback<WeishopCollectShopBean>() {
                @Override
                public void onSuccess(@NonNull ThorStatus status, @Nullable WeishopCollectShopBean recShopBean) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // For pages after the first, autoLoad takes the reply's lastPage before
                    // showRecommend reads it.
                    if (recShopBean != null && recommendPage != 1) {
                        setAutoLoad(recShopBean.lastPage);
                    }
                    if (recShopBean != null && recShopBean.shops != null && !recShopBean.shops.isEmpty()) {
                        if (recommendPage == 1) { //前两个加入数据源，其他缓存
                            for (int i = 0; i < recShopBean.shops.size(); i++) {
                                if (i == 0 || i == 1) {
                                    shops.add(recShopBean.shops.get(i));
                                } else {
                                    cachedItems.add(recShopBean.shops.get(i));
                                }
                            }
                        } else {
                            for (WeiSyveVanItemBean item : recShopBean.shops) {
                                shops.add(item);
                            }
                        }
                        getView().showRecommend(isNew, false, autoLoad);
                        // The cursor moves only when the page had shops; an empty page is asked
                        // for again next time.
                        recommendPage++;
                    }
                    // recommendPage is still 1 here only when page 1 came back without shops,
                    // since a non-empty page 1 has already moved the cursor to 2. That is the only
                    // case in which page 1's lastPage is stored, and no showRecommend follows it.
                    if (recShopBean != null && recommendPage == 1) {
                        setAutoLoad(recShopBean.lastPage);
                    }
                }

                @Override
                public void onFailure(@NonNull ThorException exception) {
                }
            };
            ClassifyService.getInstance().recommendShopGuest(request, callback); //异步
        }
    }

    /**
     * Passes the response, possibly null, to the view. A failed call leaves the view and state
     * untouched.
     */
    public void addShareCount() {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;

        ThorCallback callback = new ThorCallback<ActionResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ActionResponse actionResponse) {
                if (isViewAttached()) {
                    getView().onShareCountAdded(actionResponse);
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                if (isViewAttached()) {
                }
            }
        };

        ClassifyService.getInstance().addShareNumber(request, callback);
    }

    /**
     * A body means the group is no longer a favourite, with the server's count. A failed call
     * hands the caller's original count to onFavourFailed so the view can restore it.
     */
    public void cancelFavour(final long collectCount) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;

        ThorCallback callback = new ThorCallback<ActionResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ActionResponse actionResponse) {
                // A reply without a body leaves the state as it was, and the view gets its button
                // back.
                if (isViewAttached()) {
                    if (actionResponse != null) {
                        getView().onFavourChanged(false, actionResponse.number);
                    } else {
                        getView().onFavourChanged(true, collectCount);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                if (isViewAttached()) {
                    getView().onFavourFailed(exception, collectCount);
                }
            }
        };

        ClassifyService.getInstance().cancelFavourNumber(request, callback);
    }

    /**
     * Sends the background and group name captured by the last refresh. These stay null until a
     * refresh succeeds, because only that path sets them.
     */
    public void addFavour(final long collectCount) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId;
        request.flShopGroupBackgroud = backgroundUrl;
        request.groupName = groupName;

        ThorCallback callback = new ThorCallback<ActionResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ActionResponse actionResponse) {
                // A reply without a body leaves the state as it was, and the view gets its button
                // back.
                if (isViewAttached()) {
                    if (actionResponse != null) {
                        getView().onFavourChanged(true, actionResponse.number);
                    } else {
                        getView().onFavourChanged(false, collectCount);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                if (isViewAttached()) {
                    getView().onFavourFailed(exception, collectCount);
                }
            }
        };

        ClassifyService.getInstance().addFavourNumber(request, callback);
    }

    /**
     * Targets creatorId, not userId. The new count is worked out locally rather than read from the
     * server: with count 5 and hasFavorite true the view gets (true, 6); otherwise a failure toast
     * and (false, 5).
     */
    public void followGroup(final long count) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = creatorId; //别人收藏ID
        request.groupName = groupName;
        request.flShopGroupBackgroud = backgroundUrl;
        ThorCallback callback = new ThorCallback<ActionResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ActionResponse actionResponse) {
                if (isViewAttached()) {
                    boolean hasFavour = actionResponse != null && actionResponse.hasFavorite;
                    if (!hasFavour) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "关注失败");
                    }
                    getView().onGroupFollowChanged(hasFavour, hasFavour ? count + 1 : count);
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                if (isViewAttached()) {
                    // A fixed failure text fills in only when the server supplied no description,
                    // so the view always has something to show.
                    if (exception != null && TextUtils.isEmpty(exception.getDescription())) {
                        exception.setDescription("关注失败");
                    }
                    getView().onGroupFollowFailed(exception, count);
                }
            }
        };
        ClassifyService.getInstance().addGroupFavorite(request, callback);
    }

    /**
     * Targets userId, the group owner. A reply with hasFavorite true is read as removed: count 5
     * gives (false, 4). Any other reply shows the failure toast and gives (true, 5).
     */
    public void unfollowGroup(final long count) {
        RecShopRequest request = new RecShopRequest();
        request.groupId = groupId;
        request.userId = userId; // 收藏夹主人ID

        ThorCallback callback = new ThorCallback<ActionResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable ActionResponse actionResponse) {
                if (isViewAttached()) {
                    boolean hasRemoveFavour = actionResponse != null && actionResponse.hasFavorite;
                    if (!hasRemoveFavour) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "取消关注失败");
                    }
                    getView().onGroupFollowChanged(hasRemoveFavour ? false : true, hasRemoveFavour ? count - 1 : count);
                }
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                if (isViewAttached()) {
                    if (exception != null && TextUtils.isEmpty(exception.getDescription())) {
                        exception.setDescription("取消关注失败");
                    }
                    getView().onGroupFollowFailed(exception, count);
                }
            }
        };
        ClassifyService.getInstance().cancelGroupFavorite(request, callback);
    }
}

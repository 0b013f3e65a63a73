/*
 * Pages through the user's shop groups for a SyveVanView2. With shopType 0 it loads followed
 * shops; with any other value it loads favourite shops, and those have a second, separately paged
 * list of invalid groups. loadNextPage is the entry point: it decides which request to send, and
 * the callbacks advance the page counters before passing a list or an error to the view. refresh
 * and resetPaging only reset this state, so a caller must then call loadNextPage to fetch data
 * again.
 */
package com.jalnelix.android.wdb.my.ui.presenter;

import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.collectshop.BaseShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.InvalidGroupTitleBean;
import com.fenvolin.qualator.buyer.model.collectshop.InvalidGroups;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroups;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.fenvolin.qualator.buyer.mvp.view.SyveVanView2;

import java.util.ArrayList;
import java.util.List;

public class CollectShopGroupPresenter extends MvpBasePresenter<SyveVanView2> {

    public final int PAGE_SIZE = 20;

    private String sourceKey;
    // 首次加载
    public boolean firstLoad = true;

    /**
     * 0 selects followed shops; every other value is treated as favourite shops.
     */
    public int shopType;
    // 失效组标题只添加一次，避免重复出现
    public boolean showInvalidTitle = true;

    /**
     * One-based page number for the followed or favourite shop list. It advances on both success
     * and failure once the view is attached.
     */
    public int shopPage = 1;

    /**
     * One-based page number of the invalid-group list. loadNextPage switches to that list only
     * while this value is above 1.
     */
    public int failurePage = 1;

    public long lastLoadTime = 0;

    public CollectShopGroupPresenter(String sourceKey, int shopType) {
        this.sourceKey = sourceKey;
        this.shopType = shopType;
    }

    public void resetPaging() {
        shopPage = 1;
        failurePage = 1;
        showInvalidTitle = true;
    }

    // 刷新页面
    public void refresh() {
        resetPaging();
        // Setting firstLoad again makes the next loadNextPage show the loading indicator.
        firstLoad = true;
    }

    // 加载下一页
    public void loadNextPage(final int loadType) {
        if (!isViewAttached()) {
            return;
        }

        // The loading indicator is shown only for the first load after construction or refresh.
        // The success and error handlers hide it again.
        if (firstLoad) {
            firstLoad = false;
            getView().showLoading();
        }
        if (shopType == 0) { // 关注的店铺
            loadShopGroups(loadType);
        } else {// 收藏的店铺
            // This field is public, so the branch depends on whatever value the field holds when
            // the call is made, not only on this class's own updates.
            if (failurePage > 1) { // 如果再加载收藏的失效组
                loadFailureGroups(loadType);
            } else { // 加载收藏的有效组，分页加载有效组
                loadShopGroups(loadType);
            }
        }
    }

    // 加载关注或收藏的店铺组
    public void loadShopGroups(final int loadType) {
        // The page and the limit of 20 are the same for both services; only the endpoint differs
        // by shopType.
        BasePageRequest request = new BasePageRequest();
        request.setPage(shopPage);
        request.setLimit(PAGE_SIZE);
        if (shopType == 0) {
            ThorManager.getInstance().getService(AresService.class).getFollowShops(request, new ThorCallback<ShopGroups>() {
                @Override
                public void onSuccess(ThorStatus status, ShopGroups data) {
                    showShopGroups(data, loadType);
                }

                @Override
                public void onFailure(ThorException error) {
                    showLoadError(error, loadType);
                }
            });
        } else {
            ThorManager.getInstance().getService(AresService.class).getFavoriteFollowShops(request, new ThorCallback<ShopGroups>() {
                @Override
                public void onSuccess(ThorStatus status, ShopGroups data) {
                    showShopGroups(data, loadType);
                }

                @Override
                public void onFailure(ThorException error) {
                    showLoadError(error, loadType);
                }
            });
        }

    }

    // 加载收藏的失效组
    public void loadFailureGroups(final int loadType) {
        BasePageRequest request = new BasePageRequest();
        request.setPage(failurePage);
        request.setLimit(PAGE_SIZE);
        ThorManager.getInstance().getService(AresService.class).getFailureCollect(request, new ThorCallback<InvalidGroups>() {
            @Override
            public void onSuccess(ThorStatus status, InvalidGroups data) {
                // The counter advances before the attach check and on failure as well, so a failed
                // page is skipped rather than retried.
                failurePage++;
                showInvalidGroups(data, loadType);
            }

            @Override
            public void onFailure(ThorException error) {
                failurePage++;
                showLoadError(error, loadType);
            }
        });
    }

    // 展示收藏的失效组
    private void showInvalidGroups(InvalidGroups groups, int loadType) {
        if (!isViewAttached()) {
            return;
        }

        // A missing response or group list sends null to the view without hiding the loading
        // indicator or inserting the title.
        if (groups == null || groups.groupList == null) {
            getView().onLoadInvalidGroups(null);
            return;
        }

        getView().hideLoading();
        List<BaseShopGroup> dataList = new ArrayList<>();
        dataList.addAll(groups.groupList);
        // Example: a response with 3 groups and num 5 yields 4 rows, the first being a title bean
        // carrying invalidNum 5. Later pages get no title.
        if (showInvalidTitle) {
            InvalidGroupTitleBean titleBean = new InvalidGroupTitleBean();
            titleBean.invalidNum = groups.num;
            dataList.add(0, titleBean);
            showInvalidTitle = false;
        }
        getView().onLoadInvalidGroups(dataList);
    }

    // 展示店铺组
    private void showShopGroups(ShopGroups shopGroups, final int loadType) {
        // firstLoad is cleared even when the view has detached, so a later load will not show the
        // loading indicator again.
        firstLoad = false;
        // 没有绑定view了，就不继续加载了
        if (!isViewAttached()) {
            return;
        }

        shopPage++;
        getView().hideLoading();
        List<BaseShopGroup> dataList = new ArrayList<>();
        // The response is expected to be non-null here; unlike showInvalidGroups, this method has
        // no null check.
        dataList.addAll(shopGroups.getGroups());

        getView().onLoadShopGroups(dataList, loadType);
    }

    private void showLoadError(ThorException error, final int loadType) {
        firstLoad = false;

        // 没有绑定view了，就不继续加载了
        if (!isViewAttached()) {
            return;
        }

        // shopPage is advanced on failure too, including failures that come from the invalid-group
        // request, so the next loadShopGroups asks for the following page.
        shopPage++;
        getView().hideLoading();
        getView().onLoadShopGroupsError(error, loadType);
    }
}

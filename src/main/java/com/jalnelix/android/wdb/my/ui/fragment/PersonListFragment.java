/*
 * Shows the signed-in user's followed users in one of two tabs ("all" or "special"), followed by a
 * paged list of recommended shops, in a pull-to-refresh recycler view. A load starts at
 * reloadData, which picks the follow-users or special-users request by the selected tab. Each
 * first-page success fills the adapter and then chains into loadRecommendShops. Page counters, the
 * cached first-page responses and selectedTabType are fields shared by the callbacks, the tag
 * listener, the broadcast receiver and onMoreClick. A full refresh resets all of them before
 * reloading, so counters and cached data from the previous tab or load are not reused.
 */
package com.jalnelix.android.wdb.my.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.collect.DefaultShopCard;
import com.jalnelix.android.wdb.homepage.model.FollowUserModel;
import com.jalnelix.android.wdb.homepage.result.FollowUsersResponse;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.my.thor.model.collect.RecentShop;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;
import com.jalnelix.android.wdb.my.thor.request.RecShopRequestV2;
import com.jalnelix.android.wdb.my.ui.adapter.SyveVanAdapter2;
import com.jalnelix.android.wdb.my.ui.view.tag.FlowTagLayout;
import com.jalnelix.android.wdb.my.ui.view.tag.OnTagSelectListener;
import com.jalnelix.android.wdb.my.ui.view.tag.FlowTagAdapter;
import com.jalnelix.android.wdb.my.util.RecommendExposureUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own retry handler for the loading layout, its own "more" click handler for adapter
 * cards, and its own pull-to-refresh listener, so all reload paths route back into the methods
 * below.
 */
public class PersonListFragment extends Fragment
        implements WDLoadingLayout.OnRetryListener, SyveVanAdapter2.MoreClickListener<ShopCard>, OnRefreshListener {

    /**
     * Number of feed items shown before a card of type 22 is appended when the server says more
     * pages exist; onMoreClick expands the list past this count from the cached response.
     */
    private static final int previewCount = 10;

    /**
     * The two argument keys are read back in onCreateView; an out-of-range subTabIndex is reset to
     * the first tab later in initTabs.
     */
    public static PersonListFragment newInstance(String tabType, int subTabIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("tabType", tabType);
        bundle.putInt("subTabIndex", subTabIndex);

        PersonListFragment fragment = new PersonListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used as the request limit for the follow-users, special-users and recommendation calls
     * alike.
     */
    int pageSize = 15;
    private int tabIndex;
    private String tabType;
    protected WdRecyclerView recyclerView;
    protected FlowTagLayout tagLayout;
    FlowTagAdapter tagAdapter;
    protected WDLoadingLayout loadingLayout;
    private SyveVanAdapter2 shopAdapter;
    /**
     * One-based page counters, each advanced only by its own success handler and reset to 1 by
     * onPullDownToRefresh.
     */
    private int followUsersPage = 1;
    private int specialUsersPage = 1;
    private int recommendPage = 1;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view has one
     * receiver registered.
     */
    private ClassifyChangeReceiver classifyReceiver;
    /**
     * Holds the type string of the selected category ("all" or "special"); reloadData, the request
     * type and exposure tab names all read it.
     */
    private String selectedTabType = "all";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are optional; without them tabType stays null and tabIndex stays 0, which
        // initTabs treats as the first tab.
        if (getArguments() != null) {
            tabType = getArguments().getString("tabType");
            tabIndex = getArguments().getInt("subTabIndex");
        }
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.wdb_my_fragment_shop_list, null);
        // Either classify broadcast triggers a full refresh through ClassifyChangeReceiver.
        IntentFilter filter = new IntentFilter("delete_classify_success");
        filter.addAction("new_classify_success");
        classifyReceiver = new ClassifyChangeReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(classifyReceiver, filter);
        // Counters are reset here as well, so a view recreated from a retained fragment starts
        // again from page 1.
        followUsersPage = 1;
        specialUsersPage = 1;
        recommendPage = 1;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.getLogger().d("onViewCreated:" + tabType + "--" + selectedTabType);
        tagLayout = view.findViewById(R.id.tag_layout);
        recyclerView = view.findViewById(R.id.ptr_recycler_view);
        loadingLayout = view.findViewById(R.id.loading_view);
        loadingLayout.setOnRetryListener(this);
        initTabs();
        // The adapter receives the tab type already chosen by initTabs, so initTabs must run
        // first.
        shopAdapter = new SyveVanAdapter2(Integer.parseInt("0"), selectedTabType);
        shopAdapter.setNeedFullSpanInStaggeredGrid(true);
        shopAdapter.setMoreClickListener(this);
        recyclerView.setAdapter(shopAdapter);
        recyclerView.setOnRefreshListener(this);
        // BOTH enables pull-down (full refresh) and pull-up (next recommendation page).
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        //头部有自定义的一条分割线，去除默认分割线
        recyclerView.removeDefaultItemDecoration();

        // Called with the visible adapter range; each position's data type decides which exposure
        // event and properties are sent.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisableItem, int lastVisibleItem) {
                if (shopAdapter == null) {
                    return;
                }
                // Visible positions may not map to adapter data (for example a header row shifts
                // the range), so out-of-range lookups and bad casts are swallowed by the catch
                // below and that position is skipped.
                for (int i = firstVisableItem; i <= lastVisibleItem; i++) {
                    try {
                        Object obj = shopAdapter.getData().get(i);
                        if (obj != null && obj instanceof RecommendItemModelV2) {
                            //进行埋点
                            RecommendExposureUtil.trackExposure((RecommendItemModelV2) obj, i);
                        } else if (obj != null && obj instanceof RecentShop) {
                            RecentShop recentShop = (RecentShop) obj;
                            String tabName = getTabName(selectedTabType);
                            // The bubble flag is "1" only for position 1 and only while the stored
                            // preference is true; it defaults to true when nothing is stored.
                            String showTipsuts = (i == 1 && FileUtil.loadBoolean(getActivity(), "wdb_my_shop_tip_", true)) ? "1" : "0";
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("shopId", recentShop.baseShop.shopId);
                            properties.put("tabName", tabName);
                            properties.put("positionIndex", i + "");
                            properties.put("adsk", recentShop.baseShop.adsk);
                            properties.put("adContent", "0");
                            properties.put("bubble", showTipsuts);

                            WDUT.trackExposure(properties, WDUT.getCurPage(), "collect_group");
                        } else if (obj != null && obj instanceof RecommendShopResponse.ShopItemListBean) {

                            RecommendShopResponse.ShopItemListBean shopItemListBean = (RecommendShopResponse.ShopItemListBean) obj;
                            String tabName = getTabName(selectedTabType);
                            String showTipsuts = (i == 1 && FileUtil.loadBoolean(getActivity(), "wdb_my_shop_tip_", true)) ? "1" : "0";
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("shopId", shopItemListBean.shopId);
                            properties.put("tabName", tabName);
                            properties.put("positionIndex", i + "");
                            properties.put("adsk", shopItemListBean.adsk);
                            properties.put("spoor", shopItemListBean.spoor);
                            properties.put("adContent", "0");
                            properties.put("cardType", "guesslike");
                            properties.put("bubble", showTipsuts);

                            WDUT.trackExposure(properties, WDUT.getCurPage(), "guessYouLike");

                        } else if (obj != null && obj instanceof WeiSyveVanItemBean) {
                            WeiSyveVanItemBean weiSyveVanItemBean = (WeiSyveVanItemBean) obj;
                            HashMap<String, String> properties = new HashMap<>(6);
                            properties.put("shopId", weiSyveVanItemBean.shopId);
                            properties.put("spoor", weiSyveVanItemBean.spoor);
                            properties.put("positionIndex", i + "");
                            properties.put("adsk", weiSyveVanItemBean.adsk);

                            // Shop cards of this type report a fixed tab name rather than looking
                            // one up with getTabName.
                            String tabName = "1";
                            properties.put("tabName", tabName);

                            // Item ids are joined with underscores and the trailing one is
                            // trimmed, e.g. ids 5 and 7 give "5_7_" then "5_7"; an empty item list
                            // gives an empty string.
                            StringBuilder itemIds = new StringBuilder();

                            for (SyveVanProduct product : weiSyveVanItemBean.hotSaleItems) {
                                itemIds.append(product.itemId).append("_");
                            }
                            if (itemIds.length() > 0) {
                                itemIds.delete(itemIds.length() - 1, itemIds.length());
                            }
                            properties.put("itemId", itemIds.toString());
                            properties.put("adContent", weiSyveVanItemBean.isAdShop ? "1" : "0");
                            WDUT.trackExposure(properties, WDUT.getCurPage(), "collect_group");
                        } else if (obj != null && obj instanceof FollowUserModel) {
                            FollowUserModel followUserModel = (FollowUserModel) obj;
                            HashMap<String, String> properties = new HashMap<>(6);
                            properties.put("authorId", followUserModel.feed.userId);
                            properties.put("positionIndex", i + "");
                            String tabName = getTabName(selectedTabType);
                            properties.put("tabName", tabName);
                            WDUT.trackExposure(properties, WDUT.getCurPage(), "userFeedCard");
                        }
                    } catch (Throwable throwable) {
                    }
                }
            }
        });
        reloadData();
    }

    /**
     * Linear search over the adapter's categories for a matching type; the result is an empty name
     * when the adapter or its list is missing or no type matches. The argument must be non-null
     * because equals is called on it.
     */
    private String getTabName(String categoryId) {
        String tabName = "";
        if (tagAdapter != null && tagAdapter.getCategories() != null && tagAdapter.getCategories().size() > 0) {
            for (ItemCategory category : tagAdapter.getCategories()) {
                if (categoryId.equals(category.type)) {
                    tabName = category.name;
                    break;
                }
            }
        }
        return tabName;
    }

    private void initTabs() {
        // The adapter is given tabIndex before it has been range-checked; the check follows once
        // the categories are built.
        tagAdapter = new FlowTagAdapter(getActivity(), tabIndex);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setTagCheckedMode(1);
        tagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onTagSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList == null || selectedList.isEmpty()) {
                    return;
                }
                //设置加粗
                for (int i = 0; i < tagLayout.getChildCount(); i++) {
                    // Every tag is first reset to the normal typeface so that only the newly
                    // selected one ends up bold.
                    View child = tagLayout.getChildAt(i);
                    TextView tagTitle = child.findViewById(R.id.tag_title);
                    tagTitle.setTypeface(FontUtils.getNormalFontTypeFace());
                }
                // Only the first selected position is used, since a single selection is expected.
                int selectedItemPosition = selectedList.get(0);
                View childAt = tagLayout.getChildAt(selectedItemPosition);
                TextView tagTitle = childAt.findViewById(R.id.tag_title);
                tagTitle.setTypeface(FontUtils.getBoldFontTypeFace());

                // The child's tag carries its ItemCategory; children without one are restyled but
                // do not change the tab or reload.
                if (childAt.getTag() instanceof ItemCategory) {
                    ItemCategory itemCategory = (ItemCategory) childAt.getTag();
                    selectedTabType = itemCategory.type;
                    if (shopAdapter != null) {
                        shopAdapter.setFilterType(selectedTabType);
                    }
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                    // Switching tabs performs a full refresh, which resets all page counters and
                    // cached responses before loading the new tab's users.
                    onPullDownToRefresh();
                    HashMap<String, String> prop = new HashMap<>(1);
                    prop.put("tabName", itemCategory.name);
                    // The tab name is attached as a page property for later events and also sent
                    // as a click event.
                    WDUT.appendPageProperty(getActivity(), prop);
                    HashMap<String, Object> properties = new HashMap<>(1);
                    properties.put("tabName", itemCategory.name);
                    WDUT.trackClickEvent("tab_name", properties);
                }
            }
        });

        List<ItemCategory> categories = buildCategories();
        // Clamp example: with two categories, a tabIndex of 5 or -1 becomes 0, selecting "all".
        if (tabIndex < 0 || tabIndex >= categories.size()) {
            tabIndex = 0;
        }
        // Sets the initial tab type before the adapter is created in onViewCreated, so the first
        // reload requests the right list.
        selectedTabType = categories.get(tabIndex).type;
        tagAdapter.setCategories(categories);
    }

    /**
     * Builds two fixed categories; their type strings "all" and "special" are the values compared
     * in reloadData and onMoreClick.
     */
    private List<ItemCategory> buildCategories() {
        List<ItemCategory> itemCategories = new ArrayList<>();
        ItemCategory allShop = new ItemCategory("全部", false, "all");
        itemCategories.add(allShop);
        ItemCategory special = new ItemCategory("特别关注", true, "special");
        itemCategories.add(special);
        return itemCategories;
    }

    /**
     * First-page responses kept so onMoreClick can insert the items beyond the preview without a
     * network call; both are cleared on a full refresh.
     */
    private FollowUsersResponse followUsersResponse;
    private FollowUsersResponse specialUsersResponse;

    private void loadSpecialUsers() {
        HashMap<String, Object> hashMap = new HashMap<>(3);
        hashMap.put("page", specialUsersPage);
        hashMap.put("limit", pageSize);
        hashMap.put("userId", WdLogin.getInstance().getUserId());
        // Only the first page shows the full loading state; later pages load quietly.
        if (specialUsersPage == 1) {
            loadingLayout.showLoading();
        }
        ThorLifecycleCallback thorCallback = new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                handleSpecialUsers(status, (FollowUsersResponse) response);
            }

            public void handleSpecialUsers(ThorStatus status, FollowUsersResponse response) {
                // A new card of type 22 is built only as an equality probe for indexOf/remove and
                // as the placeholder to append; finding an existing one depends on
                // DefaultShopCard.equals.
                DefaultShopCard defaultShopCard = new DefaultShopCard();
                defaultShopCard.setCardType(22);
                if (specialUsersPage == 1) {
                    loadingLayout.showNormal();
                    if (response == null || isListEmpty(response.feedDataList)) {
                        shopAdapter.refreshEmptyState();
                    } else {
                        List<Object> shopCards = new ArrayList<>(response.feedDataList);
                        // Example: 15 items and not the last page gives min(15, 10) = 10, so 10
                        // items plus the placeholder are shown; 6 items gives all 6 plus the
                        // placeholder; a last page gives -1, meaning show everything with no
                        // placeholder.
                        int maxArrayLength = response.lastPage ? -1 : (response.feedDataList.size() > previewCount ? previewCount : response.feedDataList.size());
                        // 保存一份给onMoreClick中使用
                        specialUsersResponse = response;
                        // The subList view is modified by add, which writes through to the
                        // ArrayList copy; the server's list is untouched.
                        if (maxArrayLength >= 0) {
                            shopCards = shopCards.subList(0, maxArrayLength);
                            shopCards.add(defaultShopCard);
                            shopAdapter.setNewData2(shopCards);
                        } else {
                            shopAdapter.setNewData2(shopCards);
                        }
                    }
                    loadRecommendShops();
                } else {
                    // Later pages are inserted just before the placeholder if one is present, so
                    // it stays last; otherwise they are appended.
                    if (response != null && response.feedDataList != null && !response.feedDataList.isEmpty()) {
                        int index = shopAdapter.getData().indexOf(defaultShopCard);
                        if (index >= 0) {
                            shopAdapter.loading = false;
                            shopAdapter.getData().addAll(index, response.feedDataList);
                            shopAdapter.notifyItemRangeChanged(index, shopAdapter.getCount() - index);
                        } else {
                            shopAdapter.addData2(response.feedDataList);
                        }
                    }
                }
                // The counter advances after each success, including an empty first page.
                specialUsersPage++;
                // Once the server reports the last page there is nothing more to expand, so the
                // placeholder is removed.
                if (response != null && response.lastPage) {
                    int index = shopAdapter.getData().indexOf(defaultShopCard);
                    if (index >= 0) {
                        shopAdapter.remove(index);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                // On failure the page counter is not advanced, so a pull-up or retry requests the
                // same page again.
                if (specialUsersPage == 1) {
                    loadingLayout.showNormal();
                }
                ToastManager.appDefaultToast(getContext(), "获取数据失败,请上拉列表重试");
                recyclerView.onRefreshComplete();
                recyclerView.onAutoLoadingFinish();
            }
        };

        ThorManager.getInstance().getService(AresService.class).getSpecialCollectUser(hashMap, thorCallback);
    }

    /**
     * Treats null and zero-size lists as empty.
     */
    public boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    private void loadFollowUsers() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("limit", pageSize);
        hashMap.put("page", followUsersPage);
        hashMap.put("type", "0");
        hashMap.put("userId", WdLogin.getInstance().getUserId());
        if (followUsersPage == 1) {
            loadingLayout.showLoading();
            // Dropping the cache here makes onMoreClick reload from the network until the new
            // first page arrives.
            followUsersResponse = null;
        }
        ThorLifecycleCallback thorCallback = new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                handleFollowUsers(status, (FollowUsersResponse) response);
            }

            public void handleFollowUsers(ThorStatus status, FollowUsersResponse response) {
                // Unlike the special-users handler, this one ends the pull-to-refresh animation as
                // soon as any response arrives.
                recyclerView.onRefreshComplete();
                DefaultShopCard defaultShopCard = new DefaultShopCard();
                defaultShopCard.setCardType(22);
                if (followUsersPage == 1) {
                    loadingLayout.showNormal();
                    // An empty first page shows the adapter's empty state; the adapter data is not
                    // replaced in that case, and recommendations are still loaded below.
                    if (response == null || isListEmpty(response.feedDataList)) {
                        shopAdapter.refreshEmptyState();
                    }
                    List<Object> shopCards = new ArrayList<>();
                    if (response != null && response.feedDataList != null && !response.feedDataList.isEmpty()) {
                        List<Object> source = new ArrayList<>(response.feedDataList);
                        // Same preview rule as for special users, e.g. 12 items on a non-last page
                        // show 10 plus the card of type 22.
                        int maxArrayLength = response.lastPage ? -1 : (response.feedDataList.size() > previewCount ? previewCount : response.feedDataList.size());
                        // 保存一份给onMoreClick中使用
                        followUsersResponse = response;
                        if (maxArrayLength >= 0) {
                            source = source.subList(0, maxArrayLength);
                            source.add(defaultShopCard);
                            shopCards.addAll(source);
                        } else {
                            shopCards.addAll(source);
                        }
                        shopAdapter.setNewData2(shopCards);
                    }
                    // Recommendations start only after the first page of users is in place, so
                    // they are appended after the users.
                    loadRecommendShops();
                } else {
                    if (response != null && response.feedDataList != null && !response.feedDataList.isEmpty()) {
                        int index = shopAdapter.getData().indexOf(defaultShopCard);
                        if (index >= 0) {
                            shopAdapter.loading = false;
                            shopAdapter.getData().addAll(index, response.feedDataList);
                            shopAdapter.notifyItemRangeChanged(index, shopAdapter.getCount() - index);
                        } else {
                            shopAdapter.addData2(response.feedDataList);
                        }
                    }
                }
                // Advanced on every success; a reload without a prior pull-down (retry or
                // onMoreClick) therefore requests the next page and takes the insertion branch
                // above.
                followUsersPage++;
                if (response != null && response.lastPage) {
                    int index = shopAdapter.getData().indexOf(defaultShopCard);
                    if (index >= 0) {
                        shopAdapter.remove(index);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                recyclerView.onRefreshComplete();
                if (followUsersPage == 1) {
                    loadingLayout.showNormal();
                    // A first-page failure shows an inline error footer whose retry clears footers
                    // and reloads; later-page failures only show a toast.
                    WDLoadingLayout errorLayout = new WDLoadingLayout(getContext());
                    errorLayout.showError(ex.getDescription());
                    errorLayout.setPadding(0, 100, 0, 0);
                    errorLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
                        @Override
                        public void onRetry(Object object) {
                            recyclerView.removeAllFooterView();
                            reloadData();
                        }
                    });
                    // Existing footers are cleared first so that repeated failures leave a single
                    // error view.
                    recyclerView.removeAllFooterView();
                    recyclerView.addFooterView(errorLayout);
                } else {
                    ToastManager.appDefaultToast(getContext(), "获取数据失败");
                }
            }
        };

        ThorManager.getInstance().getService(AresService.class).getFollowUsers(hashMap, thorCallback);
    }

    private void reloadData() {
        // The divider header is removed and re-added each time, so repeated reloads do not stack
        // headers, and headers cleared by the broadcast receiver come back.
        recyclerView.removeAllHeadView();
        View headView = View.inflate(getContext(), R.layout.wdb_my_view_divider, null);
        recyclerView.addHeaderView(headView, 0);

        // Any type other than "all" is treated as the special tab.
        if (selectedTabType.equals("all")) {
            loadFollowUsers();
        } else {
            loadSpecialUsers();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // All counters and caches are reset before reloading so the new load starts from page 1
        // with no stale preview data.
        followUsersPage = 1;
        specialUsersPage = 1;
        recommendPage = 1;
        followUsersResponse = null;
        specialUsersResponse = null;
        // Removes the end-of-list text or the error footer from the previous load.
        recyclerView.removeAllFooterView();
        reloadData();
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up pages only the recommendations; user pages beyond the preview come from
        // onMoreClick.
        loadRecommendShops();
    }

    @Override
    public void onRetry(Object o) {
        // Retry from the loading layout reloads the current tab without resetting page counters.
        reloadData();
    }

    @Override
    public void onMoreClick(ShopCard data, View viewGroup) {
        // Ignores clicks after the fragment has been detached, since the adapter and views may no
        // longer be valid.
        if (isDetached()) {
            return;
        }
        WDUT.trackClickEvent("view_more");
        // The position of the clicked card in adapter data is where hidden cached items get
        // inserted, pushing the card after them.
        int index = shopAdapter.getData().indexOf(data);
        if (data.getCardType() == 22) {
            // 包括全部和特别关注
            if (index >= 0 && index < shopAdapter.getData().size()) {
                // Picks the cache matching the current tab.
                FollowUsersResponse cachedUsers = "special".equals(selectedTabType) ? specialUsersResponse : followUsersResponse;
                int followUsersRealSize = cachedUsers != null && cachedUsers.feedDataList != null ?
                        cachedUsers.feedDataList.size() : 0;
                // Example: the placeholder sits at index 10 and the cache holds 15 items, so 15 >
                // 11 and 15 > 10, and items 10 to 14 are inserted at index 10. With 11 cached
                // items, 11 <= 11, so the list is fetched again instead.
                if (cachedUsers == null || cachedUsers.feedDataList == null || followUsersRealSize <= index + 1
                        || cachedUsers.feedDataList.size() <= previewCount) {
                    // 重新加载网络数据
                    reloadData();
                } else {
                    // The inserted range starts at previewCount, matching how many items the
                    // first-page handler showed.
                    shopAdapter.getData().addAll(index, cachedUsers.feedDataList.subList(previewCount, cachedUsers.feedDataList.size()));
                    shopAdapter.notifyItemRangeChanged(index, shopAdapter.getCount() - index);
                    resetLoadingFlag();
                }
            }
        } else {
            // Other card types use only the special-users cache, without the previewCount size
            // check.
            if (index >= 0 && index < shopAdapter.getData().size()) {
                int specialUsersRealSize = specialUsersResponse != null && specialUsersResponse.feedDataList != null ?
                        specialUsersResponse.feedDataList.size() : 0;
                if (specialUsersResponse == null || specialUsersResponse.feedDataList == null || specialUsersRealSize <= index + 1) {
                    // 重新加载网络数据
                    reloadData();
                } else {
                    shopAdapter.getData().addAll(index, specialUsersResponse.feedDataList.subList(previewCount, specialUsersResponse.feedDataList.size()));
                    shopAdapter.notifyItemRangeChanged(index, shopAdapter.getCount() - index);
                    resetLoadingFlag();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in onCreateView, so broadcasts stop reaching a
        // destroyed view.
        if (classifyReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(classifyReceiver);
        }
    }

    /**
     * Reacts to the two classify actions registered in onCreateView by clearing header and footer
     * views and doing a full refresh; reloadData adds the divider header back.
     */
    private final class ClassifyChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("delete_classify_success".equals(action)
                    || "new_classify_success".equals(action)) {
                if (recyclerView != null) {
                    recyclerView.removeAllHeadView();
                    recyclerView.removeAllFooterView();
                }
                onPullDownToRefresh();
            }
        }
    }

    /*
    智能推荐
     */
    private void loadRecommendShops() {
        // The recommendation request uses its own page counter but the current tab type, so its
        // results follow the selected tab.
        RecShopRequestV2 request = new RecShopRequestV2();
        request.page = recommendPage;
        request.limit = pageSize;
        // Request fields are set directly on the request object rather than passed in a map as the
        // user calls are.
        request.type = selectedTabType;

        AresService service = ThorManager.getInstance().getService(AresService.class);
        service.recommendShopV2(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                handleRecommendResult(status, (RecommendShopResponse) response);
            }

            public void handleRecommendResult(ThorStatus status, RecommendShopResponse response) {
                handleRecommendResponse(response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                recyclerView.onRefreshComplete();
                ToastManager.appDefaultToast(getContext(), ex.getDescription());
            }
        });
    }

    private void handleRecommendResponse(RecommendShopResponse response) {
        // Also ends the refresh started by a pull-down, since the recommendation response is the
        // last step of a full load.
        recyclerView.onRefreshComplete();
        resetLoadingFlag();
        // An empty or missing item list is handled as the end of the list: auto-loading pauses and
        // no section cards are added.
        if (response == null || response.shopItemList == null || response.shopItemList.isEmpty()) {
            //到底了的请求
            stopAutoLoading();
            return;
        }
        // On the first page, cards of types 26 and 29 are appended once, before the first
        // recommended shops.
        if (recommendPage == 1) {
            DefaultShopCard jdxw = new DefaultShopCard();
            jdxw.setCardType(26);
            DefaultShopCard trsj = new DefaultShopCard();
            trsj.setCardType(29);
            shopAdapter.add(shopAdapter.getData().size(), jdxw);
            shopAdapter.add(shopAdapter.getData().size(), trsj);
        }
        // Later pages append after the existing items, and the counter moves on only when items
        // were received.
        shopAdapter.addData2(response.shopItemList);
        recommendPage++;
        // The last page adds an end-of-list text footer and pauses auto-loading; otherwise the
        // loading state is cleared so the next pull-up can fetch more.
        if (response.lastPage) {
            recyclerView.pauseAutoLoading();
            TextView textView = new TextView(getContext());
            textView.setText("~ 到底了 ~");
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(17);
            textView.setTextSize(12);
            int padding = DensityUtils.dip2px(getContext(), 15);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextColor(0xff9e9e9e);
            recyclerView.addFooterView(textView);
            stopAutoLoading();
        } else {
            recyclerView.onAutoLoadingFinish();
        }
    }

    /**
     * Exposed publicly; it only pauses the recycler view's auto-loading.
     */
    public void stopAutoLoading() {
        recyclerView.pauseAutoLoading();
    }

    private void resetLoadingFlag() {
        // Does nothing unless the adapter's loading flag is set, so repeated calls are harmless.
        if (!shopAdapter.loading) {
            return;
        }
        shopAdapter.loading = false;
        // Looks up the card of type 22 by equality and redraws it so it stops showing its loading
        // state.
        DefaultShopCard defaultShopCard = new DefaultShopCard();
        defaultShopCard.setCardType(22);
        int index = shopAdapter.getData().indexOf(defaultShopCard);
        if (index > -1) {
            shopAdapter.notifyItemChanged(index);
        }
    }
}

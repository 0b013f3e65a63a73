/*
 * Shows a followed-shop list in a two-column staggered grid, with category tags on top, a
 * recommendation section below and exposure reporting for visible rows. Selecting a tag, pulling
 * down or receiving a classify broadcast calls onPullDownToRefresh, which resets the page counters
 * and cached responses and then calls loadData. For the "all" type, loadData requests the plain
 * shop list and an update notice; for any other type it requests the filtered shop list. After the
 * first shop page arrives, bottomAdType chooses whether guess-you-like items or recommended shops
 * are appended, and pulling up pages only that recommendation section. Pages after the first reach
 * the grid through the type-22 load-more card.
 */
package com.jalnelix.android.wdb.my.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.collect.DefaultShopCard;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.my.thor.model.collect.NoticeBean;
import com.jalnelix.android.wdb.my.thor.model.collect.NoticeResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.RecentShop;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;
import com.fenvolin.qualator.buyer.model.collectshop.SyveVanProduct;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopListResponse;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendRespV2;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.jalnelix.android.wdb.my.thor.request.RecShopRequestV2;
import com.jalnelix.android.wdb.my.ui.adapter.SyveVanAdapter2;
import com.jalnelix.android.wdb.my.ui.view.GridItemDecoration2;
import com.jalnelix.android.wdb.my.ui.view.tag.FlowTagLayout;
import com.jalnelix.android.wdb.my.ui.view.tag.FlowTagAdapter;
import com.jalnelix.android.wdb.my.ui.view.tag.OnTagSelectListener;
import com.jalnelix.android.wdb.my.util.RecommendExposureUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopListFragment extends Fragment implements WDLoadingLayout.OnRetryListener, SyveVanAdapter2.MoreClickListener<ShopCard>,
        OnRefreshListener {
    private static final int PAGE_SIZE = 10;

    /**
     * Sent as the limit of every shop and recommendation request. The first shop page shows at
     * most 10 rows, so a full page of 15 leaves 5 cached rows for the load-more card.
     */
    int pageLimit = 15;

    protected WdRecyclerView recyclerView;
    protected WDLoadingLayout loadingLayout;
    protected FlowTagLayout tagLayout;

    private SyveVanAdapter2 cardAdapter;

    /**
     * Read from the arguments but not otherwise used by the request logic; the request type comes
     * from currentType.
     */
    private String tabType;
    FlowTagAdapter tagAdapter;
    private int subTabIndex;
    /**
     * Shop, filtered-shop and recommendation pages are 1-based and each advances only after a
     * successful response, so a failed request is repeated with the same page.
     */
    private int shopListPage = 1;

    private int conditionShopPage = 1;
    private int recommendPage = 1;

    /**
     * Type of the selected tag. Set from the category list in setupTags before the adapter is
     * built, and from the tapped tag afterwards; "all" routes loading to requestShopList.
     */
    private String currentType = "all";

    // 判断是不是有新的分类
    private ClassifyChangeReceiver classifyReceiver;
    /**
     * 1 selects guess-you-like items for the section below the shops; any other value selects
     * recommended shops. It keeps its previous value when a first-page response is null.
     */
    private int bottomAdType = 0;

    /**
     * Full first page of the "all" list, kept so the load-more card can show rows 10 onward
     * without a new request. Cleared on every refresh.
     */
    private ShopListResponse firstPageResponse;
    /**
     * Same cache as firstPageResponse, but for a filtered tag.
     */
    private ShopListResponse latestShopResponse;


    /**
     * Arguments are read back in onCreateView; subTabIndex picks the initial tag by position in
     * buildCategories.
     */
    public static ShopListFragment newInstance(String tabType, int subTabIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("tabType", tabType);
        bundle.putInt("subTabIndex", subTabIndex);

        ShopListFragment f = new ShopListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            tabType = getArguments().getString("tabType");
            subTabIndex = getArguments().getInt("subTabIndex");
        }
        // Only indexes 0 to 4 are accepted, one for each of the five categories built in
        // buildCategories; anything else falls back to "all".
        if(subTabIndex < 0 || subTabIndex > 4) {//保证传值不出错
            subTabIndex = 0;//默认全部
        }
        View view = inflater.inflate(R.layout.wdb_my_fragment_shop_list, null);
        IntentFilter intentFilter = new IntentFilter("delete_classify_success");
        intentFilter.addAction("new_classify_success");
        classifyReceiver = new ClassifyChangeReceiver();
        // Registered here and unregistered in onDestroyView, so broadcasts are only handled while
        // the view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(classifyReceiver, intentFilter);
        // Counters are reset because a fragment instance can create its view again after an
        // earlier view loaded later pages.
        shopListPage = 1;
        conditionShopPage = 1;
        recommendPage = 1;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.getLogger().d("onViewCreated:" + tabType + "--" + currentType);
        tagLayout = view.findViewById(R.id.tag_layout);
        recyclerView = view.findViewById(R.id.ptr_recycler_view);
        loadingLayout = view.findViewById(R.id.loading_view);
        loadingLayout.setOnRetryListener(this);
        // Must run before the adapter is built: setupTags sets currentType, which the adapter
        // constructor receives.
        setupTags();

        // card adapter
        cardAdapter = new SyveVanAdapter2(Integer.parseInt("1"), currentType);
        cardAdapter.setNeedFullSpanInStaggeredGrid(true);
        cardAdapter.setMoreClickListener(this);
        cardAdapter.setRecyclerView(recyclerView);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(cardAdapter);

        recyclerView.setOnRefreshListener(this);
        // Both pull directions are enabled. Pull-down triggers onPullDownToRefresh and pull-up
        // triggers onPullUpToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.removeDefaultItemDecoration();
        GridItemDecoration2 gridItemDecoration = new GridItemDecoration2(getContext(), 2);
        recyclerView.setItemDecoration(gridItemDecoration);

        // Called with the first and last visible adapter positions. Each position is matched
        // against four row types, and each type sends its own exposure event.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                if (null == cardAdapter) {
                    return;
                }
                // Any exception for one position, such as an index past the end of the data, is
                // swallowed so the other visible positions are still reported.
                for (int i = first; i <= last; i++) {
                    try {
                        Object object = cardAdapter.getData().get(i);
                        if (object != null && object instanceof RecommendItemModelV2) {
                            RecommendItemModelV2 v2 = (RecommendItemModelV2) object;

                            RecommendExposureUtil.trackExposure(v2, i);

                        } else {
                            if (object != null && object instanceof RecentShop) {
                                RecentShop recentShop = (RecentShop) object;

                                //是否显示气泡 1:显示气泡  0:不显示气泡
                                String bubble = "0";
                                String tabName = getCategoryName(currentType);
                                int index = i;
                                // The bubble flag is reported as "1" only for position 1, and only
                                // while the stored "wdb_my_shop_tip_" flag is true; a missing flag
                                // counts as true.
                                if (index == 1 && FileUtil.loadBoolean(getActivity(),
                                        "wdb_my_shop_tip_", true)) {
                                    //需要展示气泡
                                    bubble = "1";
                                }
                                Map<String, String> properties = new HashMap<>();
                                properties.put("shopId", recentShop.baseShop.shopId);
                                properties.put("tabName", tabName);
                                properties.put("positionIndex", i + "");
                                properties.put("adsk", recentShop.baseShop.adsk);
                                properties.put("adContent", "0");
                                properties.put("bubble", bubble);
                                WDUT.trackExposure(properties, WDUT.getCurPage(), "collect_group");
                            } else {
                                if (object != null && object instanceof RecommendShopResponse.ShopItemListBean) {
                                    RecommendShopResponse.ShopItemListBean shopItemListBean = (RecommendShopResponse.ShopItemListBean) object;
                                    String tabName = getCategoryName(currentType);
                                    //是否显示气泡 1:显示气泡  0:不显示气泡
                                    String bubble = "0";
                                    int index = i;
                                    if (index == 1 && FileUtil.loadBoolean(getActivity(),
                                            "wdb_my_shop_tip_", true)) {
                                        //需要展示气泡
                                        bubble = "1";
                                    }

                                    Map<String, String> properties = new HashMap<>();
                                    properties.put("shopId", shopItemListBean.shopId);
                                    properties.put("tabName", tabName);
                                    properties.put("positionIndex", i + "");
                                    properties.put("adsk", shopItemListBean.adsk);
                                    properties.put("spoor", shopItemListBean.spoor);
                                    properties.put("adContent", "0");
                                    properties.put("cardType", "guesslike");
                                    properties.put("bubble", bubble);
                                    // Hot-sale item ids are joined with underscores and the
                                    // trailing one is cut. For example, ids 11 and 22 give
                                    // "11_22", and no items give "".
                                    StringBuilder sb = new StringBuilder();
                                    for (com.jalnelix.android.wdb.im.ui.model.SyveVanProduct product : shopItemListBean.hotSaleItems) {
                                        sb.append(product.itemId).append("_");
                                    }
                                    if (sb.length() > 0) {
                                        properties.put("itemId", sb.substring(0, sb.length() - 1));
                                    } else {
                                        properties.put("itemId", "");
                                    }

                                    WDUT.trackExposure(properties, WDUT.getCurPage(), "guessYouLike");
                                } else {
                                    if (object != null && object instanceof WeiSyveVanItemBean) {
                                        WeiSyveVanItemBean bean = (WeiSyveVanItemBean) object;
                                        Map<String, String> map = new HashMap<>(6);
                                        map.put("shopId", bean.shopId);
                                        map.put("spoor", bean.spoor);
                                        map.put("positionIndex", i + "");
                                        map.put("adsk", bean.adsk);
                                        // Rows of this type always report tabName "1" instead of
                                        // the selected category name.
                                        map.put("tabName", "1");
                                        StringBuilder sb = new StringBuilder();
                                        for (SyveVanProduct product : bean.hotSaleItems) {
                                            sb.append(product.itemId).append("_");
                                        }
                                        if (sb.length() > 0) {
                                            map.put("itemId", sb.substring(0, sb.length() - 1));
                                        } else {
                                            map.put("itemId", "");
                                        }
                                        // adContent is "1" only for ad shops; the other row types
                                        // always report "0".
                                        map.put("adContent", bean.isAdShop ? "1" : "0");
                                        WDUT.trackExposure(map, WDUT.getCurPage(), "collect_group");
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        });
        // First load runs only after the adapter, layout manager and listeners are in place,
        // because the response handlers write straight into cardAdapter and recyclerView.
        loadData();
    }

    /**
     * Linear scan of the tag adapter's categories for a matching type. Returns an empty string
     * when there is no adapter, the list is empty or no type matches.
     */
    private String getCategoryName(String currentType) {
        if (tagAdapter == null || tagAdapter.getCategories() == null || tagAdapter.getCategories().size() <= 0) {
            return "";
        }
        for (ItemCategory itemCategory : tagAdapter.getCategories()) {
            if (currentType.equals(itemCategory.type)) {
                return itemCategory.name;
            }
        }

        return "";
    }

    /**
     * 请求店铺更新提示
     */
    private void requestShopUpdateNotice() {
        // Bound to the fragment's lifecycle through the ThorLifecycleCallback constructor. A null
        // response is ignored and failures are silent, so the grid shows no notice header.
        ThorLifecycleCallback callback = new ThorLifecycleCallback<NoticeResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, NoticeResponse response) {
                handleResponse(status, response);
            }

            private void handleResponse(ThorStatus status, NoticeResponse noticeResponse) {
                if (noticeResponse == null) {
                    return;
                }
                showUpdateNotice(noticeResponse);
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {

            }
        };
        ThorManager.getInstance().getService(AresService.class).shopUpdateNotice(callback);
    }


    /**
     * 显示 recylerView 头 有新提示layout
     *
     * @param noticeResponse 数据
     */
    private void showUpdateNotice(NoticeResponse noticeResponse) {
        // The header is built and attached only when shopList has entries; otherwise it is
        // discarded and the existing headers stay.
        List<NoticeBean> shopList = noticeResponse.shopList;
        View headController = View.inflate(getContext(), R.layout.wdb_my_view_update_notice, null);
        RelativeLayout rlNotice = headController.findViewById(R.id.ll_notice);
        FrameLayout flIc = headController.findViewById(R.id.fl_ic);
        TextView tvShopNum = headController.findViewById(R.id.tv_shop_num);

        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.trackClickEvent("total_new");
                // Tapping the notice opens the follow page by URI, with groupId 0 and tabId 1.
                Nav.from(v.getContext()).toUri("weidianbuyer://wdb/follow?groupId=0&tabId=1");
            }
        });

        if (shopList != null && !shopList.isEmpty()) {
            String newShopNum = "1";
            // Counts above 99 are shown as "99+". For example, 120 becomes "99+" and 7 stays "7".
            if (noticeResponse.number > 99) {
                newShopNum = "99+";
            } else {
                newShopNum = "" + noticeResponse.number;
            }
            tvShopNum.setText(String.format("%s家店铺正在上新", newShopNum));
            if (shopList != null && shopList.size() != 0) {
                // if bigger than three, fix just three
                int showImageCount = 3;
                if (shopList.size() <= showImageCount) {
                    showImageCount = shopList.size();
                }
                // Each logo is a 24dp square with a 12dp corner radius, so it appears round. Each
                // logo is offset 18dp from the previous one, so neighbours overlap by 6dp: lefts
                // are 0, 18dp and 36dp.
                int mImageSize = AppUtil.DensityUtil.dip2px(getContext(), 12.0f);
                int childMeasureSize = AppUtil.DensityUtil.dip2px(getContext(), 24.0f);
                int marginLeft = AppUtil.DensityUtil.dip2px(getContext(), 18.0f);

                NoticeBean noticeBean;
                for (int i = 0; i < showImageCount; i++) {
                    noticeBean = shopList.get(i);
                    WdImageView img = new WdImageView(getContext());
                    img.load(noticeBean.getShopLogo());
                    img.setCornersRadius(mImageSize, mImageSize, mImageSize, mImageSize);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(childMeasureSize, childMeasureSize);
                    layoutParams.leftMargin = marginLeft * i;
                    img.setLayoutParams(layoutParams);
                    flIc.addView(img);
                }
            }
            WDUT.trackExposure(new HashMap<String, String>(), WDUT.getCurPage(), "total_new");
            // Replaces every current header, including the divider that loadData just added.
            recyclerView.removeAllHeadView();
            recyclerView.addHeaderView(headController);

        }

    }

    private void setupTags() {
        // The adapter gets subTabIndex, presumably to mark the initial tag; setCategories is
        // called only after the listener and currentType are set.
        tagAdapter = new FlowTagAdapter(getActivity(), subTabIndex);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setTagCheckedMode(1);
        tagLayout.setOnTagSelectListener(new OnTagSelectListener() {

            @Override
            public void onTagSelect(FlowTagLayout parent, List<Integer> selectedList) {

                // An empty selection is ignored, so currentType and the list stay as they were.
                if (selectedList == null || selectedList.isEmpty()) {
                    return;
                }

                //加粗选中的tag
                for (int i = 0; i < tagLayout.getChildCount(); i++) {
                    TextView textView = tagLayout.getChildAt(i).findViewById(R.id.tag_title);
                    textView.setTypeface(FontUtils.getNormalFontTypeFace());
                }

                int position = selectedList.get(0);
                View view = tagLayout.getChildAt(position);
                TextView textView = view.findViewById(R.id.tag_title);
                textView.setTypeface(FontUtils.getBoldFontTypeFace());

                // Acts only when the tapped view carries an ItemCategory tag. The new type is
                // pushed to the adapter filter, the grid scrolls to the top, and
                // onPullDownToRefresh reloads everything for that type.
                if (view != null && view.getTag() instanceof ItemCategory) {
                    ItemCategory itemCategory = (ItemCategory) view.getTag();
                    currentType = itemCategory.type;

                    // refresh the recyclerview
                    if (cardAdapter != null) {
                        cardAdapter.setFilterType(currentType);
                    }
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                    onPullDownToRefresh();
                    // exposure
                    Map<String, String> properties = new HashMap<>(1);
                    properties.put("tabName", itemCategory.name);
                    // The selected tab name is added as a page property and also sent as a click
                    // event.
                    WDUT.appendPageProperty(getActivity(), properties);

                    Map<String, Object> paramsMap = new HashMap<>(1);
                    paramsMap.put("tabName", itemCategory.name);
                    WDUT.trackClickEvent("tab_name", paramsMap);
                }
            }
        });
        List<ItemCategory> categoryList = buildCategories();
        // Clamped again against the actual list size, so the get below stays in range even if the
        // category list changes length.
        if (subTabIndex < 0 || subTabIndex >= categoryList.size()) {
            subTabIndex = 0;
        }
        ItemCategory currentCategory = categoryList.get(subTabIndex);
        currentType = currentCategory.type;
        tagAdapter.setCategories(categoryList);
    }

    /**
     * Order matters: positions here are the subTabIndex values accepted from arguments. Only the
     * "all" type takes the unfiltered request path.
     */
    private List<ItemCategory> buildCategories() {
        List<ItemCategory> list = new ArrayList<>();
        list.add(new ItemCategory("全部", false, "all"));
        list.add(new ItemCategory("特别关注", true, "special"));
        list.add(new ItemCategory("我常逛的", false, "often"));
        list.add(new ItemCategory("上新", false, "new"));
        list.add(new ItemCategory("活动", false, "promotion"));
        return list;
    }

    /**
     * Wraps a non-empty shop list with a type-24 card in front and a type-26 card at the end. For
     * example, 3 shops give 5 entries, and null or empty input gives a new empty list.
     */
    private ArrayList<ShopCard> wrapWithCards(ArrayList<RecentShop> shops) {
        if (shops == null || shops.isEmpty()) {
            return new ArrayList<>();
        }

        DefaultShopCard cardLRU = new DefaultShopCard();
        cardLRU.setCardType(24);
        DefaultShopCard cardMRU = new DefaultShopCard();
        cardMRU.setCardType(26);

        ArrayList result = new ArrayList<>(shops);
        result.add(0, cardLRU);
        result.add(cardMRU);

        return result;
    }

    /**
     * Filtered list for a non-"all" tag, sent as a page, limit and type map. The full-screen
     * loading view is shown only for page 1.
     */
    private void requestConditionShopList() {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("page", conditionShopPage);
        params.put("limit", pageLimit);
        params.put("type", currentType);
        if (conditionShopPage == 1) {
            loadingLayout.showLoading();
        }

        ThorLifecycleCallback callback = new ThorLifecycleCallback<ShopListResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, ShopListResponse response) {
                handleResponse(status, response);
            }

            private void handleResponse(ThorStatus status, ShopListResponse response) {
                // A new type-22 card is built only to find the one already in the adapter by
                // indexOf; it is not added to the adapter except on page 1.
                DefaultShopCard loadCard = new DefaultShopCard();
                loadCard.setCardType(22);

                if (conditionShopPage == 1) {
                    loadingLayout.showNormal();
                    if (response == null || isListEmpty(response.shopList)) {
                        cardAdapter.refreshEmptyState();
                    } else {
                        ArrayList realBeans = new ArrayList<>(response.shopList);
                        // -1 means a last page, which is shown in full. Otherwise at most 10 rows
                        // are shown and the load-more card follows them. For example, 15 rows on a
                        // non-last page give 10 rows plus the card, and 6 rows give 6 rows plus
                        // the card.
                        int subIndex = response.lastPage ? -1 : response.shopList.size() > 10 ? 10 : response.shopList.size();
                        latestShopResponse = response;
                        if (subIndex >= 0) {
                            // Adding to the subList view also inserts the card into realBeans
                            // right after the shown rows.
                            List subList = realBeans.subList(0, subIndex);
                            subList.add(loadCard);
                            cardAdapter.setNewData2(subList);
                        } else {
                            cardAdapter.setNewData2(realBeans);
                        }
                    }
                    // The recommendation section is requested only after the first shop page, once
                    // bottomAdType is known from it.
                    bottomAdType = response != null ? response.bottomAdType : bottomAdType;
                    if (bottomAdType == 1) {
                        //猜你喜欢
                        requestGuessYouLike();
                    } else {
                        requestRecommendShops();
                    }
                } else if (response != null && response.shopList != null && !response.shopList.isEmpty()) {
                    // Later pages are inserted just before the load-more card so it stays last in
                    // the shop part. Without a card, they are appended to the end.
                    int loadCardIndex = cardAdapter.getData().indexOf(loadCard);
                    if (loadCardIndex >= 0) {
                        cardAdapter.loading = false;
                        cardAdapter.getData().addAll(loadCardIndex, response.shopList);
                        cardAdapter.notifyItemRangeChanged(loadCardIndex, cardAdapter.getCount() - loadCardIndex);
                    } else {
                        cardAdapter.addData2(response.shopList);
                    }
                }
                // Advances after every success, including an empty later page, so the next request
                // asks for the following page.
                conditionShopPage++;
                // A last page removes the load-more card, so no further shop pages can be asked
                // for.
                if (response != null && response.lastPage) {
                    // remove the loadingmore card
                    int index = cardAdapter.getData().indexOf(loadCard);
                    if (index >= 0) {
                        cardAdapter.remove(index);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                // On failure the page is not advanced and the list is left as it was; both refresh
                // indicators are stopped so the user can pull again.
                if (conditionShopPage == 1) {
                    loadingLayout.showNormal();
                }
                ToastManager.appDefaultToast(getContext(), "获取数据失败,请上拉列表重试");
                recyclerView.onRefreshComplete();
                recyclerView.onAutoLoadingFinish();
            }
        };

        ThorManager.getInstance().getService(AresService.class).conditionShopList(params, callback);

    }

    /**
     * True for null or zero-size lists.
     */
    public boolean isListEmpty(List<?> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Unfiltered list used by the "all" tag. Page 1 shows the loading view and drops the cached
     * first page before the request.
     */
    private void requestShopList() {
        BasePageRequest shopListRequest = new BasePageRequest();

        shopListRequest.setPage(shopListPage);
        shopListRequest.setLimit(pageLimit);
        if (shopListPage == 1) {
            loadingLayout.showLoading();
            firstPageResponse = null;
        }

        ThorLifecycleCallback callback = new ThorLifecycleCallback<ShopListResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, ShopListResponse response) {
                handleResponse(status, response);
            }

            private void handleResponse(ThorStatus status, ShopListResponse response) {
                // Stops the pull indicator on every success, whichever page it was.
                recyclerView.onRefreshComplete();
                DefaultShopCard loadCard = new DefaultShopCard();
                loadCard.setCardType(22);
                if (shopListPage == 1) {
                    loadingLayout.showNormal();
                    if (response == null || isListEmpty(response.shopList)) {
                        cardAdapter.refreshEmptyState();
                    }

                    // Rows are copied into a separate list, so the adapter does not hold a view of
                    // realBeans. An empty page 1 leaves the adapter data as it was after
                    // refreshEmptyState.
                    ArrayList showResultList = new ArrayList<>();

                    if (response != null && response.shopList != null && !response.shopList.isEmpty()) {
                        ArrayList realBeans = new ArrayList<>(response.shopList);
                        int subIndex = response.lastPage ? -1 : response.shopList.size() > 10 ? 10 : response.shopList.size();
                        firstPageResponse = response;
                        if (subIndex >= 0) {
                            List subList = realBeans.subList(0, subIndex);
                            subList.add(loadCard);
                            showResultList.addAll(subList);
                        } else {
                            showResultList.addAll(realBeans);
                        }
                        cardAdapter.setNewData2(showResultList);
                    }

                    // As in the filtered path, bottomAdType from page 1 decides which
                    // recommendation request follows.
                    bottomAdType = response != null ? response.bottomAdType : bottomAdType;
                    if (bottomAdType == 1) {
                        //猜你喜欢
                        requestGuessYouLike();
                    } else {
                        requestRecommendShops();
                    }
                } else if (response != null && response.shopList != null && !response.shopList.isEmpty()) {
                    int loadCardIndex = cardAdapter.getData().indexOf(loadCard);
                    if (loadCardIndex >= 0) {
                        cardAdapter.loading = false;
                        cardAdapter.getData().addAll(loadCardIndex, response.shopList);
                        cardAdapter.notifyItemRangeChanged(loadCardIndex, cardAdapter.getCount() - loadCardIndex);
                    } else {
                        cardAdapter.addData2(response.shopList);
                    }
                }
                shopListPage++;
                if (response != null && response.lastPage) {
                    // remove the loadingmore card
                    int index = cardAdapter.getData().indexOf(loadCard);
                    if (index >= 0) {
                        cardAdapter.remove(index);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                recyclerView.onRefreshComplete();
                // A failed first page shows the error as a footer view, with the network hint or
                // the server description and a 100 px top padding. Its retry removes the footer
                // and calls loadData; later pages only show a toast.
                if (shopListPage == 1) {
                    loadingLayout.showNormal();
                    WDLoadingLayout errorLayout = new WDLoadingLayout(getContext());
                    if (ex.isNetworkError()) {
                        errorLayout.showError(EmptyViewConfig.getConfig().networkErrorHint);
                    } else {
                        errorLayout.showError(ex.getDescription());
                    }
                    errorLayout.setPadding(0, 100, 0, 0);
                    errorLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
                        @Override
                        public void onRetry(Object tag) {
                            recyclerView.removeAllFooterView();
                            loadData();
                        }
                    });
                    recyclerView.removeAllFooterView();
                    recyclerView.addFooterView(errorLayout);
                } else {
                    ToastManager.appDefaultToast(getContext(), "获取数据失败");
                }
            }
        };
        ThorManager.getInstance().getService(AresService.class).shopList(shopListRequest, callback);
    }

    /**
     * Each call clears all headers and puts a divider header at position 0. For "all", the update
     * notice may replace these headers when its response arrives. The page counters are not reset
     * here, so a call after a first page has loaded fetches the next page.
     */
    private void loadData() {
        recyclerView.removeAllHeadView();
        View divider = View.inflate(getContext(), R.layout.wdb_my_view_divider, null);
        recyclerView.addHeaderView(divider, 0);
        // Filter type decides the endpoint: "all" uses requestShopList plus the update notice, any
        // other type uses requestConditionShopList.
        if (currentType.equals("all")) {
            requestShopList();
            requestShopUpdateNotice();
        } else {
            requestConditionShopList();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Resets all three pagers and both caches, and removes footers such as the end-of-list
        // text or the error view, before loading page 1 again.
        shopListPage = 1;
        conditionShopPage = 1;
        recommendPage = 1;
        firstPageResponse = null;
        latestShopResponse = null;
        recyclerView.removeAllFooterView();
        loadData();
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up only pages the recommendation section; later shop pages come from the load-more
        // card.
        if (bottomAdType == 1) {
            //猜你喜欢
            requestGuessYouLike();
        } else {
            requestRecommendShops();
        }
    }

    /**
     * Retry from the fragment's loading layout repeats loadData with the current counters.
     */
    @Override
    public void onRetry(Object tag) {
        loadData();
    }

    @Override
    public void onMoreClick(ShopCard bean , final View targetView) {
        // Returns early after detach, so no click event is sent and the adapter is not touched.
        if(isDetached()){
            return;
        }
        WDUT.trackClickEvent("view_more");
        int index = cardAdapter.getData().indexOf(bean);
        // For the load-more card, rows 10 onward of the cached first page are inserted at the
        // card's position, which moves the card below them. For example, with 15 cached rows and
        // the card at index 10, rows 10 to 14 go to positions 10 to 14 and the card moves to 15.
        // When there is no usable cache, loadData fetches the next page.
        if (bean.getCardType() == 22) {
            if (index >= 0 && index < cardAdapter.getData().size()) {
                // The cache depends on the tag: firstPageResponse for "all", latestShopResponse
                // for filtered tags.
                ShopListResponse cached = "all".equals(currentType) ? firstPageResponse : latestShopResponse;
                int mCount = (cached == null || cached.shopList == null) ? 0 : cached.shopList.size();
                if (cached != null && cached.shopList != null && mCount > index + 1 && cached.shopList.size() > 10) {
                    cardAdapter.getData().addAll(index, cached.shopList.subList(10, cached.shopList.size()));
                    cardAdapter.notifyItemRangeChanged(index, cardAdapter.getCount() - index);
                    refreshLoadMoreCard();
                } else {
                    loadData();
                }
            }
        } else {
            // Other card types always use latestShopResponse, whatever the current tag.
            if (index >= 0 && index < cardAdapter.getData().size()) {
                int mCount = (latestShopResponse == null || latestShopResponse.shopList == null) ? 0 : latestShopResponse.shopList.size();
                if (latestShopResponse != null && latestShopResponse.shopList != null && mCount > index + 1) {
                    cardAdapter.getData().addAll(index, latestShopResponse.shopList.subList(10, latestShopResponse.shopList.size()));
                    cardAdapter.notifyItemRangeChanged(index, cardAdapter.getCount() - index);
                    refreshLoadMoreCard();
                } else {
                    loadData();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver added in onCreateView, so a new view can register a fresh one.
        if (classifyReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(classifyReceiver);
        }
    }

    // 接收分类删除或新建成功的广播
    private final class ClassifyChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("delete_classify_success".equals(action)
                    || "new_classify_success".equals(action)) {
                //refresh
                if(recyclerView != null){
                    recyclerView.removeAllHeadView();
                    recyclerView.removeAllFooterView();
                }
                onPullDownToRefresh();
            }
        }
    }

    /**
     * Recommended shops for the current type, paged by recommendPage with the same limit as the
     * shop list; the response goes to handleRecommendShops.
     */
    private void requestRecommendShops() {
        RecShopRequestV2 requestModel = new RecShopRequestV2();
        requestModel.page = recommendPage;
        requestModel.limit = pageLimit;
        requestModel.type = currentType;

        ThorLifecycleCallback callback = new ThorLifecycleCallback<RecommendShopResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, RecommendShopResponse response) {
                handleResponse(status, response);
            }

            private void handleResponse(ThorStatus status, RecommendShopResponse response) {
                handleRecommendShops(response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                // On failure recommendPage is not advanced, so the next pull-up asks for the same
                // page; the server description is shown as a toast.
                recyclerView.onRefreshComplete();
                ToastManager.appDefaultToast(getContext(), ex.getDescription());
            }
        };
        ThorManager.getInstance().getService(AresService.class).recommendShopV2(requestModel, callback);
    }

    private void requestGuessYouLike() {
        GuessYouLikeReq requestModel = new GuessYouLikeReq();
        requestModel.page = recommendPage;
        requestModel.limit = pageLimit;
        // The source is a fixed string, and unlike the shop recommendation no type is sent.
        requestModel.source = "wd_shop_collect_sim_shop";

        // A plain ThorCallback is not bound to the fragment's lifecycle, so each callback checks
        // isDetached and a null recyclerView itself before touching views.
        ThorCallback callback = new ThorCallback<RecommendRespV2>() {
            @Override
            public void onSuccess(ThorStatus status, RecommendRespV2 response) {
                if (isDetached()) {
                    return;
                }
                handleResponse(status, response);
            }

            private void handleResponse(ThorStatus status, RecommendRespV2 response) {
                handleItems(response);
            }

            private void handleItems(RecommendRespV2 recommendRespV2) {
                if (null == recyclerView) {
                    return;
                }

                recyclerView.onRefreshComplete();
                // Clears the adapter's loading flag and redraws the load-more card before the
                // items are handled.
                refreshLoadMoreCard();
                // A null or empty response stops auto-loading, so pull-up does not keep asking for
                // more.
                if (recommendRespV2 == null || recommendRespV2.items == null || recommendRespV2.items.isEmpty()) {
                    stopAutoLoading();
                    return;
                }
                // Only the first recommendation page appends a type-41 card in front of the items.
                if (recommendPage == 1) {
                    DefaultShopCard cardAdNew = new DefaultShopCard();
                    cardAdNew.setCardType(41);
                    cardAdapter.add(cardAdapter.getData().size(), cardAdNew);
                }
                cardAdapter.addData2(recommendRespV2.items);

                recommendPage++;

                // A last page pauses auto-loading and adds a centred grey "~ 到底了 ~" footer, 12sp
                // with 15dp vertical padding. Otherwise auto-loading is finished so the next
                // pull-up can fire.
                if (recommendRespV2.lastPage) {
                    recyclerView.pauseAutoLoading();

                    TextView tv = new TextView(getContext());
                    tv.setText("~ 到底了 ~");

                    tv.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                    tv.setTextSize(12f);
                    int padding = DensityUtils.dip2px(getContext(), 15);
                    tv.setPadding(0, padding, 0, padding);
                    tv.setTextColor(0xFF9E9E9E);
                    recyclerView.addFooterView(tv);
                    stopAutoLoading();
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
            }

            @Override
            public void onFailure(ThorException ex) {
                if (isDetached()) {
                    return;
                }
                if (null == recyclerView) {
                    return;
                }
                recyclerView.onRefreshComplete();
                ToastManager.appDefaultToast(getContext(), ex.getDescription());
            }
        };
        ThorManager.getInstance().getService(AresService.class).guessULikeNewest(requestModel, callback);
    }

    /**
     * Shared result path for recommended shops. It finishes the pull indicator and the load-more
     * card state first, then appends shops after the shop list.
     */
    private void handleRecommendShops(RecommendShopResponse response) {
        recyclerView.onRefreshComplete();
        refreshLoadMoreCard();

        // A null or empty page stops auto-loading and leaves recommendPage unchanged.
        if (response == null || response.shopItemList == null || response.shopItemList.isEmpty()) {
            stopAutoLoading();
            return;
        }


        // On the first recommendation page, a type-26 card and then a type-29 card are appended
        // before the shops, as separators for the section.
        if (recommendPage == 1) {
            DefaultShopCard card = new DefaultShopCard();
            card.setCardType(26);
            DefaultShopCard newCard = new DefaultShopCard();
            newCard.setCardType(29);
            cardAdapter.add(cardAdapter.getData().size(), card);
            cardAdapter.add(cardAdapter.getData().size(), newCard);

        }

        cardAdapter.addData2(response.shopItemList);

        // Advanced only after shops were appended, so an empty response is never counted as a
        // page.
        recommendPage++;

        // The end-of-list footer added here is removed again by onPullDownToRefresh.
        if (response.lastPage) {
            recyclerView.pauseAutoLoading();

            TextView tv = new TextView(getContext());
            tv.setText("~ 到底了 ~");

            tv.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
            tv.setTextSize(12f);
            int padding = DensityUtils.dip2px(getContext(), 15);
            tv.setPadding(0, padding, 0, padding);
            tv.setTextColor(0xFF9E9E9E);
            recyclerView.addFooterView(tv);
            stopAutoLoading();
        } else {
            recyclerView.onAutoLoadingFinish();
        }
    }

    /**
     * Pauses the list's automatic load on pull-up. Called after a last or empty recommendation
     * page.
     */
    public void stopAutoLoading() {
        recyclerView.pauseAutoLoading();
    }

    /**
     * Runs only while the adapter's loading flag is set. It clears the flag and redraws the
     * type-22 card, if one can be found, so the card leaves its loading look.
     */
    private void refreshLoadMoreCard() {
        if (!cardAdapter.loading) {
            return;
        }

        cardAdapter.loading = false;

        DefaultShopCard card = new DefaultShopCard();
        card.setCardType(22);
        int index = cardAdapter.getData().indexOf(card);
        if (index > -1) {
            cardAdapter.notifyItemChanged(index);
        }
    }
}

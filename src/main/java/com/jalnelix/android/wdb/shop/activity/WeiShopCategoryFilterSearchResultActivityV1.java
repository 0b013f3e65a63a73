/*
 * Shows the products of one shop category in a two-column staggered grid, loaded 32 at a time and
 * sorted by the option picked in the header view. When the category has no items, or no further
 * items, it appends a marker card and switches to a paged recommendation feed. onCreate reads the
 * shop and category, wires the views and calls loadData. A successful response goes through
 * loadFilterResultSuccess, which either appends products or starts loadGuessYouLikeData. The
 * fields mPage, mOrderType, mSortType, isRefresh and loadGuessYouLike are shared by these steps.
 * Responses that arrive after the sort option has changed are dropped by isCurrentLoadData.
 */
package com.jalnelix.android.wdb.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.GuessYouLikeHeadBean;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBean;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.model.WeiShopDetailFilterSearchBeanV1;
import com.jalnelix.android.wdb.shop.request.WeiShopDetailFilterSearchRequestV1;
import com.jalnelix.android.wdb.shop.response.CategoryListResponseV1;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.android.wdb.shop.view.ShopSecondLevelCategoryHeaderView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.shop2.ShopProductAdapter;
import melrelor.shop3.AppContextHolder;
import melrelor.shop3.CartLauncher;
import melrelor.shop3.DensityUtil;

/**
 * onRefresh reloads the first page, onPullUpToRefresh loads the next page, and pull-down does
 * nothing because the list only pulls from the end.
 */
public class WeiShopCategoryFilterSearchResultActivityV1
		extends DefaultActivity implements LoadingInfoView.RefreshListener, OnRefreshListener {

    /**
     * 点击了购物车按钮
     */
    public static final int SHOP_CART = 1;
	/**
	 * 查看其它商品
	 */
	public static final Long OTHER_GOODS_ID = 0L;
	/**
	 * Key for the shop id in the launch params; the same key is reused as a page property name in
	 * onResume.
	 */
	public static final String WEI_SHOP_ID = "shopId";
	/**
	 * Intent extra key for a serialized CateBean; when present it replaces the bean built from the
	 * categoryId and categoryName params.
	 */
	public static final String CATEGORY = "category";
	/**
	 * Intent extra key for the first-level category word, which is joined into the recommendation
	 * keyword.
	 */
	public static final String CATEGORY_ONE_LEVEL_WORD = "category_one_level_word";
	private TextView mTitle;
	private WdRecyclerView mResultList;
	private LoadingInfoView mLoading;
	private String shopId;
	/**
	 * Stays null when mParams is null, and then onCreate shows the error state instead of loading.
	 */
	private CategoryListResponseV1.CateBean category;
	private String categoryOneLevelWord;
	/**
	 * 页码
	 */
	private int mPage = 1;
	/**
	 * 排序方式 1默认 3新品 2销量 4价格排序
	 */
	private int mOrderType = 1;
	/**
	 * 升序降序
	 */
	private Integer mSortType = null;
	/**
	 * 猜你喜欢页码
	 */
	private int guessYouLikePage = 1;

	/**
	 * A single adapter holds product cards, marker cards and recommendation cards in one list,
	 * told apart by cardType.
	 */
	private ShopProductAdapter mAdapterV1;
	private ShopSecondLevelCategoryHeaderView headView;

	/**
	 * 是否是重新加数据(刷新&重新选择排序类型)
	 */
	private boolean isRefresh = false;
	/**
	 * Taken from the first page's response and used by showSharePanel; it is null until a page-1
	 * request succeeds.
	 */
	private String mShareUrl;
	private String mShopLogo;
	
	/**
	 * Request offset is (mPage - 1) * 32, so page 3 asks for items 64 to 95.
	 */
	private static final int PAGE_SIZE = 32;
	/**
	 * Action codes shared by loadData and loadGuessYouLikeData: refresh restarts at page 1, and
	 * load more asks for the next page.
	 */
	private static final int REFRESH_LIST_REQUEST = 1;
	private static final int LOAD_MORE_REQUEST = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_shop_detail_filter_search_result);
		// Without params, shopId and category stay null, and the check further down shows the
		// error view instead of requesting data.
		if (mParams != null) {
			shopId = mParams.get(WEI_SHOP_ID);
			if (category == null) {
				category = new CategoryListResponseV1.CateBean();
			}
			// The categoryId param must parse as a long, because Long.valueOf throws
			// NumberFormatException on other text.
			if (mParams.get("categoryId") != null) {
				category.cateId = Long.valueOf(mParams.get("categoryId"));
			}
			category.cateName = mParams.get("categoryName");
			// A serialized category extra replaces the whole bean, including any cateId and name
			// just read from params.
			if (this.getIntent().getSerializableExtra(CATEGORY) != null) {
				category = (CategoryListResponseV1.CateBean) this.getIntent().getSerializableExtra(CATEGORY);
			}
			categoryOneLevelWord = this.getIntent().getStringExtra(CATEGORY_ONE_LEVEL_WORD);

			HashMap<String, String> props = new HashMap<>();
			if (category.cateId != null) {
				props.put("categoryId", String.valueOf(category.cateId));
			}
			props.put("categoryName", category.cateName);
			// At startup mOrderType is 1, so the tab name sent is "all".
			updateUtTabNameParam();
			updateUtParams(props);
		}
		CommonTitlebar titleBar = findViewById(R.id.titlebar);
		mTitle = titleBar.getCommonTitle();
		mResultList = findViewById(R.id.wdb_search_result_list);
		// Only pull-from-end is enabled, which is why onPullDownToRefresh is left empty.
		mResultList.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
		mResultList.openPreLoading(10);
		headView = findViewById(R.id.head_view);
		// Changing the sort option leaves recommendation mode, reloads page 1 and updates the
		// adapter's tab code; for example, price ascending (4, 1) gives tab code 13.
		headView.setCategoryCallback(new ShopSecondLevelCategoryHeaderView.CategoryChangeListener() {
			@Override
			public void onCategoryChanged(int orderType, Integer sortType) {
				mOrderType = orderType;
				mSortType = sortType;
				loadGuessYouLike = false;
				updateUtTabNameParam();
				loadData(WeiShopCategoryFilterSearchResultActivityV1.REFRESH_LIST_REQUEST);
				mAdapterV1.setTabPosition(getUtType(mOrderType, mSortType));
			}
		});
		mLoading = findViewById(R.id.wdb_loading);
		mResultList.setOnRefreshListener(this);
		mLoading.setRefreshListener(this);

		mAdapterV1 = new ShopProductAdapter();


		mAdapterV1.setTabPosition(getUtType(mOrderType, mSortType));
		mResultList.setAdapter(mAdapterV1);
		// Two columns; GAP_HANDLING_NONE stops the layout manager from moving items to fill gaps.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
		                                                                            StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		mResultList.setLayoutManager(layoutManager);
		mResultList.removeDefaultItemDecoration();
		// The list reports the visible index range, and reportExposureV1 records recommendation
		// exposure for that range.
		mResultList.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
			@Override
			public void triggerReport(int start, int end) {
				reportExposureV1(start, end);
			}
		});
		mResultList.getOnScrollListener().closeExposureFilter();
		// Loads only with a non-empty shop id and a category; otherwise only the error container
		// is shown.
		if (!TextUtils.isEmpty(shopId) && category != null) {
			mTitle.setText(category.cateName);
			loadData(REFRESH_LIST_REQUEST);
		} else {
			showError(null);
		}
		// Cart button in the title bar, with 3dp padding on every side.
		ImageView cart = new ImageView(WeiShopCategoryFilterSearchResultActivityV1.this);
		cart.setImageResource(R.drawable.wdb_shop_black_shopping_cart);
		cart.setPadding(
				DensityUtil.dip2px(this, 3),
				DensityUtil.dip2px(this, 3),
				DensityUtil.dip2px(this, 3),
				DensityUtil.dip2px(this, 3)
		);
		titleBar.addWidget(CommonTitlebar.Position.Right, cart, -2, -1,
		                   new View.OnClickListener() {
			                   @Override
			                   public void onClick(View v) {
				                   // Set before the login check; if the user is not logged in it
				                   // stays SHOP_CART, so changeLoginStatusNotify can open the cart
				                   // once login succeeds.
				                   lastClickPosition = SHOP_CART;
				                   if (!LoginHelper.checkLogin(WeiShopCategoryFilterSearchResultActivityV1.this, null)) {
					                   return;
				                   }
				                   lastClickPosition = 0;
				                   CartLauncher.openShoppingCart();
			                   }
		                   });
		final WDBMoreMenu mMoreMenu = new WDBMoreMenu(WeiShopCategoryFilterSearchResultActivityV1.this);
		mMoreMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<WDBPopMenuHelper.WDBMenu> menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG,
				                                                                        WDBPopMenuHelper.WDBMenu.MenuType.MAIN,
				                                                                        WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
				// Share is offered only for a real category: cateId must be non-null and not 0
				// (OTHER_GOODS_ID). A cateId of 0 shows the menu without Share.
				if (category != null && category.cateId != null && OTHER_GOODS_ID.compareTo(category.cateId) != 0) {
					WDBPopMenuHelper.appendMenus(menus, WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
					WDBPopMenuHelper.showPopMenu(WeiShopCategoryFilterSearchResultActivityV1.this, mMoreMenu, menus,
				                                             new WDBPopMenuHelper.OnWDBMenuClickListener() {

					                                             @Override
					                                             public void onMenuClick(WDBPopMenuHelper.WDBMenu mode) {
						                                             switch (mode.mMenuType) {
							                                             case SHARE:
								                                             showSharePanel();
								                                             break;
							                                             default:
								                                             break;
						                                             }
					                                             }
				                                             });
				} else {
					WDBPopMenuHelper.showPopMenu(WeiShopCategoryFilterSearchResultActivityV1.this, mMoreMenu, menus, null);
				}
				// Clears any pending cart open, so logging in after using this menu will not jump
				// to the cart.
				lastClickPosition = 0;
			}
		});
		titleBar.addWidget(CommonTitlebar.Position.Right, mMoreMenu, -2, -1, null);

	}

	/**
	 * Builds a single link panel from the category name and the share URL and logo captured from
	 * page 1, then hands it to the share manager.
	 */
	private void showSharePanel() {
		ShareDO shareDo = new ShareDO();
		ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
		ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
		linkPanel.content = "这些商品都很好，分享给你看看~";
		linkPanel.url = mShareUrl;
		linkPanel.title = category.cateName;
		linkPanel.scene = "1_2_3_4_5_6";
		linkPanel.imageUrl = mShopLogo;
		shareLinkPanelBean.content = linkPanel;
		shareLinkPanelBean.panelType = 1;
		JSONArray panelList = new JSONArray();
		panelList.add(shareLinkPanelBean);
		shareDo.panelList = panelList;
		shareDo.invokeType = 0;
		WDBShareManager.jumpToSharePanel(WeiShopCategoryFilterSearchResultActivityV1.this, shareDo);
	}

	/**
	 * 最后点击的标题栏按钮：1购物车，0更多菜单
	 */
	int lastClickPosition = 0;

	@Override
	protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
		super.changeLoginStatusNotify(status);
		// Opens the cart only for a login that follows a cart tap which was blocked by the login
		// check; it then resets the flag so this happens once.
		if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS == status && lastClickPosition == SHOP_CART) {
			lastClickPosition = 0;
			CartLauncher.openShoppingCart();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1; it does not reset loadGuessYouLike.
		loadData(WeiShopCategoryFilterSearchResultActivityV1.REFRESH_LIST_REQUEST);
	}

	/**
	 * @param action 请求类型
	 */
	private void loadData(final int action) {
		// When offline, mPage is left unchanged and the pull footer is completed so it stops
		// spinning; the error view appears only if the list is empty.
		if (!AppContextHolder.isNetworkAvailable(AppContextHolder.getContext())) {
			ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_shop_network_disable);
			if (mAdapterV1 != null && mAdapterV1.getCount() == 0) {
				showError(null);
			}
			mResultList.onRefreshComplete();
			return;
		}
		// Refresh resets the page, empties the adapter and sets isRefresh so the first success
		// scrolls to the top. Load more increments mPage first, and a failure rolls it back.
		if (action == REFRESH_LIST_REQUEST) {
			showLoading();
			mResultList.getContentView().stopScroll();
			mPage = 1;
			clearData();
			isRefresh = true;
		} else {
			mPage += 1;
		}
		final WeiShopDetailFilterSearchRequestV1 paramInput = new WeiShopDetailFilterSearchRequestV1();
		paramInput.setShopId(shopId);
		if (category.cateId != null) {
			paramInput.setCateId(String.valueOf(category.cateId));
		}
		paramInput.setLimit(PAGE_SIZE);
		// With mPage 1 the offset is 0; with mPage 2 it is 32.
		paramInput.setOffset((mPage - 1) * PAGE_SIZE);
		paramInput.setSortField(getRequestOrderType(mOrderType));
		// The sort direction is sent only for price ordering (4).
		if (mOrderType == 4) {
			paramInput.setSortType(getRequestSortType(mSortType));
		}
		ThorServices.getShopService().getCateItemList(paramInput,
		                                new BaseShopThorLifecycleCallback<WeiShopDetailFilterSearchBeanV1>(this) {
			                                @Override
			                                public void onThorSuccessWithLifecycle(ThorStatus thorStatus,
			                                                                       WeiShopDetailFilterSearchBeanV1 searchResultTotal) {
				                                // Drops a response whose sort field or direction no
				                                // longer matches the current selection, for example
				                                // a "sold" page that arrives after the user switched
				                                // to price.
				                                if (!isCurrentLoadData(paramInput.getSortField(),
				                                                       paramInput.getSortType())) {
					                                return;
				                                }

				                                loadFilterResultSuccess(searchResultTotal);

				                                scrollToStartPosition();
				                                showContent();
				                                mResultList.onRefreshComplete();
			                                }

			                                @Override
			                                public void onThorFailureWithLifecycle(ThorException e) {
				                                // On failure during load more, the page is rolled
				                                // back so the next pull retries the same page. An
				                                // empty list shows the error view; otherwise the
				                                // footer completes and a toast shows the message.
				                                if (isRefresh) {
					                                isRefresh = false;
				                                }
				                                if (action == LOAD_MORE_REQUEST) {
					                                mPage -= 1;
				                                }
				                                if (mAdapterV1 == null || mAdapterV1.getCount() == 0) {
					                                showError(e);
				                                } else {
					                                mResultList.onRefreshComplete();
					                                ToastManager.appDefaultToast(AppContextHolder.getContext(), e.getDescription());
				                                }
			                                }
		                                });
	}

	/**
	 * Compares request strings, not codes. Direction is ignored when mSortType is null; for
	 * example, order 4 with sort 0 requires "price" and "desc".
	 */
	private boolean isCurrentLoadData(String xOrderType, String xSortType) {
		return xOrderType.equals(getRequestOrderType(mOrderType)) && (mSortType == null || xSortType.equals(getRequestSortType(mSortType)));
	}

	/**
	 * Scrolls to the top once per refresh, and only after content is present, so later pages keep
	 * the scroll position.
	 */
	private void scrollToStartPosition() {
		if (isRefresh && mAdapterV1 != null && mAdapterV1.getContentCount() > 0) {
			mResultList.setSelection(0);
			isRefresh = false;
		}
	}

	/**
	 * Empties the adapter's own list in place and then redraws it.
	 */
	private void clearData() {
		mAdapterV1.getData().clear();
		mAdapterV1.notifyDataSetChanged();
	}

	/**
	 * 加载过滤后的结果
	 */
	private void loadFilterResultSuccess(final WeiShopDetailFilterSearchBeanV1 searchResultTotal) {
		// Share URL and logo come only from the first page.
		if (mPage == 1 && searchResultTotal != null) {
			mShareUrl = searchResultTotal.h5ShareUrl;
			mShopLogo = searchResultTotal.shopLogo;
		}
		// With an empty adapter and an empty response, a type-8 card is added and the
		// recommendation feed starts; later pull-ups go to recommendations through
		// loadGuessYouLike.
		boolean emptyData = mAdapterV1.getCount() == 0 && (searchResultTotal == null || searchResultTotal.itemList == null || searchResultTotal.itemList.size() == 0);
		if(emptyData){
			ShopCommodityBean shopCommodityBean1 = new ShopCommodityBean();
			shopCommodityBean1.cardType = 8;
			ArrayList<RecommendItemModel> dataList = new ArrayList<>();
			dataList.add(shopCommodityBean1);
			mAdapterV1.addData(dataList);
			loadGuessYouLike = true;
			loadGuessYouLikeData(REFRESH_LIST_REQUEST);
            return;
        }
        // Reached only when the adapter already has rows; an empty page then adds a type-7
        // end-of-list card and starts recommendations.
        boolean noMoreData = searchResultTotal == null || searchResultTotal.itemList == null
                || searchResultTotal.itemList.size() == 0;
		if (noMoreData) {
			ShopCommodityBean shopCommodityBean = new ShopCommodityBean();
			shopCommodityBean.cardType = 7;
			ArrayList<RecommendItemModel> dataList = new ArrayList<>();
			dataList.add(shopCommodityBean);
			mAdapterV1.addData(dataList);
			loadGuessYouLike = true;
			loadGuessYouLikeData(REFRESH_LIST_REQUEST);
            return;
        }

		// Every returned product is tagged cardType 3 before it is added.
		List<ShopCommodityBeanV1> shopCommodityBeans = searchResultTotal.itemList;
		for (int index = 0; index < shopCommodityBeans.size(); index++) {
            shopCommodityBeans.get(index).cardType = 3;
        }
        mAdapterV1.addData2(shopCommodityBeans);
        // If page 1 returns fewer than 6 items, page 2 is requested at once. For example, 4 items
        // lead to a page-2 request that returns empty, which adds the type-7 card and starts
        // recommendations.
        if (mPage == 1 && searchResultTotal.itemList.size() < 6) {
            loadData(LOAD_MORE_REQUEST);
        }
	}

	/**
	 * Removes recommendation items of unknown type before they reach the adapter.
	 */
	RecommendHolderFactory recommendHolderFactory = new RecommendHolderFactory();

	/**
	 * Set once the product list is exhausted and used to route pull-ups; it is reset only by a
	 * sort change.
	 */
	private boolean loadGuessYouLike = false;

	private void loadGuessYouLikeData(final int requestType) {
		// Captures the sort state at request time for the staleness check. A null sort becomes 0
		// ("desc"), which does not matter because isCurrentLoadData ignores direction when
		// mSortType is null.
		final int sortType = mSortType == null ? 0 : mSortType;
		final int orderType = mOrderType;
		// Load more reuses guessYouLikePage, which each successful response has already
		// incremented.
		if (REFRESH_LIST_REQUEST == requestType) {
			guessYouLikePage = 1;
		}
		GuessYouLikeReq guessYouLikeReq = new GuessYouLikeReq();
		guessYouLikeReq.source = "wd_shop_classify_glike";
		guessYouLikeReq.page = guessYouLikePage;
		Map<String, Object> param = new HashMap<>();
		param.put("sellerId",shopId);
		// Up to ten product ids from the list, joined by "_".
		param.put("itemList",getTenItemList(mAdapterV1));
		// The keyword joins the first-level word and the category name; for example, "A" and "B"
		// give "A_B".
		final StringBuilder keywordBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(categoryOneLevelWord)) {
			keywordBuilder.append(categoryOneLevelWord);
		}
		if (category != null && !TextUtils.isEmpty(category.cateName)) {
			if (!TextUtils.isEmpty(keywordBuilder)) {
				keywordBuilder.append("_");
			}
			keywordBuilder.append(category.cateName);
		}
		// The keyword is left out when it is empty or when the category name is exactly "未分类",
		// even if a first-level word exists.
		if (category != null && !TextUtils.isEmpty(keywordBuilder) && !"未分类".equals(category.cateName)) {
			param.put("keyword", keywordBuilder.toString());
		}
		guessYouLikeReq.params = param;
		ThorManager.getInstance()
		.getService(WarLockTradeService.class)
		.guessYouLikeNewest(guessYouLikeReq, new ThorCallback<RecommendResp>() {
			@Override
			public void onSuccess(ThorStatus thorStatus, RecommendResp recommendResp) {
				// Ignores the result if the sort option changed while the request was in flight.
				if (!isCurrentLoadData(getRequestOrderType(orderType),
				                       getRequestSortType(sortType))) {
					return;
				}
				List<RecommendItemModel> items = recommendResp.items;
				// A non-empty page is appended, preceded on page 1 by a type-9 header card when
				// styleInfo is present. An empty page pauses auto-loading. The page counter
				// advances in both cases.
				if (items != null && items.size() > 0) {
					mResultList.onRefreshComplete();
					List<RecommendItemModel> data = new ArrayList<>();
					if (guessYouLikePage == 1 && recommendResp.styleInfo != null) {
						GuessYouLikeHeadBean head = new GuessYouLikeHeadBean();
						head.cardType = 9;
						head.picUrl = recommendResp.styleInfo.titleBackground;
						data.add(head);
					}
					data.addAll(items);
					mAdapterV1.addData(recommendHolderFactory.filterUnknownItem(data));
				} else {
					mResultList.pauseAutoLoading();
				}
				guessYouLikePage++;
				showContent();
			}

			@Override
			public void onFailure(ThorException e) {
				// The page is not incremented on failure, so the next pull retries the same page.
				// The toast is skipped for page 1.
				mResultList.onRefreshComplete();
				showContent();
				if (guessYouLikePage != 1) {
					ToastManager.appDefaultToast(AppContextHolder.getContext(), e.getMessage());
				}
			}
		});
	}

	/**
	 * Walks the adapter list and counts only ShopCommodityBeanV1 items with non-blank ids,
	 * stopping at ten. For example, ids 11 and 12 give "11_12"; with no such items the result is
	 * an empty string.
	 */
	private String getTenItemList(ShopProductAdapter adapter) {
		StringBuilder itemList = new StringBuilder();
		List<RecommendItemModel> itemModels = adapter.getData();
		for (int index = 0, count = 0 ; index < itemModels.size() && count < 10; index++) {
			if (itemModels.get(index) instanceof ShopCommodityBeanV1) {
				ShopCommodityBeanV1 itemModel = (ShopCommodityBeanV1) itemModels.get(index);
				if (!TextUtils.isEmpty(itemModel.itemId)) {
					if (itemList.length() == 0) {
						itemList.append(itemModel.itemId);
					} else {
						itemList.append("_");
						itemList.append(itemModel.itemId);
					}
					count++;
				}
			}
		}
		return itemList.toString();
	}

	private void showLoading() {
		mResultList.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		mLoading.showLoading();

	}

	private void showContent() {
		mResultList.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);

	}

	/**
	 * With a null exception it only hides the list and shows the loading view in whatever state it
	 * already had.
	 */
	private void showError(ThorException e) {
		mResultList.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		if (e == null) {
			return;
		}
		mLoading.showError(e);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page properties are re-appended on every resume, with categoryId added only when known.
		HashMap<String, String> pageProperty = new HashMap<>(2);
		pageProperty.put(WEI_SHOP_ID, shopId);
		if (category != null && category.cateId != null) {
			pageProperty.put("categoryId", String.valueOf(category.cateId));
		}
		WDUT.appendPageProperty(this, pageProperty);
	}

	@Override
	public void onPullUpToRefresh() {
		// After the products run out, pull-ups page through recommendations instead of products.
		if (loadGuessYouLike) {
			loadGuessYouLikeData(LOAD_MORE_REQUEST);
		} else {
			loadData(LOAD_MORE_REQUEST);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// 列表只支持上拉加载
	}

	private void reportExposureV1(int start, int end) {
		// The end index is inclusive and clipped to the data size; for example, a range of 4 to 9
		// over 7 items checks 4 to 6. Each item is marked exposed once, but only recommendation
		// types are reported.
		for (int index = start; index <= end && index < mAdapterV1.getData().size(); index++) {
			RecommendItemModel recommendItemModel = (RecommendItemModel)mAdapterV1.getItem(index);
			if (!recommendItemModel.exposed) {
				if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(recommendItemModel)) {
					RecommendExposedUtil.commitGuessLike(recommendItemModel,index);
				}
				recommendItemModel.exposed = true;
			}
		}
	}

	private void updateUtTabNameParam() {
		HashMap<String, String> tabNameParams = new HashMap<>();
		// Price ordering with a null mSortType adds no tab name, so an empty map is appended.
		if (mOrderType == 1) {
			tabNameParams.put("tabName", "all");
		} else if (mOrderType == 3) {
			tabNameParams.put("tabName", "new");
		} else if (mOrderType == 2) {
			tabNameParams.put("tabName", "hot");
		} else if (mOrderType == 4 && mSortType != null && mSortType == 1) {
			tabNameParams.put("tabName", "priceAsc");
		} else if (mOrderType == 4 && mSortType != null && mSortType == 0) {
			tabNameParams.put("tabName", "priceDsec");
		}
		updateUtParams(tabNameParams);
	}

	/**
	 * Maps the sort state to the adapter's tab code: all 10, sold 11, new 12, price ascending 13,
	 * price descending 14, and 10 for anything else.
	 */
	private int getUtType(int orderType, Integer sortType) {
		if (orderType == 1) {
			return 10;
		} else if (orderType == 3) {
			return 12;
		} else if (orderType == 2) {
			return 11;
		} else if (orderType == 4 && sortType != null && sortType == 1) {
			return 13;
		} else if (orderType == 4 && sortType != null && sortType == 0) {
			return 14;
		}
		return 10;
	}

	private void updateUtParams(HashMap<String, String> props) {
		WDUT.appendPageProperty(this, props);
	}

	/**
	 * Codes outside 1 to 4 fall back to "all".
	 */
	private String getRequestOrderType(int orderType) {
		switch (orderType) {
			case 4:
				return "price";
			case 3:
				return "new";
			case 2:
				return "sold";
			case 1:
			default:
				return "all";
		}
	}

	/**
	 * 1 gives "asc", 0 gives "desc", and any other value also gives "asc".
	 */
	private String getRequestSortType(int sortType) {
		if (sortType == 1) {
			return "asc";
		} else if (sortType == 0) {
			return "desc";
		} else {
			return "asc";
		}
	}

	@Override
	public void finish() {
		// ActivityStore is told before the activity finishes.
		ActivityStore.detectAppTask(this);
		super.finish();

	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		super.startActivities(intents, options);
		// Records the start of the next activity after the super call.
		ActivityStore.recordStartNext(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		ActivityStore.recordStartNext(this);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		// Here the start is recorded before the super call, whether or not an activity is actually
		// started.
		ActivityStore.recordStartNext(this);
		return super.startActivityIfNeeded(intent, requestCode, options);
	}
}

/*
 * Shows one commodity's detail page: the page's arguments drive a detail request, and its response
 * fills a zoomable header (a banner of at most five images plus product info), an expandable list
 * of adviser, comment and picture groups, and a bottom bar of chat, collect, shop, cart and buy
 * buttons. Buttons that need a login first store their intent in pendingAction, then call
 * AppUtil.checkLogin with handler, and run the action at once only when that call returns true.
 * The collected state comes from the detail response and is re-checked against a CursorLoader over
 * BuyerContract.Collect, which runs between onStart and onStop. Extra pages of recommendations
 * load when the list asks for more, and the share panel sends the item through several routes
 * chosen by an index.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.adapter.CommodityDetailAdapter;
import com.fenvolin.qualator.buyer.dialog.MoreMenuDialog;
import com.fenvolin.qualator.buyer.dialog.detailpage.ProductSKUDialog;
import com.fenvolin.qualator.buyer.dialog.share.QRShareDialog;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.IMMore;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityAdviserBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailAdviserGroup;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailCommentGroup;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailPicGroup;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.fenvolin.qualator.buyer.model.commodity.CommodityOnSaleBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityShopInfoBean;
import com.fenvolin.qualator.buyer.model.feed.HomeVgateData;
import com.fenvolin.qualator.buyer.navigation.FeedEventTracker;
import com.fenvolin.qualator.buyer.navigation.ProductUrlUtil;
import com.fenvolin.qualator.buyer.network.collect.CancelCommodityCollectCenter;
import com.fenvolin.qualator.buyer.network.collect.CommodityCollectControlCenter;
import com.fenvolin.qualator.buyer.provider.BuyerContract;
import com.fenvolin.qualator.buyer.request.CommodityDetailRequest;
import com.fenvolin.qualator.buyer.request.GetIMIDRequest;
import com.fenvolin.qualator.buyer.request.RecommendCommodityRequest;
import com.fenvolin.qualator.buyer.scroll.TitleBarScrollListener;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ClickUtil;
import com.fenvolin.qualator.buyer.util.DeviceUtil;
import com.fenvolin.qualator.buyer.util.EncodeUtil;
import com.fenvolin.qualator.buyer.util.ReportUtil;
import com.fenvolin.qualator.buyer.util.RomUtil;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.commodity.CommodityInfo;
import com.fenvolin.qualator.buyer.view.share.ProductShareView;
import com.fenvolin.qualator.buyer.widget.adwidget.AdvertiseViewPager;
import com.fenvolin.qualator.buyer.widget.menu.MenuItem;
import com.fenvolin.qualator.buyer.widget.pulltozoom.LoadMoreExpandableListView;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomExpandListViewEx;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.transaction.TransactionManager;
import com.jalnelix.vap.android.Status;
import com.qualator.share.ShareManager;
import com.qualator.share.action.ShareActions;
import com.qualator.share.view.SharePanel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 商品详情页
 */
public class CommodityDetailFragment extends TitleBarFragment
        implements View.OnClickListener, CommodityDetailAdapter.AdviserListener, ProductSKUDialog.SkuCallback, LoadMoreExpandableListView.LoadMoreListener, SharePanel.OnShareListener {
	/**
	 * 详情页
	 */
	CommodityDetailBean itemDetail;

	/**
	 * 详情页的商铺信息
	 */
	CommodityShopInfoBean shopDetail;

	/**
	 * Header view built in createContentView and bound in renderDetail; a null value makes
	 * renderDetail show the empty state.
	 */
	CommodityInfo commodityInfo;

	/**
	 * Created in initData only when an itemId argument is present, so any code that runs before
	 * that, or with a bad argument, must allow for null.
	 */
	CommodityDetailAdapter adapter;

    /**
     * Started by renderDetail when a preference has not begun yet, and cancelled in onDestroy so
     * it does not outlive the view.
     */
    private CountDownTimer countDownTimer;
	/**
	 * 商品ID
	 */
    public String itemId;


    /**
     * 请求参数adData
     */
    public String adData;
    /**
     * 请求参数adsk
     */
    public String adsk;
    /**
     * 请求参数isOfficialRec
     */
    public String isOfficialRec;

    /**
     * 店铺ID
     */
     public String shopId;

    /**
     * 足迹需要的数据
     */
    public String spoor;

    /**
     * 关键词需要的数据
     */
    public String keyWord;

	/**
	 * IMID Long类型
	 */
	Long userId;

	/**
	 * The collect loader runs only while the page is visible; renderDetail calls initLoader again
	 * with the same id so that a result which arrived before itemDetail existed is matched once
	 * the detail is bound.
	 */
	@Override
	public void onStart() {
        super.onStart();
        getLoaderManager().initLoader(701, null, new CollectLoaderCallbacks());
	}

    @Override
    public void onStop() {
        // Stopping the loader here pairs with onStart, so the collect table is not watched while
        // the page is hidden.
        super.onStop();
        getLoaderManager().destroyLoader(701);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
        // 0 matches none of the ACTION_ constants, so no action stays pending once the page is
        // destroyed.
        pendingAction = 0;
		if (titleBarListener != null) {
			titleBarListener.release();
		}
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (commodityInfo != null) {
            commodityInfo.resetCountDown();
        }
	}

	/**
	 * Stores the response's item and shop details, then fills the header, banner and list groups,
	 * styles the bottom bar, and sets the buy, cart and collect buttons from stock, shelf and
	 * preference state. It relies on itemDetail.itemDetailComment and itemDetail.imgDescription
	 * being non-null, because both are read without a check.
	 */
	private void renderDetail(CommodityDetailResponse response) {
        itemDetail = response.itemDetail;
        shopDetail = response.shopDetail;
        // Without a header view or an item there is nothing to bind, so the page shows its empty
        // state and none of the later steps run.
        if (commodityInfo == null || itemDetail == null) {
            showEmpty();
            return;
        }
        bindImStyle(response);
        shareView.setData(itemDetail);
        commodityInfo.bind(itemDetail, shopDetail);
        showContent();
        functionArea.setVisibility(View.VISIBLE);
        // isFx items hide the title bar's more-menu view.
        if (itemDetail.isFx) {
            View view = findTitleBarView(R.id.wdb_more_menu_items);
            if (view != null)
                view.setVisibility(View.GONE);
        }
		// Adapter groups get the ids 1 (adviser), 2 (comments) and 3 (pictures), and are added in
		// that order after the adviser group.
		CommodityDetailAdviserGroup group = new CommodityDetailAdviserGroup(1);
        CommodityAdviserBean adviserBean = itemDetail.itemCounselorInfo;
        if ( adviserBean != null){
            adapter.setAdviserListener(this);
            group.counselorName = adviserBean.counselorName;
            group.counselorDesc = adviserBean.counselorDesc;
            group.counselorImg = adviserBean.counselorImg;
            group.counselorCommnet = adviserBean.counselorCommnet;
            if (adapter != null)
                adapter.setAdviserGroup(group);
        }

        List<CommodityCommentDetailBean> commentBeens = itemDetail.itemDetailComment.itemComments;
        if (commentBeens != null && commentBeens.size() >= 0) {
            CommodityDetailCommentGroup commentGroup = new CommodityDetailCommentGroup(2);
            commentGroup.itemComments = itemDetail.itemDetailComment.itemComments;
            commentGroup.commentCount = itemDetail.itemDetailComment.commentCount;
            commentGroup.score =itemDetail.itemDetailComment.score;
            commentGroup.showComment = itemDetail.itemDetailComment.showComment;
            commentGroup.productId = itemDetail.itemId;
            commentGroup.isFx = itemDetail.isFx;
            commentGroup.originId = itemDetail.originalItemId;
            if (adapter != null)
                adapter.addGroup(commentGroup);
        }

		// picCount counts every description image, while the banner below takes no more than five
		// of them.
		CommodityDetailPicGroup picGroup = new CommodityDetailPicGroup(3);
		picGroup.commodityDetailHtml = itemDetail.commodityDetailHtml;
		picGroup.commodityDetailHtmlShort = itemDetail.commodityDetailHtmlShort;
		picGroup.description = itemDetail.itemDesc;
		picGroup.picCount = itemDetail.imgDescription.size();
		if (adapter != null)
			adapter.addGroup(picGroup);
        List<HomeVgateData.BannerItem> bannerItems = new ArrayList<>();
        // Caps the banner at five images: 8 images give 5 banner items, and 3 images give 3.
        int size = (itemDetail.imgDescription.size() <= 5) ? (itemDetail.imgDescription.size()) : 5;
        for (int i=0; i<size;i++){
            HomeVgateData.BannerItem bannerItem = new HomeVgateData.BannerItem();
            bannerItem.bannerImg = itemDetail.imgDescription.get(i);
            bannerItem.bannerUrl = itemDetail.imgDescription.get(i);
            // Any negative ratio on a new banner item is replaced with 0.4.
            if (bannerItem.ratio < 0) {
                bannerItem.ratio = 0.4f;
            }
            bannerItems.add(bannerItem);
        }
        // The detail banner neither scrolls by itself nor loops.
        bannerPager.setAutoScroll(false);
        bannerPager.setLoop(false);
        bannerPager.setAdapter(new AdvertiseViewPager.BannerAdapter(getActivity(), 3, bannerItems));
        updateCollectButton();
        // Any exception in this block stops the button setup where it occurs and is only printed;
        // the loader call after the block still runs.
        try
        {
            int stock = itemDetail.itemStock;
            collectBtn.setEnabled(true);
            // An item is sellable only with positive stock while neither off the shelf nor
            // removed; every other case disables both buy and cart.
            if (stock > 0 && !itemDetail.itemDownShelf
                    && !itemDetail.itemRemove) {
                if (itemDetail.itemPreference != null) {
                    CommodityOnSaleBean preference = itemDetail.itemPreference;
                    buyBtn.setEnabled(true);
                    addCartBtn.setEnabled(true);
                    long starTime = preference.startTime;
                    // systemTime is a string from the server; a value that is not a number throws
                    // NumberFormatException, which the catch below absorbs.
                    long systemtime = Long.parseLong(itemDetail.systemTime);
                    if (systemtime < starTime) {
                        // For example, startTime 10000 and systemtime 4000 give countDown 6000,
                        // which is under the threshold, so the about-to-begin text is shown before
                        // the timer starts; at the threshold or above, the button text stays as it
                        // was.
                        long countDown = starTime - systemtime;
                        if (countDown < 259200000) {
                            buyBtnText.setText(R.string.wdb_about_to_begin);
                        }
                        countDownTimer = new CommodityPreferenceTimer(this, countDown, countDown);
                        countDownTimer.start();
                    } else {
                        buyBtnText.setText(R.string.wdb_buy_now);
                    }
                } else {
                    addCartBtn.setEnabled(true);
                    buyBtn.setEnabled(true);
                    buyBtnText.setText(R.string.wdb_buy_now);
                }
                // allowBuy and showCart are applied after the preference branch, so they can
                // disable buttons that were just enabled; both write cartOrBuyTitle to the same
                // state bar.
                if (!itemDetail.allowBuy) {
                    buyBtn.setEnabled(false);
                    buyBtnText.setTextColor(Color.parseColor("#9e9e9e"));
                    showStateBar(itemDetail.cartOrBuyTitle);
                }
                if (!itemDetail.showCart) {
                    addCartBtn.setEnabled(false);
                    showStateBar(itemDetail.cartOrBuyTitle);
                }
            } else {
                // Removal is checked before down-shelf, so an item that is both removed and off
                // the shelf shows the deleted page and is reported with the shop id.
                if (itemDetail.itemRemove) {
                    showDeleted();
                    super.reportError(getActivity(),"CommodityDetailFragment","babydelete",shopDetail.shopId);
                } else {
                    if (itemDetail.itemDownShelf) {
                        showStateBar(getResources().getString(R.string.wdb_commodity_unload));
                    } else {
                        showStateBar(getResources().getString(R.string.wdb_commodity_sold_out));
                    }
                }
                // Every unsellable case greys the buy text and disables buy and cart, whichever
                // message was shown.
                buyBtnText.setTextColor(Color.parseColor("#9e9e9e"));
                buyBtn.setEnabled(false);
                addCartBtn.setEnabled(false);

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // By now itemDetail is set, so onCollectLoaded can compare the collect records with this
        // item.
        getLoaderManager().initLoader(701, null, new CollectLoaderCallbacks());
	}

    /**
     * Picks one of two looks for the chat button, the bottom buttons and the price colour, based
     * on the shop's leagueShop flag.
     */
    private void bindImStyle(CommodityDetailResponse response) {
        if (response.shopDetail.leagueShop) {
            imText.setText(getResources().getString(R.string.wdb_spu_im));
            imText.setTextColor(getResources().getColor(R.color.wdb_eva_img_border_color));
            imImg.setBorder(getResources().getColor(R.color.feed_img_border),
                    (int) (getResources().getDimension(R.dimen.wdb_eva_border_width) + 0.5));
            String logoUrl = response.itemDetail.evaluatingSPUInfo.getAdviserLogo();
            // The adviser logo replaces the chat image only when a URL is present; otherwise the
            // image keeps whatever it showed.
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageFetcher.load(imImg, logoUrl);
            }
            addCartBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_add_shop_spu_cart_selector));
            buyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_commodity_spu_buy_selector));
            commodityInfo.setPriceColor(getResources().getColor(R.color.wdb_eva_img_border_color));
        } else {
            imText.setText(getResources().getString(R.string.wdb_normal_im));
            imText.setTextColor(getResources().getColor(R.color.wdb_gray20));
            imImg.setBorder(android.R.color.transparent, 0);
            ImageFetcher.load(imImg, "res:///2130838567");
            addCartBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_add_shop_cart_selector));
            buyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_commodity_buy_selector));
            commodityInfo.setPriceColor(getResources().getColor(R.color.wdb_red02));
        }
    }

    /**
     * With no shop detail no request is sent. userId stays null until something assigns it, so
     * onImClick sends this request again on each tap until then.
     */
    private void requestImId(CommodityShopInfoBean shopDetail) {
        if (shopDetail != null) {
            GetIMIDRequest request = new GetIMIDRequest();
            request.shopId = shopDetail.shopId;
            VapService.getAresServer().getSellerIMId(request, new CommodityImIdCallback(this, this));
        }
    }

    /**
     * Passes the status on to showError, which picks the illegal, toast or error display.
     */
    private void handleStatus(Status status) {
        showError(status);
    }

    /**
     * Each load-more callback from the list asks for one more batch of recommendations.
     */
    @Override
    public void onLoadMore(AbsListView absListView) {
        loadRecommend();
    }

    @Override
    public void onClick(View v) {
        Map<String, String> param = null;
        switch (v.getId()) {
            // Click events carry type choice or normal from shopDetail.leagueShop; this case and
            // the cart and buy cases read shopDetail without a check, so they expect the detail to
            // be loaded.
            case R.id.wdb_im_btn:
                param = new HashMap<>();
                param.put("spoor", spoor);
                if (shopDetail.leagueShop) {
                    param.put("type", "choice");
                } else {
                    param.put("type", "normal");
                }
                WDUT.commitClickEvent("item_kefu", param);
                startIm();
                break;
            case R.id.wdb_collect_btn:
                // pendingAction is set before the login check, so the collect action is still
                // recorded if the user must log in first.
                pendingAction = ACTION_COLLECT;
                if (AppUtil.checkLogin(getActivity(), handler))
                    toggleCollect();
                break;
            case R.id.wdb_enter_shop_btn:
                param = new HashMap<>();
                // Falls back to the shopId argument when the shop detail has not arrived yet.
                param.put("shopId", shopDetail != null ? shopDetail.shopId : shopId);
                WDUT.commitClickEvent("item_jindian", param);
                openShop();
                break;
            case R.id.wdb_add_shopping_cart_btn:
                // ClickUtil.isFastClick drops repeated taps, so the SKU flow is not opened twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                param = new HashMap<>();
                param.put("itemId", itemDetail.itemId);
                param.put("spoor", spoor);
                if (shopDetail.leagueShop) {
                    param.put("type", "choice");
                } else {
                    param.put("type", "normal");
                }
                WDUT.commitClickEvent("item_order",param);
                // buyNow is read by addToCartOrBuy, so it must be set before that call; cart
                // passes false and buy passes true.
                buyNow = false;
                addToCartOrBuy();
                break;
            case R.id.wdb_buy_btn:
                if (ClickUtil.isFastClick()) {
                    return;
                }
                param = new HashMap<>();
                param.put("itemId", itemDetail.itemId);
                param.put("spoor", spoor);
                if (shopDetail.leagueShop) {
                    param.put("type", "choice");
                } else {
                    param.put("type", "normal");
                }
                WDUT.commitClickEvent("item_goumai",param);
                buyNow = true;
                addToCartOrBuy();
                break;
        }
    }


    /**
     * List holding the zoom header and the detail groups; its root view is cast to
     * LoadMoreExpandableListView wherever group or load-more calls are needed.
     */
    PullToZoomExpandListViewEx listView;

	@Override
	protected View createContentView(ViewGroup parent) {
		// The banner and state bar live in the separate zoomView, which setupListView attaches to
		// the list as its zoom area; the bottom bar views come from the content layout.
		View view = View.inflate(getActivity(), R.layout.wdb_commodity_detail_contentview, parent);
		listView = (PullToZoomExpandListViewEx) view.findViewById(R.id.wdb_commodity_detail_list);
		commodityInfo = new CommodityInfo(getActivity());
		zoomView = View.inflate(getActivity(), R.layout.wdb_commodity_pic_zoom_view, null);
        bannerPager = (AdvertiseViewPager) zoomView.findViewById(R.id.detailpage_imageplay);
        bannerPager.setType(3);
		stateBar = (TextView) zoomView.findViewById(R.id.commodity_state_bar);
        functionArea = (LinearLayout) view.findViewById(R.id.wdb_function_area);
        imBtn = view.findViewById(R.id.wdb_im_btn);
        imImg = (WdImageView) view.findViewById(R.id.wdb_im_img);
        imText = (TextView) view.findViewById(R.id.wdb_im_text);
        collectBtn = (Button) view.findViewById(R.id.wdb_collect_btn);
        buyBtn = (LinearLayout) view.findViewById(R.id.wdb_buy_btn);
        buyBtnText = (TextView) view.findViewById(R.id.wdb_buy_btn_text);
        addCartBtn = (Button) view.findViewById(R.id.wdb_add_shopping_cart_btn);
        enterShopBtn = (Button) view.findViewById(R.id.wdb_enter_shop_btn);
        shareView = (ProductShareView) view.findViewById(R.id.wdb_rl_parent);
        // Hardware layers are turned on for SDK 11 and above when DeviceUtil or RomUtil reports a
        // match, and always on SDK 16.
        if ((Build.VERSION.SDK_INT >= 11 && (DeviceUtil.isHardwareLayerDevice() || RomUtil.isHardwareLayerRom())) || Build.VERSION.SDK_INT == 16) {
            LoadMoreExpandableListView expandableListView = (LoadMoreExpandableListView) listView.getRootView();
            expandableListView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
		return view;
	}

	@Override
	protected void initData() {
        Bundle bundle = getArguments();
		if (bundle != null) {
            itemId = bundle.getString("itemId");
			adData = bundle.getString("adData");
			adsk = bundle.getString("adsk");
            isOfficialRec = bundle.getString("isOfficialRec");
            shopId = bundle.getString("shopId");
            spoor = bundle.getString("spoor");
            keyWord = bundle.getString("keyWord");
			if( !TextUtils.isEmpty(itemId)){
				// The adapter must be set on the list before setupListView and loadDetail, because
				// renderDetail adds its groups to it.
				adapter = new CommodityDetailAdapter(getActivity(), itemId);
				listView.setAdapter(adapter);
				LoadMoreExpandableListView expandableListView = (LoadMoreExpandableListView) listView.getRootView();
				expandableListView.setLoadMoreListener(this);
				imBtn.setOnClickListener(this);
				buyBtn.setOnClickListener(this);
				enterShopBtn.setOnClickListener(this);
				collectBtn.setOnClickListener(this);
				addCartBtn.setOnClickListener(this);
				expandableListView.setOnGroupClickListener(new CommodityGroupClickListener(this));
				setupListView();
				loadDetail();
			}else{
				showParamError();
			}
		}else{
			showParamError();
		}

	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected boolean hasMenuItems() {
		return true;
	}

	/**
	 * Builds two title bar entries, the shopping cart shown with a count of 0 and the more menu,
	 * which onMenuItemClick handles.
	 */
	@Override
	protected List<MenuItem> createMenuItems() {
		List<MenuItem> menuItems = new ArrayList<>();
		MenuItem.Builder builder = new MenuItem.Builder(getActivity());
		MenuItem shopItem = builder.setId(R.id.wdb_shopping_cart).setCount(0).setIcon(R.drawable.wdb_red_shopping_cart).build();
		menuItems.add(shopItem);
		MenuItem moreItem = builder.setId(R.id.wdb_more).setIcon(R.drawable.wdb_more_menu_items_init).build();
		menuItems.add(moreItem);
		return menuItems;
	}

	@Override
	protected void onMenuItemClick(int id) {
        Map<String, String> param = null;
		switch (id) {
            case R.id.wdb_shopping_cart:
                param = new HashMap<>();
                param.put("itemid", itemId);
                WDUT.commitClickEvent("item_gouwuche",param);
                // As with collect, the cart action is recorded before the login check.
                pendingAction = ACTION_ADD_CART;
                if (AppUtil.checkLogin(getActivity(), handler))
                    addToCart();
                break;
            case R.id.wdb_more:
                // The menu opens only after the detail has loaded, because its entries depend on
                // isFx.
                if (itemDetail == null) {
                    break;
                }
                param = new HashMap<>();
                param.put("itemid", itemDetail.itemId);
                WDUT.commitClickEvent("item_menu",param);
                List<IMMore> itemsList = new ArrayList<>();
                IMMore home = new IMMore();
                home.icon = R.drawable.wdb_commodity_back_home;
                home.name = getResources().getString(R.string.wdb_home);
                itemsList.add(home);
                // The report entry appears only when reporting is enabled and the item is not
                // isFx, so the share entry sits at position 1 or 2 of the list.
                if (ReportUtil.isReportEnabled() && !itemDetail.isFx) {
                    IMMore report = new IMMore();
                    report.icon = R.drawable.wdb_ic_report;
                    report.name = getResources().getString(R.string.wdb_report);
                    itemsList.add(report);
                }
                IMMore share = new IMMore();
                share.icon = R.drawable.wdb_dialog_share;
                share.name = getResources().getString(R.string.wdb_share);
                itemsList.add(share);
                MoreMenuDialog moreMenuDialog = new MoreMenuDialog(getActivity(), new CommodityMoreMenuListener(this), itemsList);
                moreMenuDialog.show();
                break;
		}
	}



	/**
	 * Action a login-gated click asked for: ACTION_TO_BUY, ACTION_ADD_CART, ACTION_COLLECT or
	 * ACTION_TALK, or 0 for none.
	 */
	int pendingAction = 0;
    private static final int ACTION_ADD_CART = 0X02;
    private static final int ACTION_TO_BUY = 1;
    private static final int ACTION_COLLECT = 3;

	/**
	 * Sends the share click event, then opens the share panel only when both item and shop details
	 * are present; the panel calls back into onShare.
	 */
	final void shareItem() {
        Map<String, String> param = new HashMap<>();
        param.put("itemid", itemDetail.itemId);
        if (shopDetail != null && shopDetail.leagueShop){
            param.put("type", "choice");
        } else {
            param.put("type", "normal");
        }
        WDUT.commitClickEvent("item_menu_share", param);
        if(itemDetail!=null && shopDetail != null) {
            AppUtil.share(getActivity(),this,true,false,true);
        }
	}

    /**
     * Reload runs the same request as the first load; loadDetail shows the loading state only
     * while no item is bound.
     */
    @Override
    public void onReload() {
        loadDetail();
    }

    @Override
    protected void showLoading() {
        super.showLoading();
       functionArea.setVisibility(View.GONE);
       listView.setVisibility(View.GONE);
    }

    @Override
    protected void showContent() {
        super.showContent();
        functionArea.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showError(Status status) {
        // Status code 10000 gets the illegal page and an error report with the status description
        // instead of the normal error handling.
        if(status.getCode() == 10000){
            showIllegal();
            functionArea.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            super.reportError(getActivity(),"CommodityDetailFragment","illegal",status.getDescription());
        }else {
            // When an item is already on screen the failure becomes a toast, so a failed reload
            // leaves the page as it was.
            if (itemDetail != null) {
                AppUtil.appDefaultToast(status);
            } else {
                super.showError(status);
                functionArea.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        functionArea.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void showDeleted() {
        super.showDeleted();
        functionArea.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Shows the state bar if it is hidden and replaces its text, so a later call overwrites an
     * earlier message.
     */
    private void showStateBar(String title) {
        if(stateBar.getVisibility() != View.VISIBLE){
            stateBar.setVisibility(View.VISIBLE);
        }
        stateBar.setText(title);
    }


    /**
     * 分享入口方法
     * @param index 分享平台标记
     */
    @Override
    public void onShare(int index) {
        // Index 4 puts the shop name into the description and uses a fixed title, 5 uses the shop
        // name as title and prefixes the description, 6 shares the main picture, 7 copies the
        // share link, 12 shows a QR dialog when shareView can draw a bitmap, and any other index
        // uses the default share. All of them need itemDetail and shopDetail.
        switch (index){
            case 4:
                ShareManager.share(AppUtil.getAppContext(),AppUtil.shareDesc(itemDetail.itemName, shopDetail.shopName,index,   Integer.valueOf(2))
                        ,getString(R.string.wdb_share_commodity_wx),itemDetail.itemMainPic,itemDetail.itemShareUrl,index,"item",reqId,itemDetail.itemId);
                break;
            case 5:
                ShareManager.share(AppUtil.getAppContext(),shopDetail.shopName,getString(R.string.wdb_share_commodity_wxgroup)+
                        AppUtil.shareDesc(itemDetail.itemName, shopDetail.shopName,index,   Integer.valueOf(2)),
                        itemDetail.itemMainPic,itemDetail.itemShareUrl,index,"item",reqId,itemDetail.itemId);
                break;
            case 6:
                ShareActions.shareImage(AppUtil.getAppContext(), itemDetail.itemMainPic, AppUtil.getAppContext().getString(R.string.wdb_app_name),
                        itemDetail.itemId, shopDetail.shopName);
                break;
            case 7:
                ShareActions.copyLink(AppUtil.getAppContext(),itemDetail.itemShareUrl,"item",reqId,itemDetail.itemId,"copylink");
                break;
            case 12:
                Bitmap bitmap = shareView.getShareBitmap();
                if (bitmap != null) {
                    QRShareDialog.newInstance(bitmap, shopDetail.shopName, itemDetail.itemId, "item").
                            show(getFragmentManager(), "QRShareDialog");
                } else {
                    AppUtil.makeToast(getContext(), R.string.wdb_build_qrcode_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                ShareManager.share(AppUtil.getAppContext(),shopDetail.shopName,AppUtil.shareDesc(itemDetail.itemName,shopDetail.shopName,index,  Integer.valueOf(2)),itemDetail.itemMainPic
                        ,itemDetail.itemShareUrl,index,"item",reqId,itemDetail.itemId);
                break;
        }
    }

    /**
     * Hands off to CommonService.cart.
     */
    final void addToCart() {
        CommonService.cart();
	}


	/**
	 * Set by the cart and buy clicks just before addToCartOrBuy and passed to the SKU flow; true
	 * means buy now.
	 */
	private boolean buyNow = true;

	/**
	 * 没有IM ID时先申请，否则直接发送商品消息
	 */
    public void onImClick() {
        if (userId == null) {
            requestImId(shopDetail);
        } else {
            sendProductMessage();
        }
    }

    /**
     * Records ACTION_TALK before the login check, so both the chat button and onContactSeller
     * start chat the same way.
     */
    private void startIm() {
        pendingAction = ACTION_TALK;
        if (AppUtil.checkLogin(getActivity(), handler)) {
            onImClick();
        }
    }

	/**
	 * 打开与卖家的会话并附带商品信息
	 */
	 final void sendProductMessage(){
        Context appContext = AppUtil.getAppContext();

        if (itemDetail != null) {
		    Map<String, String> params = new HashMap<>();
		    params.put("key_title", shopDetail.shopName);
		    // The seller's IM id is sent as text through string concatenation.
		    params.put("key_to_userid", "" + userId);
		    params.put("productID", itemId);
		    params.put("message_source_id", itemId);
		    params.put("message_source_type", "2");
		    params.put("productName", itemDetail.itemName);
			params.put("productLink", ProductUrlUtil.format(itemDetail.itemDetailH5Url));
			// The price is the currency string followed by itemDetail.getItemPriceFormat(); the
			// link and picture go through ProductUrlUtil.format.
			params.put("productPrice", getString(R.string.wdb_rmb) + itemDetail.getItemPriceFormat());
			params.put("productUrl", ProductUrlUtil.format(itemDetail.itemMainPic));
            FeedEventTracker.openChat(appContext, params);
        }
    }

	 /**
	  * Opens ReportUtil's report page for this item and shop, but only when AppUtil.checkLogin
	  * returns true; it reads shopDetail.shopId without a check.
	  */
	 final void openPreorder() {
		if (AppUtil.checkLogin(getActivity(), handler)) {
			ReportUtil.openReport(getActivity(), 1, itemId, shopDetail.shopId);
		}
	}

	/**
	 * 选择商品规格
	 */
    final void addToCartOrBuy() {
        // Without a loaded item there is no SKU to pick, so nothing is recorded or opened.
        if(itemDetail == null){
            return;
        }
        pendingAction = ACTION_TO_BUY;
        if (AppUtil.checkLogin(getActivity(), handler)) {
            openSkuDialog(buyNow);
		}
	}

    private void openSkuDialog(boolean isBuyNow) {
        Map<String, String> param = new HashMap<>();
        param.put("item_id", itemDetail.itemId);
        WDUT.commitClickEvent("sku_into",param);
        // The SKU mode is "2" for buy now and "1" for add to cart.
        TransactionManager.getInstance().openSku(itemDetail.itemId, isBuyNow ? "2" : "1");
    }

    /**
     * Builds the detail request from the page arguments and sends it; CommodityDetailCallback
     * handles the result.
     */
    private void loadDetail() {
	    //  商品id
        CommodityDetailRequest request = new CommodityDetailRequest();
        request.setItemId(itemId);
        // The literal text "null" is sent as an empty string, while a real null stays null: adData
        // "null" gives "", and a null adData stays null because isEmpty sends it to the else
        // branch. The next three checks do the same.
        if(!TextUtils.isEmpty(adData) && adData.equals("null")){
            request.setAdData("");
        }else{
            request.setAdData(adData);
        }
        if(!TextUtils.isEmpty(isOfficialRec) && isOfficialRec.equals("null")){
            request.setIsOfficialRec("");
        }else{
            request.setIsOfficialRec(isOfficialRec);
        }
        if(!TextUtils.isEmpty(shopId) && shopId.equals("null")){
            request.setShopId("");
        }else{
            request.setShopId(shopId);
        }
        if(!TextUtils.isEmpty(adsk) && adsk.equals("null")){
            request.setAdsk("");
        }else{
            request.setAdsk(adsk);
        }
        // Base parameters are added when either reqId or enterFrom is non-empty.
        if(!TextUtils.isEmpty(reqId) || !TextUtils.isEmpty(enterFrom)){
            request.setBaseRequestParams(reqId,enterFrom);
        }
        request.setUserId(AccountStore.getUserId(AppUtil.getAppContext()));
        VapService.getAresServer().getItemDetail(request, new CommodityDetailCallback(this, this));
        // The loading view appears only on the first load, so a reload keeps the bound content on
        // screen.
        if (itemDetail == null){
            showLoading();
        }
    }

    private void loadRecommend() {
        ((LoadMoreExpandableListView)listView.getRootView()).setLoading(true);
        RecommendCommodityRequest request = new RecommendCommodityRequest();
        request.setItemId(itemId);
        VapService.getAresServer().getRecommendItems(request,new CommodityRecommendCallback(this, this));
    }

    /**
     * Expands each adapter group that is not already expanded; with no adapter it does nothing.
     */
    final void expandAllGroups() {
		if (adapter != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (!((LoadMoreExpandableListView) listView.getRootView()).isGroupExpanded(i)) {
					((LoadMoreExpandableListView) listView.getRootView()).expandGroup(i);
				}
			}
		}
	}

	/**
	 * Zoom header inflated in createContentView that holds the banner and the state bar.
	 */
	private View zoomView;

	private AdvertiseViewPager bannerPager;

    private TextView stateBar;

    private LinearLayout functionArea;

    private View imBtn;

    private WdImageView imImg;

    private TextView imText;

    private Button collectBtn;

    private Button addCartBtn;

    private LinearLayout buyBtn;

    TextView buyBtnText;

    private Button enterShopBtn;

    private ProductShareView shareView;

	/**
	 * Makes the zoom area a square the width of the screen, puts commodityInfo in the header, and
	 * links title bar colour changes to scrolling through titleBarListener.
	 */
	private void setupListView() {
        int mScreenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        // Height equals width, so a 1080-pixel-wide screen gets a 1080 by 1080 zoom area; the
        // title bar callback gets the same height.
        int mScreenHeight = Math.round(mScreenWidth * 1.0f);

        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(mScreenWidth, AbsListView.LayoutParams.FILL_PARENT);

        listView.setHeaderLayoutParams(listParams);
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight);
        int soldOutBarHeight = getResources().getDimensionPixelSize(R.dimen.wdb_commodity_rating_sold_out_bar_height);
        // The header is shifted up by the sold-out bar's height.
        setListHeaderOffset(soldOutBarHeight);
        listView.setZoomView(zoomView, zoomParams);
        int titleBarColor = getResources().getColor(R.color.wdb_titlebar_bg);
        int titleBarTextColor = getResources().getColor(R.color.wdb_black);
        int bottomLineColor = getResources().getColor(R.color.wdb_line);
        Drawable buttonDrawable = getResources().getDrawable(R.drawable.wdb_wei_shop_title_default_color);
		titleBarListener = new TitleBarScrollListener(new CommodityTitleBarCallback(this, mScreenHeight, titleBarColor, titleBarTextColor,
                bottomLineColor, buttonDrawable));
        listView.setScrollListener(titleBarListener);
    }

	/**
	 * Created in setupListView and released in onDestroy; it stays null when initData never
	 * reaches setupListView, which is why onDestroy checks it.
	 */
	private TitleBarScrollListener titleBarListener;

	private void setListHeaderOffset(int offset) {
        int mScreenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(mScreenWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A negative top margin equal to the offset pulls the header up over the zoom area: an
        // offset of 40 pixels moves it 40 pixels up.
        headerParams.setMargins(0,-offset,0,0);
        listView.setHeaderView(commodityInfo, headerParams);

    }


    /**
     * The button's selected state decides the direction: selected cancels the collect and
     * unselected adds it. The count and button change only when the control center call returns
     * true, while the click event is sent either way.
     */
    final void toggleCollect() {
        WDUT.commitClickEvent("XQ_shoucang");
        if (this.itemDetail != null) {
            if(collectBtn.isSelected()) {
                CancelCommodityCollectCenter.CancelCommodityCollectParam param = new CancelCommodityCollectCenter.CancelCommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(itemDetail.itemId);
                param.productIds = productIds;
                param.reqId = reqId;
                if (CancelCommodityCollectCenter.getInstance().cancelCollect(param)) {
                    updateFavoriteCount(false);
                }
                Map<String,String> params = new HashMap<>();
                params.put("itemId",itemDetail.itemId);
                if(shopDetail != null && shopDetail.leagueShop){
                    params.put("type","choice");
                } else {
                    params.put("type","normal");
                }
                params.put("spoor", spoor);
                WDUT.commitClickEvent("item_shoucang_quxiao",params);
            } else if(!collectBtn.isSelected()) {
                CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(itemDetail.itemId);
                param.productIds = productIds;
                param.reqId = reqId;
                if (CommodityCollectControlCenter.getInstance().collect(param)) {
                    updateFavoriteCount(true);
                }
                Map<String,String> params = new HashMap<>();
                params.put("itemId",itemDetail.itemId);
                params.put("spoor", spoor);
                if(shopDetail != null && shopDetail.leagueShop){
                    params.put("type","choice");
                } else {
                    params.put("type","normal");
                }
                WDUT.commitClickEvent("item_shoucang",params);
            }
        }
	}

    /**
     * Adds or removes one from favoriteCount (12 becomes 13 on collect and 11 on cancel), sets
     * favorite, then refreshes the button from that flag.
     */
    private void updateFavoriteCount(boolean isCollected) {
        if (itemDetail != null) {
            try {
                int favoriteCount = itemDetail.favoriteCount;
                if (isCollected) {
                    favoriteCount += 1;
                } else {
                    favoriteCount -= 1;
                }
                itemDetail.favoriteCount = favoriteCount;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            itemDetail.favorite = isCollected;
            updateCollectButton();
        }
    }

    /**
     * Button state follows itemDetail.favorite only, so itemDetail must be non-null when this is
     * called.
     */
    private void updateCollectButton() {
        if (itemDetail.favorite) {
            collectBtn.setSelected(true);
            collectBtn.setText(R.string.wdb_collected);
        } else {
            collectBtn.setSelected(false);
            collectBtn.setText(R.string.wdb_collect);
        }
    }

    /**
     * 联系卖家回调
     */
    @Override
    public void onContactSeller() {
        startIm();
    }

    /**
     * Opens the shop page and sends the shop click event only when both details are loaded;
     * otherwise the tap does nothing beyond the event sent in onClick.
     */
    private void openShop() {
        if (itemDetail != null && shopDetail != null) {
            Map<String, String> args = new HashMap<>();
            args.put("shop_id", shopDetail.shopId);
            args.put("reqID", "DETAIL");
            FeedEventTracker.openShop(getActivity(), args);
            HashMap<String, String> taUtParam = new HashMap<>(1);
            taUtParam.put("shop_id", shopDetail.shopId);
            WDUT.commitClickEvent("XQ_shop1", taUtParam);
        }
    }

    @Override
    public void onResume() {
        // Page properties are sent again each time the page resumes.
        super.onResume();
        updatePageProperties();
    }

    /**
     * itemId is always sent; spoor and keyWord only when non-empty, and type only once the shop
     * detail has loaded.
     */
    final void updatePageProperties() {
        HashMap<String, String> args = new HashMap<>(4);
        args.put("itemId", itemId);
        if (!TextUtils.isEmpty(spoor)) {
            args.put("spoor", spoor);
        }
        if (!TextUtils.isEmpty(keyWord)) {
            args.put("keyWord", keyWord);
        }
        if (shopDetail != null) {
            args.put("type", shopDetail.leagueShop ? "choice" : "normal");
        }
        WDUT.updatePageProperties(args);
    }

    @Override
    protected boolean isTitleBarOverlay() {
        return true;
    }

    /**
     * Loader callbacks that match the local collect table against the item on screen and correct
     * its favorite state and count.
     */
    private class CollectLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCollectLoaded(loader, (Cursor)data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            CursorLoader loader = null;
            switch (i) {
                case 701:
                    String[] proj = {"product_id", "user_id", "status"};
                    loader = new CursorLoader(AppUtil.getAppContext(), BuyerContract.Collect.CONTENT_URI, proj, null, null, null);
                    break;
            }
            return loader;
        }

        /**
         * Runs only while the fragment is added, its activity is not finishing and an item is
         * bound; any exception is printed and ignored.
         */
        public void onCollectLoaded(Loader<Cursor> loader, Cursor data) {
            try {
                if (data != null && isAdded() && getActivity() != null && !getActivity().isFinishing()
                        && itemDetail != null) {
                    List<String> idList = new ArrayList();
                    String userId = AccountStore.getUserId(AppUtil.getAppContext());
                    idList.add(itemDetail.itemId);
                    // Stored product ids are compared with a JSON array text of the single item
                    // id, so itemId 123 is matched against ["123"].
                    String productId = new JSONArray(idList).toString();
                    List<CollectCommodityRecordBean> collectBeanList = new ArrayList<>();
                    while (data.moveToNext()) {
                        CollectCommodityRecordBean bean = new CollectCommodityRecordBean();
                        bean.productId = data.getString(data.getColumnIndex("product_id"));
                        // The product_id and user_id columns are decoded with EncodeUtil before
                        // they are compared.
                        bean.productId = EncodeUtil.decode(bean.productId);
                        bean.userId = data.getString(data.getColumnIndex("user_id"));
                        bean.userId = EncodeUtil.decode(bean.userId);
                        bean.status = data.getInt(data.getColumnIndex("status"));
                        collectBeanList.add(bean);
                    }
                    for (CollectCommodityRecordBean bean : collectBeanList) {
                        if (TextUtils.equals(bean.productId, productId) && TextUtils.equals(bean.userId, userId)) {
                            // Status 1 counts as collected; the first matching record whose state
                            // differs from itemDetail.favorite and whose finish is 0 updates the
                            // count and button, and the loop then stops.
                            boolean status = bean.status == 1;
                            if (status != itemDetail.favorite && bean.finish == 0) {
                                updateFavoriteCount(status);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built on the main looper and passed to each AppUtil.checkLogin call.
     */
    protected Handler handler = new CommodityDetailHandler(this, Looper.getMainLooper());


    /**
     * Login-gated action for chatting with the seller, set by startIm.
     */
    private static final int ACTION_TALK       = 5;

}

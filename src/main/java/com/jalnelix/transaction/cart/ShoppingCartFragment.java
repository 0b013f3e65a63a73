/*
 * Drives a shopping-cart screen by fetching the cart tabs, then the cart for the chosen tab, then
 * recommendation pages, and stacking one RecyclerView sub-adapter per shop, header, empty state
 * and recommendation block inside a single DelegateAdapter whose add order is the on-screen order.
 * mCurrentResponse is the shared model: the select-all box, edit mode, URL preselection and
 * adapter callbacks all flip isShopSel and isItemSel flags on it. showCartPay then walks those
 * flags to total the price, ask the server for promotions and wire the pay button. Checkout runs
 * from the pay button through an optional separate-buy check and an optional coupon fetch to order
 * confirmation, each step an async callback bound to the fragment lifecycle. Scroll listeners page
 * recommendations, toggle the back-to-top button and guide bar, and report each visible item once
 * for tracking.
 */
package com.jalnelix.transaction.cart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSON;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.view.VDHeaderLoadingView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;
import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.emergencytip.EmergencyTipInterface;
import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.message.CouponCardUpdateEvent;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.remind.RemindManager;
import com.jalnelix.android.wdb.business.common.remind.dialog.OrderRemindPayDialog;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayBarResp;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayToastResp;
import com.jalnelix.android.wdb.business.common.remind.view.RemindPayBar;
import com.jalnelix.android.wdb.business.common.transformers.listener.RemoveListener;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.cart.adapter.cart.CartShopAdapter;
import com.jalnelix.transaction.cart.adapter.cart.EmptyCartAdapter;
import com.jalnelix.transaction.cart.adapter.cart.ExpireGoodsAdapter;
import com.jalnelix.transaction.cart.adapter.cart.LoadMoreAdapter;
import com.jalnelix.transaction.cart.adapter.cart.OtherCartAdapter;
import com.jalnelix.transaction.cart.adapter.cart.OthersBuyAdapter;
import com.jalnelix.transaction.cart.adapter.cart.RecommendAdapter;
import com.jalnelix.transaction.cart.adapter.cart.RecommendHeadAdapter;
import com.jalnelix.transaction.cart.adapter.cart.ShoppingCartConstant;
import com.jalnelix.transaction.cart.model.CartPriceSummary;
import com.jalnelix.transaction.cart.model.RecommendTagsResponse;
import com.jalnelix.transaction.cart.model.RedEnvelopeDO;
import com.jalnelix.transaction.cart.view.CartTabView;
import com.jalnelix.transaction.dialog.CartPromotionDetailDialogFragment;
import com.jalnelix.transaction.dialog.SeparateBuyDialogFragment;
import com.jalnelix.transaction.event.EditCardEvent;
import com.jalnelix.transaction.order.OrderItemView;
import com.jalnelix.transaction.util.AddCartResReceiver;
import com.jalnelix.transaction.util.InsetsPaddingHelper;
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponReq;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponResp;
import com.jalnelix.transaction.vap.cart.model.CartInstallmentReq;
import com.jalnelix.transaction.vap.cart.model.CartTagsRespDTO;
import com.jalnelix.transaction.vap.cart.model.CrossAct;
import com.jalnelix.transaction.vap.cart.model.DeleteCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.EditCartRespDTO;
import com.jalnelix.transaction.vap.cart.model.ExtendDTo;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.ItemPartitionDetail;
import com.jalnelix.transaction.vap.cart.model.PurchaseItem;
import com.jalnelix.transaction.vap.cart.model.QueryCartPromotionReqDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyReqDTO2;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionReq;
import com.jalnelix.transaction.vap.cart.model.RefreshCartPromotionResp;
import com.jalnelix.transaction.vap.cart.model.SeperateBuyReq;
import com.jalnelix.transaction.vap.cart.model.SeperateBuyResp;
import com.jalnelix.transaction.vap.cart.model.ShopItemModel2;
import com.jalnelix.transaction.vap.cart.model.UnFetchedCoupon;
import com.jalnelix.transaction.vap.njord.GetRecommendByServiceReqDTO;
import com.jalnelix.transaction.vap.njord.GetRecommendByServiceResponse;
import com.jalnelix.transaction.widget.CartCrossActView;
import com.jalnelix.transaction.widget.SkuWebView;
import com.jalnelix.transaction.widget.TransactionRecycleView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import melrelor.cart.CartDataManager;

public class ShoppingCartFragment extends AppLifecycleFragment implements EmergencyTipInterface, ShoppingCartConstant.CartActionListener, AddCartResReceiver.CartAddListener {

    /**
     * Argument key for isFragmentMode; onCreate reads it back and falls back to true when the key
     * is missing.
     */
    private static final String ARG_PARAM1 = "ShoppingCartFragment_param1";

    /**
     * Operators passed to loadGuessYouLike and onLoadGuessYouLikeSuccess: LOAD_REFRESH restarts at
     * page 1 and rebuilds the recommendation section, LOAD_MORE appends the next page to the
     * existing adapter.
     */
    private static final int LOAD_REFRESH = 0;
    private static final int LOAD_MORE = 1;
    /**
     * Turns false when a recommendation response is null or marked lastPage; while false,
     * loadGuessYouLike sends no request and each response handled by onLoadGuessYouLikeSuccess
     * appends the 408 footer adapter.
     */
    boolean isAutoLoadMore = true;
    /**
     * When true the root view gets a 50dp bottom padding, the back arrow and the more menu are
     * hidden, and only the edit toggle shows in the title bar.
     */
    private boolean isFragmentMode = true;
    /**
     * Mirrors whether the app bar is fully expanded (offset 0); pull-to-refresh is allowed only
     * while this is true and the list cannot scroll up.
     */
    private boolean canRefresh = true;
    /**
     * Set after a separate-buy answer; the next onLoadCartSuccess passes it to showCartPay as the
     * server-refresh flag and then clears it, so only that one rebuild re-requests promotions.
     */
    private boolean go2ConfirmRefreshPromotion = false;

    private RemindPayBar mRemindPayBar;

    private CartCrossActView mCartCrossActView;

    /**
     * Next recommendation page to request. It is reset to 1 on refresh and incremented after every
     * handled response, so a value of 1 means the first page has not come back yet and load-more
     * is ignored.
     */
    private int page = 1;
    /**
     * JSON of up to ten recent cart items built by getRecentTenItemInfo on refresh and resent
     * unchanged with every later page request.
     */
    private String itemInfo;
    /**
     * Arms the guide bar: the scroll listener shows it once and clears this flag, and only a
     * pull-to-refresh sets it back to true. showCartPay has a parameter of the same name that
     * shadows it.
     */
    private boolean isRefresh = true;

    private TransactionRecycleView mRecyclerView;
    private AppCompatCheckBox mEditMenu;
    private WDBMoreMenu mMoreMenu;
    private PtrFrameLayout mRefreshLayout;
    private WDLoadingLayout mLoadingView;
    private EmptyCartAdapter mCartEmptyAdapter = null;
    /**
     * One CartShopAdapter per shop of mCurrentResponse.shops, and below one per shop of
     * otherShops; both lists are cleared and rebuilt in onLoadCartSuccess and are what edit mode,
     * select-all and promotion updates iterate.
     */
    private List<DelegateAdapter.Adapter> cartAdapters = new LinkedList<>();
    private List<DelegateAdapter.Adapter> otherCartAdapters = new LinkedList<>();
    /**
     * Spinner row, created once and reused; it is appended while a LOAD_MORE request is in flight
     * and removed when that request succeeds or fails.
     */
    private LoadMoreAdapter loadMoreAdapter = null;
    private RecommendAdapter mRecommendAdapter;
    private RecommendHeadAdapter recommendHeadAdapter;
    private OtherCartAdapter otherBuyHeadAdapter;
    /**
     * The only adapter set on mRecyclerView, created with the VirtualLayoutManager in
     * setupRecyclerView; every section is a child adapter, and flat positions are computed by
     * summing child item counts in order.
     */
    private DelegateAdapter delegateAdapter;
    private EndlessScrollListener moreOnScrollListener;
    /**
     * Cached on the first scroll event, by which time setupRecyclerView has installed its layout
     * manager.
     */
    private LinearLayoutManager mLinearLayoutManager = null;

    private WDBTitleBar titleBar;

    private TextView tvEmergencyDes;
    private ImageView ivEmergencyClose;
    private ImageView ivArrow;
    private View emergencyTipContent;
    private CartDataManager cartDataManager;
    /**
     * Flat adapter position where the recommendation section starts. Zero means not known yet, and
     * goToGuessLike and goToEnvelope do nothing in that case.
     */
    private int positionGuessLikeHead = 0;

    /**
     * Posted 500ms after each load to end the pull-to-refresh animation, and removed from the
     * list's queue in onDestroyView.
     */
    private RefreshRunnable mRunner = new RefreshRunnable();

    private CartTabView cartTabView;

    /**
     * Scroll distance in pixels since the list was last near the top; reset whenever the first
     * visible position is 0 or 1 and compared against twice the visible content height to decide
     * on the guide bar.
     */
    private int totalDy = 0;
    /**
     * Cleared when the user dismisses the recommend head; onCreate is the only place that sets it
     * back to true.
     */
    private boolean isShowRecommend = true;
    private ImageView mBackTopImg;
    /**
     * mCurrentResponse is the cart model every selection and pricing method reads; mLastResponse
     * holds the one before the latest load so applySltState can carry selections over.
     */
    private QueryCartProxyRespDTO2 mCurrentResponse;
    private QueryCartProxyRespDTO2 mLastResponse;
    private AppBarLayout appBarLayout;

    private Button cartDltBtn;
    private AppCompatCheckBox payAllCheckBox;
    private TransactionPriceTextView cartFinalPriceTxt;
    private LinearLayout payLayout;
    private LinearLayout contentPrice;
    private TextView totalPrice;
    private Button cartPayBtn;
    private LinearLayout contentPromotion;
    private TextView tvPromotionPrice;
    private TextView tvGoToPromotionDetail;

    /**
     * Remind-pay dialog data that arrived while the fragment was not visible; onResume launches
     * the dialog once and clears this.
     */
    private RemindPayToastResp mRemindPayToastResp;

    private View mView;
    private AddCartResReceiver addCartResReceiver;
    /**
     * Latest promotion answer stored by updatePromotionInfo, possibly null; showCartPay reuses it
     * when not asked to refresh, and checkout reads its unfetched coupons.
     */
    private RefreshCartPromotionResp refreshCartPromotionResp;

    private RecycleViewOnScrollListener onScrollListener;

    private ViewGroup contentGuiderRecommend;
    private TextView tvGuiderText;
    private WDImageView wdivGuiderItemImg;
    private LinearLayout contentGuiderRecommendWords;

    private LinearLayout commodityNumTipView;//收藏图标与关闭图标
    private VIcon commodityLogoImg;//收藏图标
    private TextView commodityNumTipTv;//收藏图标后面的数量
    private VIcon commodityCloseImg;//关闭图标
    /**
     * Ids from the comma-separated "items" query parameter of the launching Intent's URI, applied
     * once to the first cart response by dealFirstEnterCheckData.
     */
    private String[] mSelectedItems;

    /**
     * Static, so shared across every instance: set true whenever a view is inflated and cleared by
     * the first cart response, which is the only one that applies mSelectedItems.
     */
    public static boolean isFirstEnter = false;

    public ShoppingCartFragment() {
        WDMessager.getInstance().register(this);
    }

    /**
     * The flag travels in the arguments Bundle so it survives the fragment being recreated by the
     * system.
     */
    public static ShoppingCartFragment newInstance(boolean isFragmentMode) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isFragmentMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pairs with onDestroy: the add-to-cart receiver lives from activity creation to fragment
     * destruction, not just while the view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerAddCartReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransactionUtil.getLocalBroadcastManager().unregisterReceiver(addCartResReceiver);
    }

    /**
     * Arguments override the field default only when present; isShowRecommend is re-armed for each
     * new fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFragmentMode = getArguments().getBoolean(ARG_PARAM1, true);
        }
        isShowRecommend = true;
    }

    /**
     * The inflated view is cached in mView and returned again if the view is recreated. The first
     * time, initCheckOrder must run before anything loads so mSelectedItems is ready, and initView
     * must precede setupView because setupView uses the views it finds. freshCartNum(true) starts
     * the whole load chain. On a later call the view is reused, and loading is restarted only if
     * the loading layout is still showing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_fragment_shopping_cart, container, false);
            // 50dp of bottom padding applies only in fragment mode; otherwise the padding is zero.
            mView.findViewById(R.id.parent).setPadding(0, 0, 0, isFragmentMode ? AppUtil.DensityUtil.dip2px(getContext(), 50) : 0);
            initCheckOrder();
            isFirstEnter = true;
            initView();
            setupView();
            freshCartNum(true);
            // Seeds the page tracking property tabName; freshCartNum later adds the current
            // cartTab.
            Map<String, String> setupParams = new HashMap<>(4);
            setupParams.put("tabName", "");
            WDUT.appendPageProperty(this, setupParams);
        } else {
            if (mLoadingView != null && mLoadingView.isLoading()) {
                freshCartNum(true);
            }
        }

        return mView;
    }

    @Override
    public void addEmergencyTip(final RootEmergencyTip.EmergencyTip2 emergencyTip2) {
        this.emergencyTip2 = emergencyTip2;
    }

    private RootEmergencyTip.EmergencyTip2 emergencyTip2;

    /**
     * Shows the tip stored by addEmergencyTip or hides the strip when none was stored. Clicking
     * the strip navigates to the tip's redirect URL, and the close icon hides only this strip for
     * the current view.
     */
    private void updateEmergencyTip() {
        if (emergencyTip2 != null) {
            emergencyTipContent.setVisibility(View.VISIBLE);
            tvEmergencyDes.setText(emergencyTip2.renderTitle);
            // Selection is posted so it applies after the text is laid out; a selected TextView is
            // what lets a marquee-ellipsized line scroll.
            tvEmergencyDes.post(new Runnable() {
                @Override
                public void run() {
                    tvEmergencyDes.setSelected(true);
                }
            });

            emergencyTipContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Nav.from(getContext()).toUri(emergencyTip2.redirectUrl);
                }
            });

            // The arrow is shown only when there is somewhere to go; the strip keeps its click
            // listener either way.
            if (!TextUtils.isEmpty(emergencyTip2.redirectUrl)) {
                ivArrow.setVisibility(View.VISIBLE);
            } else {
                ivArrow.setVisibility(View.INVISIBLE);
            }

            ivEmergencyClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emergencyTipContent.setVisibility(View.GONE);
                }
            });

        } else {
            emergencyTipContent.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a URI with items=123_456,789_ yields ["123_456", "789_"], later compared with
     * itemId_skuId keys built in dealFirstEnterCheckData. Without data or with an empty parameter,
     * mSelectedItems stays null and no preselection happens.
     */
    private void initCheckOrder() {
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            String selectedItems = uri.getQueryParameter("items");
            if (!TextUtils.isEmpty(selectedItems)) {
                mSelectedItems = selectedItems.split(",");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Listens on the local broadcast manager for action_add_cart with the default category;
     * AddCartResReceiver calls back into addCart through CartAddListener.
     */
    private void registerAddCartReceiver() {
        addCartResReceiver = new AddCartResReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_add_cart");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        TransactionUtil.getLocalBroadcastManager().registerReceiver(addCartResReceiver, intentFilter);
    }

    /**
     * Finds every view of the cached layout. The edit toggle and more menu are built in code with
     * the top-bar style and added to the title bar hidden and unclickable; setupView and initEdit
     * decide when they appear. The loading state is shown at once so the screen is never blank
     * before the first response.
     */
    private void initView() {
        appBarLayout = mView.findViewById(R.id.app_bar_layout);
        titleBar = mView.findViewById(R.id.titlebar);
        mEditMenu = new AppCompatCheckBox(getContext(), null, R.style.lib_transaction_Top_Bar_More_Style);
        mEditMenu.setVisibility(View.GONE);
        mEditMenu.setButtonDrawable(null);
        mEditMenu.setGravity(Gravity.CENTER);
        mEditMenu.setClickable(false);
        titleBar.addRightTextView(mEditMenu);
        mMoreMenu = new WDBMoreMenu(getContext(), null, R.style.lib_transaction_Top_Bar_More_Style);
        titleBar.addRightView(mMoreMenu);
        mMoreMenu.setVisibility(View.GONE);
        mMoreMenu.setClickable(false);
        cartTabView = mView.findViewById(R.id.cart_tab_view);
        mRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mRefreshLayout.disableWhenHorizontalMove(true);
        mRecyclerView = mView.findViewById(R.id.cart_recycler_view);
        mBackTopImg = mView.findViewById(R.id.back_top);
        mLoadingView = mView.findViewById(R.id.loadingView);
        mLoadingView.showLoading();
        payLayout = mView.findViewById(R.id.go_pay);
        cartFinalPriceTxt = mView.findViewById(R.id.price_final);
        cartPayBtn = mView.findViewById(R.id.pay);
        cartDltBtn = mView.findViewById(R.id.edit_delete);
        contentGuiderRecommend = mView.findViewById(R.id.content_guider_recommend);
        wdivGuiderItemImg = mView.findViewById(R.id.wdiv_guider_item_img);
        tvGuiderText = mView.findViewById(R.id.tv_guider_text);
        contentGuiderRecommendWords = mView.findViewById(R.id.content_guider_recommend_words);
        // On API 21 and up the guide bar's shadow follows its background outline at 30% alpha;
        // this needs the view to have a background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentGuiderRecommend.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    Drawable background = view.getBackground();
                    background.getOutline(outline);
                    outline.setAlpha(0.30f);
                }
            });
        }
        payAllCheckBox = mView.findViewById(R.id.checkbox_all);
        contentPrice = mView.findViewById(R.id.content_price);
        totalPrice = mView.findViewById(R.id.total_price);
        contentPromotion = mView.findViewById(R.id.content_promotion);
        tvPromotionPrice = mView.findViewById(R.id.tv_promotion_price);
        tvGoToPromotionDetail = mView.findViewById(R.id.tv_go_to_promotion_detail);
        mRemindPayBar = mView.findViewById(R.id.remind_pay_bar);
        mCartCrossActView = mView.findViewById(R.id.cart_cross_act_view);
        emergencyTipContent = mView.findViewById(R.id.emergency_tip_content);
        tvEmergencyDes = mView.findViewById(R.id.tv_emergency_des);
        ivArrow = mView.findViewById(R.id.iv_arrow);
        ivEmergencyClose = mView.findViewById(R.id.iv_emergency_close);
        commodityNumTipView = mView.findViewById(R.id.commodity_num_tip_view);
        commodityLogoImg = mView.findViewById(R.id.commodity_num_tip_logo);
        commodityNumTipTv = mView.findViewById(R.id.commodity_num_tip_tv);
        commodityCloseImg = mView.findViewById(R.id.commodity_num_close_img);
    }

    /**
     * Ends any pull-to-refresh animation still running when the fragment becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mRefreshLayout != null) {
            mRefreshLayout.refreshComplete();
        }
    }

    /**
     * Reloads quietly, keeping current content, when the shared cart-refresh flag is set (loadData
     * clears it again), then shows a remind-pay dialog deferred from loadData exactly once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (WdTransaction.getInstance().isCartRefreshFlag()) {
            loadData(false);
        }

        if (mRemindPayToastResp != null) {
            Intent intent = new Intent(getContext(), OrderRemindPayDialog.class);
            intent.putExtra("remind_pay_resp", mRemindPayToastResp);
            intent.putExtra("remind_pay_source", "cart");
            getContext().startActivity(intent);
            mRemindPayToastResp = null;
        }
    }

    /**
     * Fills the guide bar shown while scrolling. The icon loads when given, else the image overlay
     * is set transparent. Up to three preferred keywords become bold tag views with a lighter
     * prompt, otherwise a bold prompt with a single empty tag is shown. Old tags are removed first
     * so repeated loads don't stack them. Failures leave the bar as it was.
     */
    private void updateGuessLikeBtn() {
        ThorService.getAresThorServer().getRecommendTags(new Object(),
                new ThorLifecycleCallback<RecommendTagsResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, RecommendTagsResponse recommendTagsResponse) {
                        handleTags(status, recommendTagsResponse);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                    }

                    public void handleTags(ThorStatus status, RecommendTagsResponse recommendTagsResponse) {
                        contentGuiderRecommendWords.removeAllViews();
                        if (recommendTagsResponse != null && !TextUtils.isEmpty(recommendTagsResponse.icon)) {
                            wdivGuiderItemImg.load(recommendTagsResponse.icon);
                        } else {
                            final GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) wdivGuiderItemImg.getHierarchy();
                            hierarchy.setOverlayImage(new ColorDrawable(Color.TRANSPARENT));
                        }

                        if (recommendTagsResponse != null && !CollectionUtil.isEmpty(recommendTagsResponse.userPreferKeywords)) {
                            // Capped at three tags; the first tag drops its left padding so it
                            // lines up with the prompt text.
                            for (int i = 0; i < recommendTagsResponse.userPreferKeywords.size() && i < 3; i++) {
                                String keyword = recommendTagsResponse.userPreferKeywords.get(i);
                                contentGuiderRecommendWords.addView(createTagView(keyword, contentGuiderRecommendWords, false, i == 0));
                            }
                            tvGuiderText.setText("你可能会喜欢这些，点击查看");
                            tvGuiderText.getPaint().setFakeBoldText(false);
                            tvGuiderText.setTextSize(11);
                            tvGuiderText.setTextColor(0xff666666);
                        } else {
                            tvGuiderText.setText("你可能会喜欢这些");
                            tvGuiderText.getPaint().setFakeBoldText(true);
                            tvGuiderText.setTextColor(0xff333333);
                            tvGuiderText.setTextSize(12);
                            final View tagView = createTagView("", contentGuiderRecommendWords, true, true);
                            contentGuiderRecommendWords.addView(tagView);
                        }
                    }

                    // Keyword tags use 12sp bold dark text, the empty placeholder 11sp normal
                    // grey; padding is 9dp on both sides except the leading side of the first tag.
                    private View createTagView(String tagText, LinearLayout parent, boolean isEmptyStar, boolean isFirst) {
                        final TextView view = new TextView(getContext());
                        view.setTextColor(isEmptyStar ? 0xff666666 : 0xff333333);
                        view.setTextSize(isEmptyStar ? 11 : 12);
                        view.getPaint().setFakeBoldText(!isEmptyStar);
                        final int padding = AppUtil.DensityUtil.dip2px(getContext(), 9);
                        if (isFirst) {
                            view.setPadding(0, 0, padding, 0);
                        } else {
                            view.setPadding(padding, 0, padding, 0);
                        }
                        view.setSingleLine(true);
                        view.setText(tagText);
                        return view;
                    }
                });
    }

    private void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /**
     * Drops a pending refresh-complete callback so it doesn't run against a view being torn down;
     * the view itself stays cached in mView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mRunner);
        }
    }

    /**
     * Pins or unpins the app bar. Each child's original scroll flags are stored in its tag the
     * first time, so unpinning restores them and pinning sets 0. This assumes the children carry
     * AppBarLayout.LayoutParams and that nothing else uses their tags. Edit mode pins the bar.
     */
    private void setAppBarLayoutScrollable(boolean scrollable) {
        for (int i = 0; i < appBarLayout.getChildCount(); i++) {
            View childAt = appBarLayout.getChildAt(i);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) childAt.getLayoutParams();

            if (childAt.getTag() == null) {
                childAt.setTag(layoutParams.getScrollFlags());
            }

            if (scrollable) {
                layoutParams.setScrollFlags((Integer) childAt.getTag());
            } else {
                layoutParams.setScrollFlags(0);
            }
        }
    }

    /**
     * Runs once per inflated view. setupRecyclerView creates delegateAdapter, which every later
     * load needs, so it must run before the load chain started by freshCartNum returns.
     */
    private void setupView() {
        immersiveAdapter();
        updateEmergencyTip();
        setTitle("");
        setupSwipeRefreshLayout();
        setupRecyclerView();

        titleBar.getLeftBackView().setOnClickListener(new OrderItemView.LeftBackClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Fragment mode hides the back arrow and more menu; activity mode shows both. The edit
        // toggle is made visible either way, and initEdit later hides it again for an empty cart.
        if (isFragmentMode) {
            if (titleBar.getLeftBackView() != null) {
                titleBar.getLeftBackView().setVisibility(View.GONE);
            }
            mMoreMenu.setClickable(false);
            mMoreMenu.setVisibility(View.GONE);
            mEditMenu.setVisibility(View.VISIBLE);
            mEditMenu.setClickable(true);
        } else {
            if (titleBar.getLeftBackView() != null) {
                titleBar.getLeftBackView().setVisibility(View.VISIBLE);
            }
            mEditMenu.setVisibility(View.VISIBLE);
            mEditMenu.setClickable(true);
            mMoreMenu.setVisibility(View.VISIBLE);
            mMoreMenu.setClickable(true);
        }

        mBackTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionUtil.commitClickEvent("cart_backtop");
                mRecyclerView.scrollToPosition(0);
            }
        });
        contentGuiderRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionUtil.commitClickEvent("skip_guess_like");
                contentGuiderRecommend.setVisibility(View.GONE);
                goToEnvelope();
            }
        });
        // Switching tabs reloads everything with the loading screen and records the new tab both
        // as a page property and as a click event.
        cartTabView.setTabSelectListener(new CartTabView.TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                loadData();
                Map<String, String> setupParams = new HashMap<>(1);
                setupParams.put("cartTab", cartTabView.getCurrentTabName());
                WDUT.appendPageProperty(ShoppingCartFragment.this, setupParams);
                WDUT.commitClickEvent("cart_tab", setupParams);
            }
        });

        // Drives canRefresh so pull-to-refresh only starts when the app bar is fully expanded.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                canRefresh = verticalOffset == 0;
            }
        });

        // performClick toggles the checkbox before its new state is read, so isCheckedState is the
        // state after the tap. The state goes to every selectable shop and every orderable item
        // (canOrder not 0) in both lists. Example: one selectable shop holding three orderable
        // items and one with canOrder 0 gives a count of 3 when checking and 0 when unchecking,
        // and the canOrder 0 item keeps its old flag. Shops with canSel false are left alone.
        mView.findViewById(R.id.checkbox_all_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payAllCheckBox.performClick();
                boolean isCheckedState = payAllCheckBox.isChecked();
                int selectedCount = 0;
                if (hasNormalCart()) {
                    for (ShopItemModel2 shopItemModel2 : mCurrentResponse.shops) {
                        if (!shopItemModel2.canSel) {
                            continue;
                        }
                        shopItemModel2.isShopSel = isCheckedState;
                        if (CollectionUtil.isEmpty(shopItemModel2.partitions)) {
                            continue;
                        }
                        for (ItemPartitionDetail itemPartitionDetail : shopItemModel2.partitions) {
                            for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                                if (item.canOrder == 0) {
                                    continue;
                                }
                                item.isItemSel = isCheckedState;
                                if (isCheckedState) {
                                    selectedCount++;
                                }
                            }
                        }
                    }
                    for (DelegateAdapter.Adapter adapter : cartAdapters) {
                        if (adapter instanceof CartShopAdapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                if (hasOtherCart()) {
                    for (ShopItemModel2 shopItemModel2 : mCurrentResponse.otherShops.shops) {
                        if (!shopItemModel2.canSel) {
                            continue;
                        }
                        shopItemModel2.isShopSel = isCheckedState;
                        if (CollectionUtil.isEmpty(shopItemModel2.partitions)) {
                            continue;
                        }
                        for (ItemPartitionDetail itemPartitionDetail : shopItemModel2.partitions) {
                            for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                                if (item.canOrder == 0) {
                                    continue;
                                }
                                item.isItemSel = isCheckedState;
                                if (isCheckedState) {
                                    selectedCount++;
                                }
                            }
                        }
                    }
                    for (DelegateAdapter.Adapter adapter : otherCartAdapters) {
                        if (adapter instanceof CartShopAdapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                // Re-totals the price with a fresh promotion request, then shows the count on the
                // delete button used in edit mode.
                showCartPay(mCurrentResponse, true);
                updateDeleteBtn(selectedCount);
                if (isCheckedState) {
                    //全选
                    WDUT.commitClickEvent(mEditMenu.isChecked() ? "cart_edit_all" : "cart_all");
                }
            }
        });

        mMoreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu(v);
            }
        });

        mEditMenu.setText("");
        // The delete button's tag holds the selected count set by updateDeleteBtn, so the
        // confirmation text includes how many items will go.
        cartDltBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDeleteDialog("确定要删除这" + v.getTag() + "");
            }
        });
    }

    /**
     * Walks child adapters in order and sums their item counts until the OtherCartAdapter with
     * viewType 401 is met, then records the running sum as its flat position. That adapter's own
     * rows are not added, and if several exist the last one wins. Example: children of 1, 4 and 6
     * rows followed by the 401 header give 11.
     */
    private void updatePositionGuessLikeHead() {
        if (delegateAdapter != null) {
            int itemCount = 0;
            positionGuessLikeHead = 0;
            for (int i = 0; i < delegateAdapter.getAdaptersCount(); i++) {
                DelegateAdapter.Adapter childAdapter = delegateAdapter.findAdapterByIndex(i);
                if (childAdapter instanceof OtherCartAdapter && ((OtherCartAdapter) childAdapter).viewType == 401) {
                    positionGuessLikeHead = itemCount;
                } else {
                    itemCount += childAdapter.getItemCount();
                }
            }
        }
    }

    /**
     * Smooth-scrolls so that the row two past the section start snaps to the top; with the head at
     * 11 the target is 13.
     */
    @Override
    public void goToGuessLike() {
        updatePositionGuessLikeHead();
        if (positionGuessLikeHead != 0) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(positionGuessLikeHead + 2);
            mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    /**
     * For a distant target it first jumps instantly to five rows before the head, then posts the
     * smooth scroll so it starts after that jump is laid out and only animates a short way.
     * Example: head 40 jumps to 35 and then glides to 40; head 3 skips the jump.
     */
    @Override
    public void goToEnvelope() {
        updatePositionGuessLikeHead();
        if (positionGuessLikeHead != 0) {
            if (positionGuessLikeHead >= 5) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(positionGuessLikeHead - 5, 0);
            }
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(positionGuessLikeHead);
                    mRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            });
        }
    }

    @Override
    public void guessLikeBtnClose() {
        contentGuiderRecommend.setVisibility(View.GONE);
    }

    /**
     * Sizes the fake status bar view from the window insets.
     */
    private void immersiveAdapter() {
        InsetsPaddingHelper.create(mView.findViewById(R.id.fake_status_bar));
    }

    /**
     * Builds one delete request holding the cart ids of all selected items in both lists. Each
     * shop with a selected item is mapped to its selected items, and each shop-selected shop is
     * queued for removal as a whole. The local model changes only in the success callback, through
     * onDeleteItemsSuccess. Selected items of the other list are counted so its totalNum can be
     * lowered.
     */
    private void deleteItems() {
        if (noCarts()) {
            return;
        }

        HashMap<ShopItemModel2, List<ItemCartModel2>> dataToRemove = new HashMap<>();

        DeleteCartProxyReqDTO2 delCartReqDTO = new DeleteCartProxyReqDTO2();
        final List<String> idList = new ArrayList<>();
        delCartReqDTO.idList = idList;

        final ArrayList<ShopItemModel2> willDeleteShop = new ArrayList<>();
        List<String> collectList = new ArrayList<>();
        int otherCartItemCount = 0;
        if (hasNormalCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.shops) {
                ArrayList<ItemCartModel2> savedItems = new ArrayList<>();
                if (!CollectionUtil.isEmpty(shop.partitions)) {
                    collectList.clear();
                    boolean showDeleteTip = false;
                    for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                        for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                            if (item.isItemSel) {
                                savedItems.add(item);
                                idList.add(item.id);
                                showDeleteTip = true;
                            } else {
                                collectList.add(item.id);
                            }
                        }
                    }
                    if (showDeleteTip) {
                        collectList.clear();
                        dataToRemove.put(shop, savedItems);
                    }
                }
                // A shop-selected shop is removed as a whole on success, on top of its items being
                // stripped.
                if (shop.isShopSel) {
                    willDeleteShop.add(shop);
                }
            }
        }
        if (hasOtherCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.otherShops.shops) {
                ArrayList<ItemCartModel2> savedItems = new ArrayList<>();
                if (!CollectionUtil.isEmpty(shop.partitions)) {
                    collectList.clear();
                    boolean showDeleteTip = false;
                    for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                        for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                            if (item.isItemSel) {
                                savedItems.add(item);
                                idList.add(item.id);
                                ++otherCartItemCount;
                                showDeleteTip = true;
                            } else {
                                collectList.add(item.id);
                            }
                        }
                    }
                    if (showDeleteTip) {
                        collectList.clear();
                        dataToRemove.put(shop, savedItems);
                    }
                }
                if (shop.isShopSel) {
                    willDeleteShop.add(shop);
                }
            }
        }

        // Final copies so the callback can capture the collected values.
        final int otherItemDeleteCount = otherCartItemCount;
        final HashMap<ShopItemModel2, List<ItemCartModel2>> itemsToDelete = dataToRemove;
        // Raw callback; the result is cast to Boolean, and success is taken from the callback path
        // alone, so onDeleteItemsSuccess runs whatever the value is.
        ThorLifecycleCallback thorLifecycleCallback = new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object o) {
                handleDeleteResult(status, (Boolean) o);
            }

            public void handleDeleteResult(ThorStatus status, Boolean aBoolean) {
                onDeleteItemsSuccess(itemsToDelete, willDeleteShop, otherItemDeleteCount);
                TransactionUtil.showToast("");
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                TransactionUtil.showToast("");
            }
        };
        ThorService.getCartThorServer().deleteCart(delCartReqDTO, thorLifecycleCallback);
    }

    /**
     * removeAll matches by ItemCartModel2.equals, so the lists must hold the same items, or equal
     * ones, as when the deletion was collected.
     */
    private void removeItemsInShopModel(ShopItemModel2 shopItemModel2, List<ItemCartModel2> dataToRemove) {
        if (CollectionUtil.isEmpty(shopItemModel2.partitions)) {
            return;
        }
        for (ItemPartitionDetail itemPartitionDetail : shopItemModel2.partitions) {
            itemPartitionDetail.itemList.removeAll(dataToRemove);
        }
    }

    /**
     * Applies a confirmed deletion to mCurrentResponse in place and rebuilds the screen from it.
     * Every loop visits every entry of dataRemoved, including shops from the other list; indexOf
     * returns -1 for those, and stripping items again removes nothing more. The cart is
     * re-rendered, recommendations are reloaded from page 1, the list is kept at its first visible
     * row, and the bottom bar is reset to its disabled delete layout.
     */
    private void onDeleteItemsSuccess(HashMap<ShopItemModel2, List<ItemCartModel2>> dataRemoved, ArrayList<ShopItemModel2> shopRemoved, int otherItemDeleteCount) {
        if (mCurrentResponse == null) {
            return;
        }
        if (hasNormalCart()) {
            for (Map.Entry<ShopItemModel2, List<ItemCartModel2>> entry : dataRemoved.entrySet()) {
                ShopItemModel2 key = entry.getKey();
                removeItemsInShopModel(key, entry.getValue());

                int index = mCurrentResponse.shops.indexOf(key);
                if (index > -1) {
                    mCurrentResponse.shops.set(index, key);
                }
            }
            mCurrentResponse.shops.removeAll(shopRemoved);
        }

        if (hasOtherCart()) {
            for (Map.Entry<ShopItemModel2, List<ItemCartModel2>> entry : dataRemoved.entrySet()) {
                ShopItemModel2 key = entry.getKey();
                removeItemsInShopModel(key, entry.getValue());

                int index = mCurrentResponse.otherShops.shops.indexOf(key);
                if (index > -1) {
                    mCurrentResponse.otherShops.shops.set(index, key);
                }
            }
            mCurrentResponse.otherShops.shops.removeAll(shopRemoved);
            // Example: the other-list header showed 5 and 2 of its items were deleted, so totalNum
            // becomes 3 before onLoadCartSuccess passes it to the rebuilt 204 header.
            mCurrentResponse.otherShops.totalNum -= otherItemDeleteCount;
        }
        // An emptied cart gets the empty-state adapter; otherwise any empty-state adapter is taken
        // out.
        if (judgeNoData(mCurrentResponse)) {
            showNoData();
        } else {
            delegateAdapter.removeAdapter(mCartEmptyAdapter);
            delegateAdapter.notifyDataSetChanged();
        }
        // Rebuilds every adapter from the trimmed model; applySltState there merges in
        // mLastResponse selections, which only ever sets flags to true.
        onLoadCartSuccess(mCurrentResponse);
        loadGuessYouLike(LOAD_REFRESH);
        int startPositionVisible = mRecyclerView.getFirstVisiblePosition();
        mRecyclerView.scrollToPosition(startPositionVisible);
        // Any value other than 0 selects the delete layout, with the delete button disabled until
        // something is selected again.
        resetBottomArea(2);
    }


    /**
     * Builds the three-entry overflow menu anchored on the more button.
     */
    private void showPopMenu(View anchor) {
        // 弹出列表
        ArrayList<WDBPopMenuHelper.WDBMenu> supportMenus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.MSG,
                WDBPopMenuHelper.WDBMenu.MenuType.MAIN, WDBPopMenuHelper.WDBMenu.MenuType.FEEDBACK);
        WDBPopMenuHelper.showPopMenu(getActivity(), (WDBMoreMenu) anchor, supportMenus, null);
    }

    /**
     * The guide bar threshold is twice the window height minus four 50dp bars and the status bar.
     * Example: a 2000px window at 3x density with a 75px status bar gives 2000 - 600 - 75 =
     * 1325px, so 2650px of scrolling are needed.
     */
    private void setupRecyclerView() {
        int height = TransactionUtil.getWindowHeight(getActivity()) - TransactionUtil.DisplayUtil.dpToPx(50.0F) * 4 - TransactionUtil.getStatusHeight(getContext());
        moreOnScrollListener = new EndlessScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int offset) {
                // page stays 1 until the first recommendation response is handled, so load-more
                // cannot run before the refresh has landed.
                if (page == 1) {
                    return;
                }
                // Blocks further load-more triggers; both loadGuessYouLike callbacks clear it.
                moreOnScrollListener.setLoading(true);
                loadGuessYouLike(LOAD_MORE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalDy += dy;

                if (mLinearLayoutManager == null) {
                    mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                }
                int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();

                int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                // Restarts the distance count whenever the list is back at or near the top.
                if (firstVisibleItemPosition <= 1) {
                    totalDy = 0;
                }
                // Back-to-top fades in once the last visible position reaches 10 and fades out
                // below it; the GONE/VISIBLE checks keep each fade from restarting on every scroll
                // event while the button is in the matching state.
                if (lastVisibleItemPosition >= 10 && mBackTopImg.getVisibility() == View.GONE) {
                    mBackTopImg.setVisibility(View.VISIBLE);
                    mBackTopImg.animate().alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBackTopImg.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else if (lastVisibleItemPosition < 10 && mBackTopImg.getVisibility() == View.VISIBLE) {
                    mBackTopImg.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBackTopImg.setVisibility(View.GONE);
                        }
                    }).start();
                }

                // The guide bar appears at most once per refresh, and only when all of these hold:
                // scrolled past the threshold, the recommendation head still below the last
                // visible row, the bar currently hidden, and the cart tab active. It slides up
                // from its own height and fades itself out after ten seconds unless already
                // hidden.
                if (isRefresh && totalDy > height * 2 && lastVisibleItemPosition < positionGuessLikeHead && contentGuiderRecommend.getVisibility() == View.GONE && cartTabView.isCartTab()) {
                    isRefresh = false;
                    Map<String, String> spoorMap = new HashMap<>(2);
                    spoorMap.put("guideBar", "1");
                    WDUT.commitEvent(RecommendExposedUtil.spoorTraceBuilderFactory(spoorMap, spm()));
                    contentGuiderRecommend.setVisibility(View.VISIBLE);
                    contentGuiderRecommend.setTranslationY(contentGuiderRecommend.getMeasuredHeight());
                    contentGuiderRecommend.animate().alpha(1f).setDuration(300).translationY(0).start();
                    contentGuiderRecommend.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (contentGuiderRecommend.getVisibility() == View.VISIBLE) {
                                contentGuiderRecommend.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        contentGuiderRecommend.setVisibility(View.GONE);
                                        // ViewPropertyAnimator keeps its listener across animate()
                                        // calls, so it is cleared here to keep this end action
                                        // from firing on later animations of the same view.
                                        contentGuiderRecommend.animate().setListener(null);
                                    }
                                }).start();
                            }
                        }
                    }, 10000);
                }
            }
        };
        mRecyclerView.addOnScrollListener(moreOnScrollListener);
        // A second scroll listener handles exposure tracking; its filter is turned off here, and
        // loadData clears it before each load so items can be reported again.
        onScrollListener = new RecycleViewOnScrollListener(mRecyclerView);
        onScrollListener.closeExposureFilter();
        onScrollListener.setTriggerRecycleToReport(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisiblePosition, int lastVisiblePosition) {
                // Maps the visible flat range onto child adapters. itemCount starts at -1 and
                // after adding adapter i's rows holds that adapter's last flat index. Example:
                // children of 1, 3 and 5 rows with positions 2 to 6 visible give start 1 and end
                // 2. Each adapter in that span reports its unexposed rows from its own offset and
                // advances firstVisiblePosition, so the next adapter picks up where the previous
                // one stopped. Any exception is caught and printed, ending only this report.
                try {
                    int startIndex = -1;
                    int endIndex = 0;
                    int itemCount = -1;
                    for (int i = 0; i < delegateAdapter.getAdaptersCount(); i++) {
                        itemCount += delegateAdapter.findAdapterByIndex(i).getItemCount() + 1 - 1;
                        if (itemCount >= firstVisiblePosition && startIndex == -1) {
                            startIndex = i;
                        }
                        if (itemCount >= lastVisiblePosition) {
                            endIndex = i;
                            break;
                        }
                    }

                    for (int level1Index = startIndex; level1Index <= endIndex; level1Index++) {
                        DelegateAdapter.Adapter level1Adapter = delegateAdapter.findAdapterByIndex(level1Index);

                        // The recommend head is counted as a single row and only advances the
                        // cursor.
                        if (level1Adapter instanceof RecommendHeadAdapter) {
                            firstVisiblePosition++;
                        } else if (level1Adapter instanceof RecommendAdapter) {
                            // 猜你喜欢
                            int offsetStartPos = delegateAdapter.findOffsetPosition(firstVisiblePosition);
                            // Reports recommendations not yet marked exposed, choosing the group
                            // report for viewType 1 and the guess-like report otherwise; the flag
                            // lives on the model, so each item is reported once until the model is
                            // replaced.
                            for (int itemPos = offsetStartPos; itemPos < ((RecommendAdapter) level1Adapter).items.size() && firstVisiblePosition <= lastVisiblePosition; itemPos++, firstVisiblePosition++) {
                                RecommendItemModel recommendItemModel = ((RecommendAdapter) level1Adapter).items.get(itemPos);
                                if (!recommendItemModel.exposed) {
                                    if (recommendItemModel.viewType == 1) {
                                        TransactionUtil.commitGroupSpoor(recommendItemModel.spoor, null, recommendItemModel.sellerId, recommendItemModel.itemId, level1Index, recommendItemModel.type, spm());
                                    } else {
                                        RecommendExposedUtil.commitGuessLike(recommendItemModel, level1Index, spm());
                                    }
                                    recommendItemModel.exposed = true;
                                }
                            }
                        } else if (level1Adapter instanceof CartShopAdapter) {
                            // 购物车商品
                            int offsetStartPos = delegateAdapter.findOffsetPosition(firstVisiblePosition);
                            for (int itemPos = offsetStartPos; itemPos < level1Adapter.getItemCount() && firstVisiblePosition <= lastVisiblePosition; itemPos++, firstVisiblePosition++) {
                                final int itemViewType = level1Adapter.getItemViewType(itemPos);
                                // Only rows of view type 203 are cast to ItemCartModel2 and
                                // reported; other row types in a shop adapter are skipped but
                                // still advance the cursor.
                                if (itemViewType == 203) {
                                    // 商品
                                    ItemCartModel2 itemCartModel2 = (ItemCartModel2) ((CartShopAdapter) level1Adapter).items.get(itemPos);
                                    if (!itemCartModel2.exposed) {
                                        Map<String, String> spoorMap = new HashMap<>(2);
                                        spoorMap.put("itemId", itemCartModel2.itemId);
                                        spoorMap.put("shopId", itemCartModel2.shopId);
                                        spoorMap.put("redInfo", itemCartModel2.cashCouponText);
                                        spoorMap.put("priceInfo", itemCartModel2.priceTypeText);

                                        if (itemCartModel2.experience != null) {
                                            spoorMap.put("experienceId", itemCartModel2.experience.id);
                                        }
                                        spoorMap.put("saleCnt", itemCartModel2.days7BuyNumText);
                                        spoorMap.put("discount", itemCartModel2.promotionInvalidTimeText);
                                        // sortType tells the two cart lists apart; isOther is set
                                        // in loadCartData for every item of otherShops.
                                        spoorMap.put("sortType", itemCartModel2.isOther ? "1" : "0");

                                        WDUT.commitEvent(RecommendExposedUtil.spoorTraceBuilderFactory(spoorMap, spm()));
                                        itemCartModel2.exposed = true;
                                    }
                                }
                            }
                        } else if (level1Adapter instanceof OthersBuyAdapter) {
                            // 他人购买
                            int offsetStartPos = delegateAdapter.findOffsetPosition(firstVisiblePosition);
                            for (int itemPos = offsetStartPos; itemPos < level1Adapter.getItemCount() && firstVisiblePosition <= lastVisiblePosition; itemPos++, firstVisiblePosition++) {
                                PurchaseItem item = ((OthersBuyAdapter) level1Adapter).purchaseItems.get(itemPos);
                                if (!item.exposed) {
                                    exportOthersBuy(item);
                                    item.exposed = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Two listeners share mRecyclerView: the paging and UI one added first, then the exposure
        // one.
        mRecyclerView.addOnScrollListener(onScrollListener);

        // The RecyclerView's layout manager is replaced here, and delegateAdapter is built on it;
        // later loads attach delegateAdapter with setAdapter.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
    }

    /**
     * Reports at most showNum of a card's recommendations, fewer if the list is shorter, each as
     * event 2201 tagged with the source item. cardType is 0 when showNum is 2 and 1 otherwise, and
     * the page name falls back to the current tracked page if spm() is empty.
     */
    private void exportOthersBuy(PurchaseItem item) {
        int size = item.recommendItems.size();
        for (int i = 0; i < size && i < item.showNum; i++) {
            PurchaseItem.RecommendItem recommendItem = item.recommendItems.get(i);
            Map<String, String> spoorMap = new HashMap<>(2);
            spoorMap.put("itemId", recommendItem.itemId);
            spoorMap.put("shopId", recommendItem.shopId);
            spoorMap.put("adsk", recommendItem.adsk);
            spoorMap.put("spoor", recommendItem.spoor);
            spoorMap.put("sourceItemId", item.itemId);
            spoorMap.put("cardType", item.showNum == 2 ? "0" : "1");
            TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2201);
            traceBuilder.setArgs(spoorMap);
            traceBuilder.setPage(TextUtils.isEmpty(this.spm()) ? WDUT.getCurPage() : this.spm());
            traceBuilder.setArg1("cart_recitem");
            WDUT.commitEvent(traceBuilder);
        }
    }

    /**
     * Uses the customer's header when one is configured, else the default loading header;
     * whichever it is must be both a View and a PtrUIHandler because it is used as both. A pull
     * re-arms the guide bar and reloads quietly, keeping current content on screen.
     */
    private void setupSwipeRefreshLayout() {
        PtrUIHandler ptrHeaderView;
        UiCustomer customer = WdTransaction.getInstance().getUiCustomer();
        if (customer == null) {
            ptrHeaderView = new VDHeaderLoadingView(getActivity());
        } else {
            ptrHeaderView = customer.getCustomPtrHeader();
        }
        mRefreshLayout.setHeaderView((View) ptrHeaderView);
        mRefreshLayout.addPtrUIHandler(ptrHeaderView);
        mRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isRefresh = true;
                loadData(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The non-short-circuit & evaluates both sides; the result still means refresh
                // only when the app bar is fully expanded and the list is at its top.
                return canRefresh & !TransactionUtil.canChildScrollUp(mRecyclerView);
            }
        });
    }

    /**
     * Fetches the cart tabs. With isLoadData true (first build), it sets the tabs or removes the
     * tab bar when the list is empty or missing, then calls loadData, which needs the current tab
     * key; a failure removes the tab bar and loads anyway. With false (after a cart load, delete
     * or add), it only refreshes tab data: a non-null answer with an empty tab list still reaches
     * setCardTitle, and a failure does nothing.
     */
    private void freshCartNum(boolean isLoadData) {
        ThorLifecycleCallback<CartTagsRespDTO> callback = new ThorLifecycleCallback<CartTagsRespDTO>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, CartTagsRespDTO cartTagsRespDTO) {
                handleCartTags(thorStatus, cartTagsRespDTO);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                if (isLoadData) {
                    appBarLayout.removeView(cartTabView);
                    loadData();
                }
            }

            public void handleCartTags(ThorStatus thorStatus, CartTagsRespDTO cartTagsRespDTO) {
                // A response that arrives after the fragment is detached is dropped.
                if (isDetached()) {
                    return;
                }
                if (cartTagsRespDTO != null && (!CollectionUtil.isEmpty(cartTagsRespDTO.cartTabList) || !isLoadData)) {
                    setCardTitle(cartTagsRespDTO);
                } else {
                    //如果返回的cartTab 内容为空，则删除 cartTab 栏位
                    appBarLayout.removeView(cartTabView);
                }
                if (isLoadData) {
                    loadData();
                    // Exceptions from the tab view are swallowed so tracking can't break the load
                    // that just started.
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("cartTab", cartTabView.getCurrentTabName());
                        WDUT.appendPageProperty(ShoppingCartFragment.this, params);
                    } catch (Exception ex) {
                    }
                }
            }
        };
        WdTransaction.getInstance().getCardTags(callback);
    }


    public void setCardTitle(CartTagsRespDTO dto) {
        cartTabView.setData(dto);
    }


    /**
     * Two passes over both lists. The first counts every selected item, orderable or not, for the
     * delete button. The second leaves select-all checked only if every selectable shop is
     * shop-selected and each of its orderable items is selected. The inner break ends only the
     * item loop, but isLegal stays false and the shop loop then stops. Example: one unselected
     * orderable item anywhere unchecks select-all.
     */
    @Override
    public void cardCountChanged() {
        if (noCarts()) {
            return;
        }

        boolean isLegal = true;
        int count = 0;
        if (hasNormalCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.shops) {
                if (CollectionUtil.isEmpty(shop.partitions)) {
                    continue;
                }
                for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (item.isItemSel) {
                            count++;
                        }
                    }
                }
            }
        }
        if (hasOtherCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.otherShops.shops) {
                if (CollectionUtil.isEmpty(shop.partitions)) {
                    continue;
                }
                for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (item.isItemSel) {
                            count++;
                        }
                    }
                }
            }
        }

        updateDeleteBtn(count);
        if (hasNormalCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.shops) {
                if (!shop.canSel) {
                    continue;
                }
                if (!shop.isShopSel) {
                    isLegal = false;
                    break;
                }
                if (!CollectionUtil.isEmpty(shop.partitions)) {
                    for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                        for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                            if (!item.isItemSel && item.canOrder != 0) {
                                isLegal = false;
                                break;
                            }
                        }
                    }
                }
                if (!isLegal) {
                    break;
                }
            }
        }
        if (hasOtherCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.otherShops.shops) {
                if (!shop.canSel) {
                    continue;
                }
                if (!shop.isShopSel) {
                    isLegal = false;
                    break;
                }
                if (!CollectionUtil.isEmpty(shop.partitions)) {
                    for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                        for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                            if (!item.isItemSel && item.canOrder != 0) {
                                isLegal = false;
                                break;
                            }
                        }
                    }
                }
                if (!isLegal) {
                    break;
                }
            }
        }
        payAllCheckBox.setChecked(isLegal);
    }

    /**
     * The count goes both into the button text and into its tag, which showDeleteDialog reads;
     * zero disables the button.
     */
    private void updateDeleteBtn(int count) {
        cartDltBtn.setEnabled(count > 0);
        cartDltBtn.setText("" + count + ")");
        cartDltBtn.setTag(count);
    }

    /**
     * Deletes and adds reported by adapters only refresh the tab data here; the cart list itself
     * is left as it is.
     */
    @Override
    public void cardDelete(ItemCartModel2 partition) {
        freshCartNum(false);
    }

    @Override
    public void cardAdd() {
        freshCartNum(false);
    }

    /**
     * Re-totals with a fresh promotion request whenever an adapter reports a pay-relevant change.
     */
    @Override
    public void cartPayChanged(QueryCartProxyRespDTO2 shop) {
        showCartPay(shop, true);
    }

    /**
     * Sends the new quantity for one cart line. On failure or a null answer the item's count goes
     * back to lastSkuCount and a failed sku_edit event carries that count so views can revert. On
     * success the event carries the server's price and coupon texts, the adapter range is
     * refreshed, and the pay bar is re-totaled only if the item is selected.
     */
    @Override
    public void cartSkuChanged(final CartShopAdapter adapter, final ItemCartModel2 item, final ShopItemModel2 shop, final int pos, int itemCount) {
        QueryCartPromotionReqDTO2 req = new QueryCartPromotionReqDTO2();
        req.count = itemCount;
        req.id = item.id;
        req.payType = item.payType;
        req.skuId = item.skuId;
        ThorLifecycleCallback<EditCartRespDTO> callback = new ThorLifecycleCallback<EditCartRespDTO>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, EditCartRespDTO editCartRespDTO) {
                handleEditResult(thorStatus, editCartRespDTO);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Shows the server's description when it has one, otherwise a generic toast.
                if (!TextUtils.isEmpty(e.getDescription())) {
                    TransactionUtil.showToast(e.getDescription());
                } else {
                    TransactionUtil.showToast("");
                }
                item.count = item.lastSkuCount;
                EditCardEvent editCardEvent = new EditCardEvent();
                editCardEvent.success = false;
                editCardEvent.newCount = item.count;
                editCardEvent.id = item.id;
                WDMessager.getInstance().post("sku_edit", editCardEvent);
            }

            public void handleEditResult(ThorStatus thorStatus, EditCartRespDTO editCartRespDTO) {
                if (editCartRespDTO == null) {
                    item.count = item.lastSkuCount;
                    EditCardEvent editCardEvent = new EditCardEvent();
                    editCardEvent.success = false;
                    editCardEvent.newCount = item.count;
                    editCardEvent.id = item.id;
                    WDMessager.getInstance().post("sku_edit", editCardEvent);
                    return;
                }

                EditCardEvent editCardEvent = new EditCardEvent();
                editCardEvent.success = true;
                editCardEvent.newCount = item.count;
                editCardEvent.id = item.id;
                editCardEvent.priceDesc = editCartRespDTO.getPriceDesc();
                editCardEvent.toastPriceDesc = editCartRespDTO.getToastPriceDesc();
                editCardEvent.cashCouponText = editCartRespDTO.getCashCouponText();
                editCardEvent.crossTaxDesc = editCartRespDTO.crossTaxDesc;
                WDMessager.getInstance().post("sku_edit", editCardEvent);


                // A failing range notification is swallowed; the event posted above has already
                // gone out.
                try {
                    adapter.notifyItemRangeChanged(pos, itemCount);
                } catch (Exception e) {
                }
                if (item.isItemSel) {
                    cartPayChanged(adapter.response);
                }
            }
        };
        ThorService.getCartThorServer().editCart(req, callback);
    }

    /**
     * Removes the shop from whichever list holds it (remove is a no-op on the other), empties its
     * adapter so its rows disappear, and drops it from both tracking lists and from the delegate.
     */
    @Override
    public void removeShop(CartShopAdapter adapter) {
        if (hasNormalCart()) {
            mCurrentResponse.shops.remove(adapter.shop);
        }
        if (hasOtherCart()) {
            mCurrentResponse.otherShops.shops.remove(adapter.shop);
        }
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        cartAdapters.remove(adapter);
        otherCartAdapters.remove(adapter);
        delegateAdapter.removeAdapter(adapter);
        delegateAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the selected items of the partition with "_": items 11 and 22 with cart ids a and b
     * give "11_22" and "a_b". These are passed to the add-on screen along with the partition's
     * activity fields.
     */
    @Override
    public void gotoAddOnItem(ShopItemModel2 shop, ItemPartitionDetail itemPartitionDetail) {
        //点击埋点
        Map<String, String> args = new HashMap<>(1);
        args.put("shopId", shop.shopId);
        TransactionUtil.commitClickEvent("cart_together", args);
        TransactionUtil.commitPageEvent("together", "", "", args);

        StringBuilder selItemIdBuilder = new StringBuilder();
        StringBuilder selItemCartIdBuilder = new StringBuilder();
        if (itemPartitionDetail != null) {
            List<ItemCartModel2> itemList = itemPartitionDetail.itemList;
            for (ItemCartModel2 item : itemList) {
                if (!item.isItemSel) {
                    continue;
                }
                if (!TextUtils.isEmpty(selItemIdBuilder)) {
                    selItemIdBuilder.append("_");
                    selItemCartIdBuilder.append("_");
                }
                selItemIdBuilder.append(item.itemId);
                selItemCartIdBuilder.append(item.id);
            }
        }
        AddOnItemActivity.startAddOnItemActivity(getContext(), itemPartitionDetail.partitionId, itemPartitionDetail.activityId, itemPartitionDetail.toolCodeView, itemPartitionDetail.creatorId, shop.shopId, selItemIdBuilder.toString(), selItemCartIdBuilder.toString());
    }

    /**
     * Reuses a SkuWebView already attached to the activity's decor view, or creates one and adds
     * it on top using the content child's layout params. If the decor view isn't a ViewGroup
     * nothing is shown. The context must be the hosting Activity because it is cast to one.
     */
    @Override
    public void showH5PopupWindow(String url) {
        SkuWebView skuWebView = getSkuWebView();
        if (skuWebView == null) {
            skuWebView = new SkuWebView(getContext());
            Window window = ((Activity) getContext()).getWindow();
            View decorView = window == null ? null : ((Activity) getContext()).getWindow().getDecorView();
            if (decorView != null && decorView instanceof ViewGroup) {
                ViewGroup rootView = (ViewGroup) decorView;
                final View contentView = rootView.getChildAt(0);
                final ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
                if (contentParams != null) {
                    rootView.addView(skuWebView, contentParams);
                } else {
                    rootView.addView(skuWebView);
                }
            } else {
                return;
            }
        }
        skuWebView.setVisibility(View.VISIBLE);
        skuWebView.loadUrl(url);
    }

    /**
     * Scans only the direct children of the decor view and returns the first SkuWebView, or null.
     */
    private SkuWebView getSkuWebView() {
        Window window = ((Activity) getContext()).getWindow();
        View decorView = window.getDecorView();
        SkuWebView skuWebView = null;
        ViewGroup rootView = (ViewGroup) decorView;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof SkuWebView) {
                skuWebView = (SkuWebView) child;
                break;
            }
        }
        return skuWebView;
    }

    /**
     * Default load that shows the full-screen loading state.
     */
    private void loadData() {
        loadData(true);
    }

    /**
     * 加载全部数据。
     *
     * @param isLoading 是否需要展示loading页面。
     */
    private void loadData(final boolean isLoading) {
        if (isLoading) {
            commodityNumTipView.setVisibility(View.GONE);
        }
        if (onScrollListener != null) {
            onScrollListener.clearExpouseFilter();
        }
        if (isLoading) {
            mLoadingView.showLoading();
            updateGuessLikeBtn();
        }
        WdTransaction.getInstance().setCartRefreshFlag(false);
        // The head is recreated only on the all tab; on other tabs the previous instance is kept,
        // and onLoadCartSuccess adds it only on the cart tab.
        if (isShowRecommend && "all".equals(cartTabView.getCurrentTabKey())) {
            recommendHeadAdapter = new RecommendHeadAdapter(new RemoveListener() {
                @Override
                public void remove() {
                    isShowRecommend = false;
                    delegateAdapter.removeAdapter(recommendHeadAdapter);
                    delegateAdapter.notifyDataSetChanged();
                }
            });
        }

        cartDataManager = new CartDataManager();

        loadCartData(isLoading);

        if (cartTabView.isCartTab()) {
            loadOthersBuy();
        } else {
            cartDataManager.cancelRequests();
        }
        Log.e(getClass().toString(), "requestRemindData");

        // When no dialog is due and the fragment is still resumed, the remind bar is fetched and
        // shown. When a dialog is due it opens now if the fragment is visible, otherwise onResume
        // opens it later.
        RemindManager.INSTANCE.requestRemindData(getActivity(), "cart", new RemindManager.RequestRemindDialogListener() {
            @Override
            public void onDialogShow(boolean isShow, RemindPayToastResp resp) {
                if (!isShow) {
                    if (!isResumed()) {
                        return;
                    }
                    Log.e(ShoppingCartFragment.this.getClass().toString(), "requestRemindBarData");
                    RemindManager.INSTANCE.requestRemindBarData(getActivity(), new RemindManager.RemindBarDataListener() {
                        @Override
                        public void getRemindBar(RemindPayBarResp barResp) {
                            mRemindPayBar.setVisibility(View.VISIBLE);
                            mRemindPayBar.setData(barResp);
                        }
                    });

                } else {
                    if (isVisible()) {
                        Intent intent = new Intent(getContext(), OrderRemindPayDialog.class);
                        intent.putExtra("remind_pay_resp", resp);
                        intent.putExtra("remind_pay_source", "cart");
                        getContext().startActivity(intent);
                    } else {
                        mRemindPayToastResp = resp;
                    }
                }
            }
        });
    }

    /**
     * Loads recommendation page 1 once requestCart reports the cart is loaded, sending itemInfo
     * rebuilt from that response. On success it records whether more pages exist, sets the
     * similar-item timings as statics shared by every StaggeredRecommendV1ViewHolder, and renders
     * as a refresh. A failure only releases the load-more lock. A null answer stops further
     * paging.
     */
    private void refreshGuessYouLike(QueryCartProxyRespDTO2 queryCartProxyRespDTO2) {
        GuessYouLikeReq guessYouLikeReq = new GuessYouLikeReq();
        page = 1;
        guessYouLikeReq.source = "wd_cart";
        guessYouLikeReq.page = page;
        guessYouLikeReq.queryOperationBanner = true;

        Map<String, Object> params = new HashMap<>(1);
        itemInfo = getRecentTenItemInfo(queryCartProxyRespDTO2);
        params.put("itemInfo", itemInfo == null ? "" : itemInfo);
        guessYouLikeReq.params = params;

        final ThorLifecycleCallback<RecommendResp> lifecycleCallback =
                new ThorLifecycleCallback<RecommendResp>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, RecommendResp recommendResp) {
                        handleGuessYouLike(thorStatus, recommendResp);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        moreOnScrollListener.setLoading(false);
                    }

                    public void handleGuessYouLike(ThorStatus thorStatus, final RecommendResp recommendResp) {
                        WDUT.postSyncPageProperty(ShoppingCartFragment.this);
                        if (recommendResp == null) {
                            isAutoLoadMore = false;
                            return;
                        }
                        isAutoLoadMore = !recommendResp.lastPage;
                        StaggeredRecommendV1ViewHolder.showSimilarRecommendLimitTime = recommendResp.showSimilarItemsTime;
                        StaggeredRecommendV1ViewHolder.showSimilarRecommendMaxLimitTime = recommendResp.showSimilarMaxTime;
                        onLoadGuessYouLikeSuccess(recommendResp.getItemRecommendList(), LOAD_REFRESH);
                        moreOnScrollListener.setLoading(false);
                    }
                };

        cartDataManager.requestGuessYouLike(guessYouLikeReq, lifecycleCallback);
    }

    /**
     * Flattens every non-null item of the main shop list (otherShops is not read), sorts by
     * ItemCartModel2's natural order, and keeps the first ten distinct itemIds in order, mapped to
     * createTime. A repeated itemId overwrites its value without adding an entry. Example: sorted
     * ids a, b, a, c give {"a":…,"b":…,"c":…}. A null response returns null, which callers send as
     * an empty string; an empty cart gives "{}".
     */
    private String getRecentTenItemInfo(QueryCartProxyRespDTO2 queryCartProxyRespDTO2) {
        if (queryCartProxyRespDTO2 == null) {
            return null;
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        List<ItemCartModel2> items = new ArrayList<>();

        if (queryCartProxyRespDTO2.shops != null && queryCartProxyRespDTO2.shops.size() > 0) {
            for (int i = 0; i < queryCartProxyRespDTO2.shops.size(); i++) {
                ShopItemModel2 shop = queryCartProxyRespDTO2.shops.get(i);
                if (shop != null && shop.partitions != null && shop.partitions.size() > 0) {
                    for (int j = 0; j < shop.partitions.size(); j++) {
                        List<ItemCartModel2> itemList = shop.partitions.get(j).itemList;
                        if (itemList != null && itemList.size() > 0) {
                            for (int k = 0; k < itemList.size(); k++) {
                                ItemCartModel2 item = itemList.get(k);
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (items.size() > 0) {
            Collections.sort(items);

            for (int i = 0; i < items.size(); i++) {
                ItemCartModel2 item = items.get(i);
                if (item != null) {
                    result.put(item.itemId, item.createTime);
                    if (result.entrySet().size() >= 10) {
                        return JSON.toJSONString(result);
                    }
                }
            }
        }
        return JSON.toJSONString(result);
    }

    /**
     * Fetches the others-buy cards. Whether it succeeds or fails, the current response, or a new
     * empty one if none exists yet, is rendered; purchaseItems is replaced only when the whole
     * response path is present. It runs alongside the cart request, so it may see the previous
     * response or the new one.
     */
    private void loadOthersBuy() {
        GetRecommendByServiceReqDTO request = new GetRecommendByServiceReqDTO();
        request.serviceName = "wd_shopping_cart_common_recommend";
        ThorLifecycleCallback<GetRecommendByServiceResponse> callback = new ThorLifecycleCallback<GetRecommendByServiceResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, GetRecommendByServiceResponse getRecommendByServiceResponse) {
                handleOthersBuy(thorStatus, getRecommendByServiceResponse);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                mCurrentResponse = mCurrentResponse == null ? new QueryCartProxyRespDTO2() : mCurrentResponse;
                onLoadOthersBuySuccess(mCurrentResponse);
            }

            public void handleOthersBuy(ThorStatus thorStatus, GetRecommendByServiceResponse getRecommendByServiceResponse) {
                mCurrentResponse = mCurrentResponse == null ? new QueryCartProxyRespDTO2() : mCurrentResponse;
                if (getRecommendByServiceResponse != null && getRecommendByServiceResponse.value != null && getRecommendByServiceResponse.value.payload != null && getRecommendByServiceResponse.value.payload.purchaseItems != null) {
                    mCurrentResponse.purchaseItems = getRecommendByServiceResponse.value.payload.purchaseItems;
                }
                onLoadOthersBuySuccess(mCurrentResponse);
            }
        };

        cartDataManager.requestOthersBuy(request, callback);
    }

    /**
     * Requests the cart for the current tab. On failure it shows the full error screen when
     * loading, otherwise a toast that keeps current content. On success it keeps the old response
     * as mLastResponse for selection carry-over, shows content, prepares both shop lists, flags
     * every other-list shop and item as isOther, applies URL preselection on the first entry, and
     * rebuilds the list.
     */
    private void loadCartData(final boolean isLoading) {
        final QueryCartProxyReqDTO2 cartProxyReqDTO2 = new QueryCartProxyReqDTO2();
        cartProxyReqDTO2.tabKey = cartTabView.getCurrentTabKey();
        final ThorLifecycleCallback<QueryCartProxyRespDTO2> lifecycleCallback = new ThorLifecycleCallback<QueryCartProxyRespDTO2>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, QueryCartProxyRespDTO2 queryCartProxyRespDTO2) {
                handleCartResponse(thorStatus, queryCartProxyRespDTO2);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                if (isLoading) {
                    onLoadFailed(e);
                } else {
                    onLoadFailedWithData(e.getDescription());
                }
            }

            public void handleCartResponse(ThorStatus thorStatus, QueryCartProxyRespDTO2 queryCartProxyRespDTO2) {

                if (mCurrentResponse != null) {
                    mLastResponse = mCurrentResponse;
                }
                mLoadingView.showNormal();
                mCurrentResponse = queryCartProxyRespDTO2;

                // 处理置顶提示
                updateCommodityNumView(queryCartProxyRespDTO2.topTip);

                CartShopAdapter.prepare(queryCartProxyRespDTO2.shops);

                if (hasOtherCart()) {
                    CartShopAdapter.prepare(queryCartProxyRespDTO2.otherShops.shops);
                    for (final ShopItemModel2 shopWrapper : queryCartProxyRespDTO2.otherShops.shops) {
                        shopWrapper.isOther = true;
                        if (CollectionUtil.isEmpty(shopWrapper.partitions)) {
                            continue;
                        }
                        for (final ItemPartitionDetail partition : shopWrapper.partitions) {
                            if (CollectionUtil.isEmpty(partition.itemList)) {
                                continue;
                            }
                            for (ItemCartModel2 itemWrapper : partition.itemList) {
                                itemWrapper.isOther = true;
                            }
                        }
                    }
                }

                // The exposure report is delayed 200ms so the rebuilt adapters are laid out first.
                if (mRecyclerView != null && isShowRecommend && recommendHeadAdapter != null && cartTabView.isCartTab()) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onScrollListener.callReport();
                        }
                    }, 200);
                }

                // isFirstEnter is checked and cleared here, so URL preselection applies to the
                // first cart response only, before onLoadCartSuccess builds adapters from the same
                // objects.
                if (isFirstEnter) { //区分是否是首次进入购物车页面
                    isFirstEnter = false;
                    dealFirstEnterCheckData(mSelectedItems);
                }
                onLoadCartSuccess(queryCartProxyRespDTO2);
            }
        };

        // The third argument is called once the cart has loaded, which starts recommendation page
        // 1 with that cart's items.
        cartDataManager.requestCart(cartProxyReqDTO2, lifecycleCallback, new CartDataManager.GuessYouLikeCallback() {
            @Override
            public void onCartLoaded(QueryCartProxyRespDTO2 responseDTO2) {
                refreshGuessYouLike(responseDTO2);
            }
        });
    }

    /**
     * Shows the pinned tip line when the response has one and hides it otherwise; the close icon
     * gets a 10-unit wider touch area and hides the line until the next response.
     */
    private void updateCommodityNumView(String topTip) {
        if (!TextUtils.isEmpty(topTip)) {
            commodityNumTipView.setVisibility(View.VISIBLE);
            commodityLogoImg.setIconData("");
            commodityNumTipTv.setText(topTip);
            TouchUtil.expendTouchArea(commodityCloseImg, 10);
            commodityCloseImg.setIconData("");
            commodityCloseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commodityNumTipView.setVisibility(View.GONE);
                }
            });
        } else {
            commodityNumTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Used for quiet reloads: the old content stays and only a toast explains the failure.
     */
    private void onLoadFailedWithData(String msg) {
        ToastManager.appDefaultToast(getContext(), msg);
        onRefreshComplete();
    }

    /**
     * Builds itemId_skuId keys, leaving the sku out when it is empty or "0": item 123 sku 0 gives
     * "123_", item 123 sku 456 gives "123_456". Matches select the item; others keep their current
     * flag. A shop ends up shop-selected only if it has partitions and every item is orderable and
     * matched. Finally re-totals with a promotion request.
     */
    private void dealFirstEnterCheckData(String[] selectedItems) {
        if (selectedItems == null || selectedItems.length == 0) return;
        List<String> selectedIds = Arrays.asList(selectedItems);
        if (hasNormalCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.shops) {
                if (!shop.canSel) {
                    continue;
                }
                boolean isSel = false;
                if (!CollectionUtil.isEmpty(shop.partitions)) {
                    isSel = true;
                    for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                        for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                            if (item.canOrder != 0) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(item.itemId);
                                builder.append("_");
                                if (!TextUtils.isEmpty(item.skuId) && !item.skuId.equals("0")) {
                                    builder.append(item.skuId);
                                }
                                String id = builder.toString();
                                if (selectedIds.contains(id)) {
                                    item.isItemSel = true;
                                } else {
                                    isSel = false;
                                }
                            } else {
                                isSel = false;
                            }
                        }
                    }
                }
                shop.isShopSel = isSel;
            }
        }

        if (hasOtherCart()) {
            for (ShopItemModel2 shop : mCurrentResponse.otherShops.shops) {
                if (!shop.canSel) {
                    continue;
                }
                boolean isSel = false;
                if (!CollectionUtil.isEmpty(shop.partitions)) {
                    isSel = true;
                    for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                        for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                            if (item.canOrder != 0) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(item.itemId);
                                builder.append("_");
                                if (!TextUtils.isEmpty(item.skuId) && !item.skuId.equals("0")) {
                                    builder.append(item.skuId);
                                }
                                String id = builder.toString();
                                if (selectedIds.contains(id)) {
                                    item.isItemSel = true;
                                } else {
                                    isSel = false;
                                }
                            } else {
                                isSel = false;
                            }
                        }
                    }
                }
                shop.isShopSel = isSel;
            }
        }
        showCartPay(mCurrentResponse, true);
    }

    /**
     * Appends the others-buy card at the end of whatever the delegate holds. onLoadCartSuccess
     * clears the delegate, so this block stays only when it lands after the cart adapters. The
     * head's exposure report is delayed until the list has laid out.
     */
    private void onLoadOthersBuySuccess(QueryCartProxyRespDTO2 queryCartProxyRespDTO2) {
        mRefreshLayout.setVisibility(View.VISIBLE);
        onRefreshComplete();
        initEdit();
        OthersBuyAdapter othersBuyAdapter = new OthersBuyAdapter();
        othersBuyAdapter.setItems(queryCartProxyRespDTO2.purchaseItems);
        delegateAdapter.addAdapter(othersBuyAdapter);
        mRecyclerView.setAdapter(delegateAdapter);

        if (mRecyclerView != null && isShowRecommend && recommendHeadAdapter != null) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onScrollListener.callReport();
                }
            }, 200);
        }
    }

    /**
     * Shows the edit toggle when either list has shops and installs its listener, replacing any
     * earlier one; an empty cart hides it. Entering edit mode pins the app bar, sets editMode 2 on
     * every shop and switches adapters and the bottom bar to delete. Leaving restores 0, clears
     * selections of items that cannot be ordered, and goes back to the pay layout.
     */
    private void initEdit() {
        if (!noCarts()) {
            mEditMenu.setVisibility(View.VISIBLE);
            mEditMenu.setClickable(true);
            mEditMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setText(isChecked ? "" : "");
                    setAppBarLayoutScrollable(!isChecked);
                    try {
                        if (judgeNoData(mCurrentResponse)) {
                            showNoData();
                        }
                        if (!CollectionUtil.isEmpty(mCurrentResponse.shops)) {
                            for (final ShopItemModel2 shop : mCurrentResponse.shops) {
                                // Uses the same 2/0 values as onLoadCartSuccess, so adapters
                                // rebuilt while editing stay in edit mode.
                                shop.editMode = isChecked ? 2 : 0;
                                if (!isChecked) {
                                    dealItemSelectStatus(shop);
                                }
                            }
                            for (DelegateAdapter.Adapter adapter : cartAdapters) {
                                if (adapter instanceof CartShopAdapter) {
                                    ((CartShopAdapter) adapter).setEditMode(isChecked);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        if (hasOtherCart()) {
                            for (final ShopItemModel2 shop : mCurrentResponse.otherShops.shops) {
                                shop.editMode = isChecked ? 2 : 0;
                                if (!isChecked) {
                                    dealItemSelectStatus(shop);
                                }
                            }
                            for (DelegateAdapter.Adapter adapter : otherCartAdapters) {
                                if (adapter instanceof CartShopAdapter) {
                                    ((CartShopAdapter) adapter).setEditMode(isChecked);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // 0 brings back the pay layout, anything else shows the delete layout.
                        switchBottomArea(isChecked ? 2 : 0);
                        if (isChecked) {
                            WDUT.commitClickEvent("cart_edit");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            mEditMenu.setVisibility(View.GONE);
            mEditMenu.setClickable(false);
        }
    }

    //退出编辑模式时，将不可下单商品的选中状态置为false
    private void dealItemSelectStatus(ShopItemModel2 shopItemModel2) {
        // Null or empty partitions and item lists are skipped; orderable items keep whatever
        // selection they had.
        if (shopItemModel2 == null || shopItemModel2.partitions == null || shopItemModel2.partitions.size() == 0)
            return;

        List<ItemPartitionDetail> itemPartitionDetailList = shopItemModel2.partitions;
        for (int m = 0; m < itemPartitionDetailList.size(); m++) {
            ItemPartitionDetail itemPartitionDetail = itemPartitionDetailList.get(m);
            if (itemPartitionDetail == null || itemPartitionDetail.itemList == null || itemPartitionDetail.itemList.size() == 0)
                continue;
            for (int n = 0; n < itemPartitionDetail.itemList.size(); n++) {
                ItemCartModel2 itemCartModel2 = itemPartitionDetail.itemList.get(n);
                if (itemCartModel2.canOrder == 0)
                    itemCartModel2.isItemSel = false;
            }
        }
    }


    /**
     * Rebuilds the list from a cart response. Selections from mLastResponse are merged into the
     * new objects before any adapter reads them, then the delegate is cleared and refilled in
     * order: recommend head, empty state when needed, main shops, other-list header and shops,
     * expired goods on the cart tab. Recommendation sections are not added here; loadGuessYouLike
     * and refreshGuessYouLike append them later. The pay bar is re-totaled, with a server request
     * only when go2ConfirmRefreshPromotion was set.
     */
    private void onLoadCartSuccess(QueryCartProxyRespDTO2 queryCartProxyRespDTO2) {
        mRefreshLayout.setVisibility(View.VISIBLE);
        onRefreshComplete();
        applySltState(mLastResponse, queryCartProxyRespDTO2);
        cartAdapters.clear();
        otherCartAdapters.clear();
        delegateAdapter.clear();
        mCurrentResponse = queryCartProxyRespDTO2;
        initEdit();

        if (isShowRecommend && recommendHeadAdapter != null && cartTabView.isCartTab()) {
            // Index 0 keeps the head above the shops even though it is added after the clear.
            delegateAdapter.addAdapter(0, recommendHeadAdapter);
        }

        if (judgeNoData(queryCartProxyRespDTO2)) {
            showNoData();
        } else {
            delegateAdapter.removeAdapter(mCartEmptyAdapter);
        }

        if (!CollectionUtil.isEmpty(queryCartProxyRespDTO2.shops)) {
            for (ShopItemModel2 shopItem : queryCartProxyRespDTO2.shops) {
                shopItem.editMode = mEditMenu.isChecked() ? 2 : 0;
                CartShopAdapter cartShopAdapter = new CartShopAdapter(delegateAdapter, shopItem, queryCartProxyRespDTO2, this);
                cartAdapters.add(cartShopAdapter);
            }
        }
        delegateAdapter.addAdapters(cartAdapters);

        if (queryCartProxyRespDTO2.otherShops != null
                && !CollectionUtil.isEmpty(queryCartProxyRespDTO2.otherShops.shops)) {
            for (ShopItemModel2 shopItem : queryCartProxyRespDTO2.otherShops.shops) {
                shopItem.editMode = mEditMenu.isChecked() ? 2 : 0;
                CartShopAdapter cartShopAdapter = new CartShopAdapter(delegateAdapter, shopItem, queryCartProxyRespDTO2, this);
                otherCartAdapters.add(cartShopAdapter);
            }
        }
        // The 204 header is added only when the other list has shops and shows its totalNum.
        if (!CollectionUtil.isEmpty(otherCartAdapters)) {
            otherBuyHeadAdapter = new OtherCartAdapter(204);
            otherBuyHeadAdapter.setOtherCount(queryCartProxyRespDTO2.otherShops.totalNum);
            delegateAdapter.addAdapter(otherBuyHeadAdapter);
        }
        delegateAdapter.addAdapters(otherCartAdapters);

        if (!CollectionUtil.isEmpty(queryCartProxyRespDTO2.invalidItems) && cartTabView.isCartTab()) {
            delegateAdapter.addAdapter(new ExpireGoodsAdapter(queryCartProxyRespDTO2, delegateAdapter, queryCartProxyRespDTO2.invalidItems));
        }

        mRecyclerView.setAdapter(delegateAdapter);
        freshCartNum(false);
        // The pay bar appears only when at least one list has shops; invalid items alone don't
        // show it.
        if (!noCarts()) {
            payLayout.setVisibility(View.VISIBLE);
            showCartPay(queryCartProxyRespDTO2, go2ConfirmRefreshPromotion);
            go2ConfirmRefreshPromotion = false;
        } else {
            payLayout.setVisibility(View.GONE);
        }
        if (mRecyclerView != null && isShowRecommend && recommendHeadAdapter != null) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onScrollListener.callReport();
                }
            }, 200);
        }
    }

    /**
     * Carries selections from the previous response into a new one; it only ever sets flags to
     * true. Shops are matched by ShopItemModel2.equals against both previous lists together. A
     * previously shop-selected shop selects the new shop and all its items; otherwise an item is
     * selected if an equal item was selected in any partition of the previous shop. showPro is
     * copied over as is.
     */
    private void applySltState(QueryCartProxyRespDTO2 lastResponse, QueryCartProxyRespDTO2 queryCartProxyRespDTO2) {
        if (lastResponse == null || queryCartProxyRespDTO2 == null) {
            return;
        }
        queryCartProxyRespDTO2.showPro = lastResponse.showPro;

        List<ShopItemModel2> lastShopList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(lastResponse.shops)) {
            lastShopList.addAll(lastResponse.shops);
        }
        if (lastResponse.otherShops != null && !CollectionUtil.isEmpty(lastResponse.otherShops.shops)) {
            lastShopList.addAll(lastResponse.otherShops.shops);
        }

        if (CollectionUtil.isEmpty(lastShopList)) {
            return;
        }

        if (!CollectionUtil.isEmpty(queryCartProxyRespDTO2.shops)) {
            for (ShopItemModel2 currentShop : queryCartProxyRespDTO2.shops) {
                int lastShopIndex = lastShopList.indexOf(currentShop);
                if (lastShopIndex < 0) {
                    continue;
                }

                ShopItemModel2 lastShop = lastShopList.get(lastShopIndex);
                if (lastShop.isShopSel) {
                    currentShop.isShopSel = true;
                }

                if (CollectionUtil.isEmpty(currentShop.partitions)) {
                    continue;
                }
                for (ItemPartitionDetail itemPartitionDetail : currentShop.partitions) {
                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (lastShop.isShopSel) {
                            item.isItemSel = true;
                        } else {
                            if (CollectionUtil.isEmpty(lastShop.partitions)) {
                                // A previous shop without partitions has nothing to match, so the
                                // item loop of this partition ends here.
                                break;
                            }
                            for (ItemPartitionDetail lastItemPartitionDetail : lastShop.partitions) {
                                int lastItemIndex = lastItemPartitionDetail.itemList.indexOf(item);
                                if (lastItemIndex < 0) {
                                    continue;
                                }
                                ItemCartModel2 lastItem = lastItemPartitionDetail.itemList.get(lastItemIndex);
                                if (lastItem.isItemSel) {
                                    item.isItemSel = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The other list gets the same merge, matched against the same combined previous list.
        if (queryCartProxyRespDTO2.otherShops == null || CollectionUtil.isEmpty(queryCartProxyRespDTO2.otherShops.shops)) {
            return;
        }
        for (ShopItemModel2 currentShop : queryCartProxyRespDTO2.otherShops.shops) {
            int lastShopIndex = lastShopList.indexOf(currentShop);
            if (lastShopIndex < 0) {
                continue;
            }

            ShopItemModel2 lastShop = lastShopList.get(lastShopIndex);
            if (lastShop.isShopSel) {
                currentShop.isShopSel = true;
            }

            if (CollectionUtil.isEmpty(currentShop.partitions)) {
                continue;
            }
            for (ItemPartitionDetail itemPartitionDetail : currentShop.partitions) {
                for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                    if (lastShop.isShopSel) {
                        item.isItemSel = true;
                    } else {
                        if (CollectionUtil.isEmpty(lastShop.partitions)) {
                            break;
                        }
                        for (ItemPartitionDetail lastItemPartitionDetail : lastShop.partitions) {
                            int lastItemIndex = lastItemPartitionDetail.itemList.indexOf(item);
                            if (lastItemIndex < 0) {
                                continue;
                            }
                            ItemCartModel2 lastItem = lastItemPartitionDetail.itemList.get(lastItemIndex);
                            if (lastItem.isItemSel) {
                                item.isItemSel = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 0 shows the pay layout with the price at 0.00, no discount row, and payBtnEnable(null…)
     * disabling checkout and unchecking select-all. Any other value shows the delete layout with
     * the delete button disabled.
     */
    private void resetBottomArea(int value) {
        payLayout.setVisibility(View.VISIBLE);
        if (value == 0) {
            cartPayBtn.setVisibility(View.VISIBLE);
            contentPrice.setVisibility(View.VISIBLE);
            cartDltBtn.setVisibility(View.GONE);
            cartFinalPriceTxt.setPrice("0.00");
            contentPromotion.setVisibility(View.GONE);
            cartPayBtn.setText("");
            payBtnEnable(null, null, null);
        } else {
            cartPayBtn.setVisibility(View.GONE);
            contentPrice.setVisibility(View.GONE);
            cartDltBtn.setVisibility(View.VISIBLE);
            cartDltBtn.setText("");
            cartDltBtn.setEnabled(false);
        }
    }

    /**
     * Switches layouts without touching prices or texts; the price row comes back only if checkout
     * is currently enabled.
     */
    private void switchBottomArea(int value) {
        payLayout.setVisibility(View.VISIBLE);
        if (value == 0) {
            cartPayBtn.setVisibility(View.VISIBLE);
            if (cartPayBtn.isEnabled()) {
                contentPrice.setVisibility(View.VISIBLE);
            }
            cartDltBtn.setVisibility(View.GONE);
        } else {
            cartPayBtn.setVisibility(View.GONE);
            contentPrice.setVisibility(View.GONE);
            cartDltBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the full error page and hides the list; non-network errors get their own button text,
     * and retry runs a full load.
     */
    private void onLoadFailed(ThorException e) {
        mLoadingView.showError(e);
        if (!e.isNetworkError()) {
            mLoadingView.getErrorLayout().getButtonView().setText("");
        }
        mLoadingView.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object data) {
                loadData();
            }
        });
        mRefreshLayout.setVisibility(View.GONE);
        onRefreshComplete();
    }

    /**
     * LOAD_REFRESH resets the page, re-enables paging and clears the head position. LOAD_MORE
     * appends the spinner only while more pages exist. A request goes out only while
     * isAutoLoadMore is true, which is always the case for a refresh. It calls the trade service
     * directly, not through cartDataManager.
     */
    private void loadGuessYouLike(final int operator) {
        if (operator == LOAD_REFRESH) {
            page = 1;
            isAutoLoadMore = true;
            positionGuessLikeHead = 0;
        } else {
            if (isAutoLoadMore) {
                if (loadMoreAdapter == null) {
                    loadMoreAdapter = new LoadMoreAdapter(409);
                }
                delegateAdapter.addAdapter(loadMoreAdapter);
            }
        }

        if (isAutoLoadMore) {
            GuessYouLikeReq guessYouLikeReq = new GuessYouLikeReq();
            guessYouLikeReq.source = "wd_cart";

            guessYouLikeReq.page = page;
            guessYouLikeReq.queryOperationBanner = true;
            Map<String, Object> params = new HashMap<>(1);
            params.put("itemInfo", itemInfo == null ? "" : itemInfo);
            guessYouLikeReq.params = params;

            final ThorLifecycleCallback<RecommendResp> lifecycleCallback = new ThorLifecycleCallback<RecommendResp>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus thorStatus, RecommendResp recommendResp) {
                    handleGuessYouLike(thorStatus, recommendResp);
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    // Failure takes the spinner back out on a load-more, returns the page to
                    // normal and releases the load-more lock.
                    if (loadMoreAdapter != null && operator == LOAD_MORE) {
                        delegateAdapter.removeAdapter(loadMoreAdapter);
                        delegateAdapter.notifyDataSetChanged();
                    }
                    mLoadingView.showNormal();
                    moreOnScrollListener.setLoading(false);
                }

                public void handleGuessYouLike(ThorStatus thorStatus, RecommendResp recommendResp) {
                    if (loadMoreAdapter != null && operator == LOAD_MORE) {
                        delegateAdapter.removeAdapter(loadMoreAdapter);
                        delegateAdapter.notifyDataSetChanged();
                    }
                    WDUT.postSyncPageProperty(ShoppingCartFragment.this);
                    mLoadingView.showNormal();
                    // A null answer stops paging without rendering anything.
                    if (recommendResp == null) {
                        isAutoLoadMore = false;
                        return;
                    }
                    StaggeredRecommendV1ViewHolder.showSimilarRecommendLimitTime = recommendResp.showSimilarItemsTime;
                    StaggeredRecommendV1ViewHolder.showSimilarRecommendMaxLimitTime = recommendResp.showSimilarMaxTime;
                    isAutoLoadMore = !recommendResp.lastPage;
                    onLoadGuessYouLikeSuccess(recommendResp.getItemRecommendList(), operator);
                    moreOnScrollListener.setLoading(false);
                }
            };
            ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(guessYouLikeReq, lifecycleCallback);
        }
    }

    /**
     * On refresh the head position is the sum of the rows of every child present before the
     * section is added, which is where the 401 header will land. Example: children of 1, 4, 6 and
     * 2 rows give 13. page advances on every answer, even an empty one. With data, a refresh adds
     * the 401 header, prepends a red-envelope row on the cart tab, and adds the recommendation
     * adapter; a load-more appends. With no further pages the 408 footer is added.
     */
    private void onLoadGuessYouLikeSuccess(final List<RecommendItemModel> datas, int operator) {
        if (operator == LOAD_REFRESH) {
            List<LayoutHelper> layouts = delegateAdapter.getLayoutHelpers();
            positionGuessLikeHead = 0;
            for (int i = 0; i < layouts.size(); i++) {
                positionGuessLikeHead += layouts.get(i).getItemCount();
            }
        }
        page++;
        if (!CollectionUtil.isEmpty(datas)) {
            if (operator == LOAD_REFRESH) {
                // A detached fragment has no context, so the section is not built.
                if (getContext() != null) {
                    OtherCartAdapter otherCartAdapter = new OtherCartAdapter(401);
                    delegateAdapter.addAdapter(otherCartAdapter);
                    delegateAdapter.notifyDataSetChanged();

                    if (cartTabView.isCartTab()) {
                        // Inserting at 0 modifies the response's list, which must therefore be
                        // mutable.
                        datas.add(0, new RedEnvelopeDO());
                    }

                    if (mRecommendAdapter == null) {
                        initRecommendAdapter(datas);
                    } else {
                        mRecommendAdapter.replaceItems(datas);
                    }
                    delegateAdapter.addAdapter(mRecommendAdapter);
                }
            } else {
                if (mRecommendAdapter == null) {
                    initRecommendAdapter(datas);
                    delegateAdapter.addAdapter(mRecommendAdapter);
                } else {
                    mRecommendAdapter.appendItems(datas);
                }
                delegateAdapter.notifyDataSetChanged();
            }
        }

        // Each answer handled while paging is over adds a 408 footer.
        if (!isAutoLoadMore) {
            OtherCartAdapter adapter = new OtherCartAdapter(408);
            delegateAdapter.addAdapter(adapter);
        }
        delegateAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created once and then reused with replaceItems or appendItems.
     */
    private void initRecommendAdapter(List<RecommendItemModel> datas) {
        mRecommendAdapter = new RecommendAdapter(this, datas, getContext());
        mRecommendAdapter.setSourceName("wd_cart");
    }

    /**
     * Hides the pay bar and appends the empty-state adapter, created once and reused, configured
     * for the current tab. When neither list has shops the edit listener is removed so toggling
     * does nothing.
     */
    private void showNoData() {
        payLayout.setVisibility(View.GONE);
        setTitle("");
        if (mCartEmptyAdapter == null) {
            mCartEmptyAdapter = new EmptyCartAdapter(0);
        }
        if (noCarts()) {
            mEditMenu.setOnCheckedChangeListener(null);
        }
        mCartEmptyAdapter.setWalletCartMode(cartTabView.isCartTab());
        delegateAdapter.addAdapter(mCartEmptyAdapter);
    }

    /**
     * Delayed so the refresh header finishes after the new content is laid out.
     */
    private void onRefreshComplete() {
        mRecyclerView.postDelayed(mRunner, 500);
    }

    /**
     * Add-to-cart broadcasts trigger a full reload only when the fragment is visible.
     */
    @Override
    public void addCart() {
        if (isVisible()) {
            loadData();
        }
    }

    /**
     * 购物车底部显示的支付
     */
    public void showCartPay(QueryCartProxyRespDTO2 shop, final boolean isRefresh) {
        if (noCarts()) {
            return;
        }
        CartPriceSummary numSummary = new CartPriceSummary();
        numSummary.setPrice("0.00");
        numSummary.setPoint("0");
        int count = 0;
        String selectShopIds = "";
        final List<ShopItemModel2> selectShops = new ArrayList<>();
        final ArrayList<ItemCartModel2> selectItems = new ArrayList<>();
        final ArrayList<ItemCartModel2> selectAllItems = new ArrayList<>();
        List<String> shopIds = new ArrayList<>();

        List<RefreshCartPromotionReq.PromotionPartition> partitionList = new ArrayList<>();

        if (!CollectionUtil.isEmpty(shop.shops)) {
            for (final ShopItemModel2 shopItem : shop.shops) {
                ArrayList<ItemCartModel2> shopSelectItems = new ArrayList<>();
                if (CollectionUtil.isEmpty(shopItem.partitions)) {
                    continue;
                }
                for (final ItemPartitionDetail itemPartitionDetail : shopItem.partitions) {
                    boolean isSelected = false;
                    RefreshCartPromotionReq.PromotionPartition partition = new RefreshCartPromotionReq.PromotionPartition();
                    partition.ids = new ArrayList<>();
                    partition.promotionPartitionId = itemPartitionDetail.partitionId;
                    partition.shopId = shopItem.shopId;
                    partition.creatorId = itemPartitionDetail.creatorId;
                    partition.activityId = itemPartitionDetail.activityId;

                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (!item.isItemSel) {
                            continue;
                        }
                        // Stricter than selection, which accepts any canOrder other than 0: only
                        // canOrder 1 counts toward price and checkout.
                        if (item.canOrder != 1) {
                            continue;
                        }
                        isSelected = true;
                        partition.ids.add(item.id);
                        shopSelectItems.add(item);
                        count = count + 1;
                        String price = item.price;
                        String payType = item.payType;
                        int cnt = item.count;
                        numSummary = TransactionUtil.getCartPrice(payType, numSummary, null, price, item.point, cnt);
                        CartInstallmentReq.ItemInfo itemInfo = new CartInstallmentReq.ItemInfo();
                        itemInfo.itemId = item.itemId;
                        itemInfo.skuId = item.skuId;
                        itemInfo.quantity = item.count;
                    }
                    if (isSelected) {
                        partitionList.add(partition);
                    }
                    // Act items of type 3 are added as already selected synthetic lines so they
                    // reach the order string; they are not priced or counted here.
                    if (itemPartitionDetail.refreshPartitionAct != null &&
                            itemPartitionDetail.refreshPartitionAct.actType != null &&
                            itemPartitionDetail.refreshPartitionAct.actType == 3) {
                        List<RefreshCartPromotionResp.SelectedItem> actItems = itemPartitionDetail.refreshPartitionAct.actItems;
                        if (actItems != null) {
                            for (int i = 0; i < actItems.size(); i++) {
                                RefreshCartPromotionResp.SelectedItem selectedItem = actItems.get(i);
                                ItemCartModel2 itemCartModel2 = new ItemCartModel2();
                                itemCartModel2.itemId = selectedItem.itemId;
                                itemCartModel2.count = selectedItem.quantity;
                                itemCartModel2.skuId = selectedItem.skuId;
                                itemCartModel2.activityId = itemPartitionDetail.activityId;
                                itemCartModel2.price = selectedItem.price;
                                itemCartModel2.itemType = itemPartitionDetail.refreshPartitionAct.actType == null ? "" : String.valueOf(itemPartitionDetail.refreshPartitionAct.actType);
                                itemCartModel2.bizKey = itemPartitionDetail.refreshPartitionAct.actBizKey;
                                itemCartModel2.id = selectedItem.id;
                                itemCartModel2.isItemSel = true;
                                selectAllItems.add(itemCartModel2);
                            }
                        }
                    }
                }

                // Change-purchase items marked isSelected in selectableItems, and every entry of
                // selectedItems, are priced as quantity 1 and counted.
                if (shopItem.refreshChangePurchaseViews != null && shopItem.refreshChangePurchaseViews.size() > 0) {
                    for (int i = 0; i < shopItem.refreshChangePurchaseViews.size(); i++) {
                        RefreshCartPromotionResp.ChangePurchaseView view = shopItem.refreshChangePurchaseViews.get(i);

                        List<RefreshCartPromotionResp.SelectableItem> selectableItems = view.selectableItems;
                        if (selectableItems != null) {
                            for (int j = 0; j < selectableItems.size(); j++) {
                                if (selectableItems.get(j).isSelected) {
                                    ItemCartModel2 itemCartModel2 = new ItemCartModel2();
                                    itemCartModel2.itemId = selectableItems.get(j).itemId;
                                    itemCartModel2.count = 1;
                                    itemCartModel2.skuId = selectableItems.get(j).skuId;
                                    itemCartModel2.activityId = view.actId;
                                    itemCartModel2.price = selectableItems.get(j).price;
                                    itemCartModel2.isItemSel = true;
                                    selectAllItems.add(itemCartModel2);
                                    numSummary = TransactionUtil.getCartPrice("", numSummary, null, itemCartModel2.price, "", 1);
                                    count = count + 1;
                                }
                            }
                        }

                        List<RefreshCartPromotionResp.SelectedItem> selectedItems = view.selectedItems;
                        if (selectedItems != null) {
                            for (int j = 0; j < selectedItems.size(); j++) {
                                ItemCartModel2 itemCartModel2 = new ItemCartModel2();
                                itemCartModel2.itemId = selectedItems.get(j).itemId;
                                itemCartModel2.count = 1;
                                itemCartModel2.skuId = selectedItems.get(j).skuId;
                                itemCartModel2.activityId = view.actId;
                                itemCartModel2.price = selectedItems.get(j).price;
                                itemCartModel2.isItemSel = true;
                                selectAllItems.add(itemCartModel2);
                                numSummary = TransactionUtil.getCartPrice("", numSummary, null, itemCartModel2.price, "", 1);
                                count = count + 1;
                            }
                        }
                    }
                }

                // Items of overseas shops are priced and counted but not put in selectItems, so if
                // only those are selected the no-selection branch runs below and checkout stays
                // disabled.
                if (shopSelectItems.size() > 0 && shopItem.isOverseasSupplier != 1) {
                    //过滤掉跨境商品
                    selectItems.addAll(shopSelectItems);
                    selectAllItems.addAll(shopSelectItems);
                    // Shop ids are joined with a trailing comma, e.g. "s1,s2,", and become the
                    // synthetic shop's id.
                    selectShopIds = selectShopIds + shopItem.shopId + ",";
                    shopIds.add(shopItem.shopId);
                }
            }
        }

        if (shop.otherShops != null && !CollectionUtil.isEmpty(shop.otherShops.shops)) {
            for (final ShopItemModel2 shopItem : shop.otherShops.shops) {

                ArrayList<ItemCartModel2> shopSelectItems = new ArrayList<>();

                CartInstallmentReq.ShopInfo shopInfo = new CartInstallmentReq.ShopInfo();

                if (CollectionUtil.isEmpty(shopItem.partitions)) {
                    continue;
                }
                for (final ItemPartitionDetail itemPartitionDetail : shopItem.partitions) {
                    boolean isSelected = false;
                    // Reuses the partition built for the main list when an id repeats, otherwise
                    // makes a new one with only its id set; contains below keeps a reused one from
                    // being added twice.
                    RefreshCartPromotionReq.PromotionPartition partition = getPromotionPartitionById(partitionList, itemPartitionDetail.partitionId);
                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (!item.isItemSel) {
                            continue;
                        }
                        if (item.canOrder != 1) {
                            continue;
                        }
                        isSelected = true;
                        partition.ids.add(item.id);
                        shopSelectItems.add(item);
                        count = count + 1;
                        String price = item.price;
                        String payType = item.payType;
                        int cnt = item.count;
                        numSummary = TransactionUtil.getCartPrice(payType, numSummary, null, price, item.point, cnt);
                        shopInfo.groupId = shopItem.groupId;
                        CartInstallmentReq.ItemInfo itemInfo = new CartInstallmentReq.ItemInfo();
                        itemInfo.itemId = item.itemId;
                        itemInfo.skuId = item.skuId;
                        itemInfo.quantity = item.count;
                        shopInfo.itemInfos.add(itemInfo);
                    }
                    if (isSelected) {
                        if (!partitionList.contains(partition)) {
                            partitionList.add(partition);
                        }
                    }
                }

                if (shopItem.refreshChangePurchaseViews != null && shopItem.refreshChangePurchaseViews.size() > 0) {
                    for (int i = 0; i < shopItem.refreshChangePurchaseViews.size(); i++) {
                        RefreshCartPromotionResp.ChangePurchaseView view = shopItem.refreshChangePurchaseViews.get(i);

                        List<RefreshCartPromotionResp.SelectableItem> selectableItems = view.selectableItems;
                        if (selectableItems != null) {
                            for (int j = 0; j < selectableItems.size(); j++) {
                                if (selectableItems.get(j).isSelected) {
                                    ItemCartModel2 itemCartModel2 = new ItemCartModel2();
                                    itemCartModel2.itemId = selectableItems.get(j).itemId;
                                    itemCartModel2.count = 1;
                                    itemCartModel2.skuId = selectableItems.get(j).skuId;
                                    itemCartModel2.activityId = view.actId;
                                    itemCartModel2.price = selectableItems.get(j).price;
                                    itemCartModel2.isItemSel = true;
                                    numSummary = TransactionUtil.getCartPrice("", numSummary, null, itemCartModel2.price, "", 1);
                                    count = count + 1;
                                }
                            }
                        }

                        List<RefreshCartPromotionResp.SelectedItem> selectedItems = view.selectedItems;
                        if (selectedItems != null) {
                            for (int j = 0; j < selectedItems.size(); j++) {
                                ItemCartModel2 itemCartModel2 = new ItemCartModel2();
                                itemCartModel2.itemId = selectedItems.get(j).itemId;
                                itemCartModel2.count = 1;
                                itemCartModel2.skuId = selectedItems.get(j).skuId;
                                itemCartModel2.activityId = view.actId;
                                itemCartModel2.price = selectedItems.get(j).price;
                                itemCartModel2.isItemSel = true;
                                numSummary = TransactionUtil.getCartPrice("", numSummary, null, itemCartModel2.price, "", 1);
                                count = count + 1;
                            }
                        }
                    }
                }
                if (shopSelectItems.size() > 0 && shopItem.isOverseasSupplier != 1) {
                    //过滤掉跨境商品
                    selectItems.addAll(shopSelectItems);
                    selectAllItems.addAll(shopSelectItems);
                    selectShopIds = selectShopIds + shopItem.shopId + ",";
                    shopIds.add(shopItem.shopId);
                }
            }
        }
        final CartPriceSummary summary = numSummary;
        final int selectedCount = count;

        // The synthetic shop has one partition holding every non-overseas selected item;
        // payBtnEnable and gotoOrderConfirm read it.
        if (selectItems.size() > 0) {
            ShopItemModel2 shopItem = new ShopItemModel2();
            shopItem.shopId = selectShopIds;
            shopItem.shopName = "";
            shopItem.partitions = new ArrayList<>();

            ItemPartitionDetail itemPartitionDetail = new ItemPartitionDetail();
            itemPartitionDetail.itemList = selectItems;
            shopItem.partitions.add(itemPartitionDetail);
            selectShops.add(shopItem);
        }

        // Every shop of both lists, for the separate-buy check, which filters by selection itself.
        final List<ShopItemModel2> shops = new ArrayList<>();
        if (shop.shops != null && shop.shops.size() > 0) {
            shops.addAll(shop.shops);
        }
        if (shop.otherShops != null && shop.otherShops.shops != null && shop.otherShops.shops.size() > 0) {
            shops.addAll(shop.otherShops.shops);
        }

        if (!CollectionUtil.isEmpty(selectItems)) {
            // Asks the server for promotions on a single group of all selected ids, together with
            // the shop ids and promotion partitions.
            if (isRefresh) {
                RefreshCartPromotionReq req = new RefreshCartPromotionReq();
                req.groupedIds = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                req.groupedIds.add(ids);
                for (ItemCartModel2 item : selectItems) {
                    ids.add(item.id);
                }
                req.shopIds = shopIds;
                req.promotionPartitions = partitionList;

                ThorService.getCartThorServer().refreshCartPromotion(req,
                        new ThorLifecycleCallback<List<RefreshCartPromotionResp>>(this) {
                            @Override
                            public void onSuccessWithLifecycle(ThorStatus status, List<RefreshCartPromotionResp> promotionResp) {
                                handleRefreshPromotion(status, promotionResp);
                            }

                            @Override
                            public void onFailureWithLifecycle(ThorException e) {
                                // On failure the locally counted total and price are shown with no
                                // promotion details.
                                cartPayBtn.setText("" + selectedCount + ")");
                                setFinalPrice(summary);
                                updateCrossActInfo(null);
                            }

                            // On success the count is recomputed from the model by
                            // getSelectItemsNum. showCartPay(shop, false) then re-renders from the
                            // answer stored by updatePromotionInfo without another request. If the
                            // answer asks for a reload, updatePromotionInfo has already started
                            // one.
                            public void handleRefreshPromotion(ThorStatus status, List<RefreshCartPromotionResp> promotionResp) {
                                setFinalPrice(summary);
                                cartPayBtn.setText("" + getSelectItemsNum(shop) + ")");
                                if (!CollectionUtil.isEmpty(promotionResp)) {
                                    updatePromotionInfo(summary, selectedCount, promotionResp.get(0));
                                    updateCrossActInfo(promotionResp.get(0).crossAct);
                                    showCartPay(shop, false);
                                } else {
                                    updatePromotionInfo(summary, selectedCount, null);
                                    updateCrossActInfo(null);
                                }
                            }
                        });

            } else {
                // Reuses the stored answer; without one the button falls back to the default text
                // and the model's count.
                updatePromotionInfo(summary, selectedCount, refreshCartPromotionResp);
                updateCrossActInfo(refreshCartPromotionResp != null ? refreshCartPromotionResp.crossAct : null);
                //显示结算信息
                StringBuilder buttonTextBuilder = new StringBuilder();
                if (refreshCartPromotionResp != null) {
                    buttonTextBuilder.append(refreshCartPromotionResp.settlementButtonText);
                    buttonTextBuilder.append("(");
                    buttonTextBuilder.append(getSelectItemsNum(shop));
                    buttonTextBuilder.append(")");
                } else {
                    buttonTextBuilder.append("");
                    buttonTextBuilder.append("(");
                    buttonTextBuilder.append(getSelectItemsNum(shop));
                    buttonTextBuilder.append(")");
                }
                cartPayBtn.setText(buttonTextBuilder);
            }
        } else {
            // Nothing checkout-ready is selected: the price is cleared and promotion and cross-act
            // views are reset.
            cartPayBtn.setText("" + selectedCount + ")");
            totalPrice.setText("");
            numSummary.setPrice("");
            setFinalPrice(numSummary);
            updatePromotionInfo(summary, selectedCount, null);
            updateCrossActInfo(null);
        }

        if (selectedCount == 0) {
            payBtnEnable(selectShops, shops, selectAllItems);
        } else {
            payBtnEnable(selectShops, shops, selectAllItems);
        }
    }

    private void updateCrossActInfo(CrossAct crossAct) {
        mCartCrossActView.setData(crossAct);
    }

    /**
     * Counts selected items with canOrder 1 plus change-purchase items (selected entries of
     * selectableItems and every selectedItems entry) across both lists. Unlike showCartPay it
     * keeps overseas shops. In the main list, change-purchase items of shops without partitions
     * are still counted; in the other list such shops are skipped entirely.
     */
    private int getSelectItemsNum(QueryCartProxyRespDTO2 shop) {
        int selectItemsNum = 0;
        if (!CollectionUtil.isEmpty(shop.shops)) {
            for (final ShopItemModel2 shopItem : shop.shops) {
                if (!CollectionUtil.isEmpty(shopItem.partitions)) {
                    for (final ItemPartitionDetail itemPartitionDetail : shopItem.partitions) {
                        for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                            if (item.canOrder != 1) {
                                continue;
                            }
                            if (item.isItemSel) {
                                selectItemsNum++;
                            }
                        }
                    }
                }

                if (shopItem.refreshChangePurchaseViews != null && shopItem.refreshChangePurchaseViews.size() > 0) {
                    for (int i = 0; i < shopItem.refreshChangePurchaseViews.size(); i++) {
                        RefreshCartPromotionResp.ChangePurchaseView view = shopItem.refreshChangePurchaseViews.get(i);

                        List<RefreshCartPromotionResp.SelectableItem> selectableItems = view.selectableItems;
                        if (selectableItems != null) {
                            for (int j = 0; j < selectableItems.size(); j++) {
                                if (selectableItems.get(j).isSelected) {
                                    selectItemsNum++;
                                }
                            }
                        }

                        List<RefreshCartPromotionResp.SelectedItem> selectedItems = view.selectedItems;
                        if (selectedItems != null) {
                            for (int j = 0; j < selectedItems.size(); j++) {
                                selectItemsNum++;
                            }
                        }
                    }
                }
            }
        }

        if (shop.otherShops != null && !CollectionUtil.isEmpty(shop.otherShops.shops)) {
            for (final ShopItemModel2 shopItem : shop.otherShops.shops) {
                if (CollectionUtil.isEmpty(shopItem.partitions)) {
                    continue;
                }
                for (final ItemPartitionDetail itemPartitionDetail : shopItem.partitions) {
                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (item.canOrder != 1) {
                            continue;
                        }
                        if (item.isItemSel) {
                            selectItemsNum++;
                        }
                    }
                }

                if (shopItem.refreshChangePurchaseViews != null && shopItem.refreshChangePurchaseViews.size() > 0) {
                    for (int i = 0; i < shopItem.refreshChangePurchaseViews.size(); i++) {
                        RefreshCartPromotionResp.ChangePurchaseView view = shopItem.refreshChangePurchaseViews.get(i);

                        List<RefreshCartPromotionResp.SelectableItem> selectableItems = view.selectableItems;
                        if (selectableItems != null) {
                            for (int j = 0; j < selectableItems.size(); j++) {
                                if (selectableItems.get(j).isSelected) {
                                    selectItemsNum++;
                                }
                            }
                        }

                        List<RefreshCartPromotionResp.SelectedItem> selectedItems = view.selectedItems;
                        if (selectedItems != null) {
                            for (int j = 0; j < selectedItems.size(); j++) {
                                selectItemsNum++;
                            }
                        }
                    }
                }

            }
        }

        return selectItemsNum;
    }

    /**
     * Collects the selectedItems of every change-purchase view in both lists and stamps each with
     * its view's actId, which changes the response objects themselves. In the other list, shops
     * without partitions are skipped.
     */
    private ArrayList<RefreshCartPromotionResp.SelectedItem> getSelShopChangeItems(QueryCartProxyRespDTO2 shop) {
        ArrayList<RefreshCartPromotionResp.SelectedItem> items = new ArrayList<>();
        if (!CollectionUtil.isEmpty(shop.shops)) {
            for (final ShopItemModel2 shopItem : shop.shops) {
                if (shopItem.refreshChangePurchaseViews == null || shopItem.refreshChangePurchaseViews.size() <= 0) {
                    continue;
                }
                for (int i = 0; i < shopItem.refreshChangePurchaseViews.size(); i++) {
                    RefreshCartPromotionResp.ChangePurchaseView view = shopItem.refreshChangePurchaseViews.get(i);
                    List<RefreshCartPromotionResp.SelectedItem> selectedItems = view.selectedItems;
                    if (selectedItems == null) {
                        continue;
                    }
                    for (int j = 0; j < selectedItems.size(); j++) {
                        selectedItems.get(j).activityId = view.actId;
                        items.add(selectedItems.get(j));
                    }
                }
            }
        }

        if (shop.otherShops == null || CollectionUtil.isEmpty(shop.otherShops.shops)) {
            return items;
        }
        for (final ShopItemModel2 shopItem : shop.otherShops.shops) {
            if (CollectionUtil.isEmpty(shopItem.partitions)) {
                continue;
            }
            if (shopItem.refreshChangePurchaseViews == null || shopItem.refreshChangePurchaseViews.size() <= 0) {
                continue;
            }
            for (int i = 0; i < shopItem.refreshChangePurchaseViews.size(); i++) {
                RefreshCartPromotionResp.ChangePurchaseView view = shopItem.refreshChangePurchaseViews.get(i);

                List<RefreshCartPromotionResp.SelectedItem> selectedItems = view.selectedItems;
                if (selectedItems == null) {
                    continue;
                }
                for (int j = 0; j < selectedItems.size(); j++) {
                    selectedItems.get(j).activityId = view.actId;
                    items.add(selectedItems.get(j));
                }
            }
        }
        return items;
    }

    private void setFinalPrice(String finalPrice, String point) {
        cartFinalPriceTxt.setPriceAndIntegral(finalPrice, point);
    }

    /**
     * Formats the summary's price with doublePrecision before display; the point value is shown as
     * it is.
     */
    private void setFinalPrice(CartPriceSummary summary) {
        setFinalPrice(TransactionUtil.doublePrecision(summary.getPrice()), summary.getPoint());
    }

    /**
     * Returns the first partition with a matching id, or a new one that is not added to the list;
     * the caller adds it only if it gets a selected item.
     */
    private RefreshCartPromotionReq.PromotionPartition getPromotionPartitionById(List<RefreshCartPromotionReq.PromotionPartition> list, String partitionId) {
        if (!CollectionUtil.isEmpty(list)) {
            for (RefreshCartPromotionReq.PromotionPartition partition :
                    list) {
                if (partition.promotionPartitionId.equals(partitionId)) {
                    return partition;
                }
            }
        }

        RefreshCartPromotionReq.PromotionPartition partition = new RefreshCartPromotionReq.PromotionPartition();
        partition.ids = new ArrayList<>();
        partition.promotionPartitionId = partitionId;
        return partition;
    }

    /**
     * Stores the answer, even null, for later reuse and checkout. An answer that asks for a reload
     * starts a quiet loadData and stops here. promotionPrice wins over totalPrice: totalPrice
     * 100.00 with an empty promotionPrice shows 100.00, and a promotionPrice of 88.00 shows 88.00.
     * A non-zero discount shows the discount row, which opens details only when promotion views
     * exist. Shop-level promotions are then pushed to every shop adapter.
     */
    private void updatePromotionInfo(CartPriceSummary summary, int selectedCount, RefreshCartPromotionResp promotionResp) {
        refreshCartPromotionResp = promotionResp;
        if (promotionResp != null) {
            if (promotionResp.isNeedRefresh) {
                loadData(false);
                return;
            }

            if (promotionResp.cartSettlementDetail != null && (!TextUtils.isEmpty(promotionResp.cartSettlementDetail.totalPrice) || !TextUtils.isEmpty(promotionResp.cartSettlementDetail.promotionPrice))) {
                // The shared summary's price is overwritten too, so later reads of it see the
                // promoted price.
                summary.setPrice(TextUtils.isEmpty(promotionResp.cartSettlementDetail.promotionPrice) ? promotionResp.cartSettlementDetail.totalPrice : promotionResp.cartSettlementDetail.promotionPrice);
                setFinalPrice(TextUtils.isEmpty(promotionResp.cartSettlementDetail.promotionPrice) ? promotionResp.cartSettlementDetail.totalPrice : promotionResp.cartSettlementDetail.promotionPrice, summary.getPoint());
            }

            // 优惠金额
            if (promotionResp.cartSettlementDetail != null && !PriceUtil2.isEmptyOrZero(promotionResp.cartSettlementDetail.totalDiscountFee)) {
                contentPromotion.setVisibility(View.VISIBLE);
                if (!CollectionUtil.isEmpty(promotionResp.cartSettlementDetail.cartSettlementPromotionViews)) {
                    // 可以点
                    tvGoToPromotionDetail.setText("");
                    contentPromotion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CartPromotionDetailDialogFragment.show(getContext(), promotionResp.cartSettlementDetail, isFragmentMode);
                            WDUT.trackClickEvent("preferential_details");
                        }
                    });
                } else {
                    // 不能点
                    tvGoToPromotionDetail.setText("优惠金额见结算页");
                    contentPromotion.setOnClickListener(null);
                }
                tvPromotionPrice.setText(promotionResp.settlementDesc + "" + promotionResp.cartSettlementDetail.totalDiscountFee);
                // With a discount, the final price and button text come from promotionPrice and
                // the settlement button text with the local count.
                setFinalPrice(promotionResp.cartSettlementDetail.promotionPrice, summary.getPoint());
                cartPayBtn.setText(promotionResp.settlementButtonText + "(" + selectedCount + ")");
            } else {
                contentPromotion.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(promotionResp.settlementTitle)) {
                totalPrice.setText(promotionResp.settlementTitle);
            } else {
                totalPrice.setText("");
            }

            updateShopAdapter(promotionResp.refreshShopPromotions);

        } else {
            updateShopAdapter(null);
            contentPromotion.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the same shop promotion list, or null, to every shop adapter in both lists, then
     * refreshes the whole delegate 200ms later on a Handler bound to the calling thread's looper.
     */
    private void updateShopAdapter(List<RefreshCartPromotionResp.RefreshShopPromotion> refreshShopPromotions) {
        if (!CollectionUtil.isEmpty(cartAdapters)) {
            for (DelegateAdapter.Adapter adapter : cartAdapters) {
                if (adapter instanceof CartShopAdapter) {
                    ((CartShopAdapter) adapter).setRefreshPromotions(refreshShopPromotions);
                }
            }
        }

        if (!CollectionUtil.isEmpty(otherCartAdapters)) {
            for (DelegateAdapter.Adapter adapter : otherCartAdapters) {
                if (adapter instanceof CartShopAdapter) {
                    ((CartShopAdapter) adapter).setRefreshPromotions(refreshShopPromotions);
                }
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delegateAdapter.notifyDataSetChanged();
            }
        }, 200);

    }

    /**
     * With a synthetic shop present, the price row reappears if the pay button is visible and
     * checkout is enabled; fast repeated taps are ignored. More than one selected non-overseas
     * item goes through the separate-buy check first, otherwise straight to coupons and
     * confirmation. Without one, the price row turns invisible but keeps its space, select-all is
     * unchecked, and checkout is disabled.
     */
    private void payBtnEnable(List<ShopItemModel2> selectShops, List<ShopItemModel2> shops, ArrayList<ItemCartModel2> selectAllItems) {
        if (!CollectionUtil.isEmpty(selectShops)) {
            if (cartPayBtn.getVisibility() == View.VISIBLE) {
                contentPrice.setVisibility(View.VISIBLE);
            }
            cartPayBtn.setEnabled(true);
            cartPayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // Counts the selected items inside the synthetic shop: one item skips the
                    // separate-buy check, two or more trigger it.
                    List<ItemCartModel2> items = findSelItems(selectShops);
                    if (items != null && items.size() > 1) {
                        getShowSeparateBuyInfo(selectShops, shops, getSelShopChangeItems(mCurrentResponse), selectAllItems);
                    } else {
                        fetchCouponsOrGotoOrderConfirm(selectShops, selectAllItems);
                    }
                }
            });

        } else {
            contentPrice.setVisibility(View.INVISIBLE);

            payAllCheckBox.setChecked(false);
            cartPayBtn.setEnabled(false);
            cartPayBtn.setText("");
            cartPayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionUtil.showToast("您还没有选择宝贝哦!");
                }
            });
        }
    }

    /**
     * Asks whether the selected items across all shops must be bought separately. On failure it
     * goes straight to confirmation with every line, skipping coupons. On success it copies ext,
     * quantity and pay type onto the answer's items and flags the next rebuild for a promotion
     * refresh, then shows the split dialog or continues to coupons and confirmation.
     */
    private void getShowSeparateBuyInfo(final List<ShopItemModel2> selectShops, List<ShopItemModel2> shops, final ArrayList<RefreshCartPromotionResp.SelectedItem> selShopChangeItems, final ArrayList<ItemCartModel2> selectAllItems) {
        List<SeperateBuyReq.ShopItemInfo> shopItemInfoList = findSelGroups(shops);
        SeperateBuyReq request = new SeperateBuyReq();
        request.setShopItemInfos(shopItemInfoList);
        ThorService.getPayThorServer().separateBuy(request, new ThorLifecycleCallback<SeperateBuyResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, SeperateBuyResp seperateBuyResp) {
                handleSeparateBuy(status, seperateBuyResp);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Replacing the synthetic partition's items with selectAllItems puts the
                // synthesized act and change-purchase lines into the order.
                selectShops.get(0).partitions.get(0).itemList = selectAllItems;
                gotoOrderConfirm(selectShops.get(0));
            }

            public void handleSeparateBuy(ThorStatus status, SeperateBuyResp resp) {
                addExtInfo(resp, findSelItems(selectShops));
                go2ConfirmRefreshPromotion = true;
                if (resp != null && resp.needSeparate) {
                    showSeparateDialog(resp, selShopChangeItems);
                } else {
                    fetchCouponsOrGotoOrderConfirm(selectShops, selectAllItems);
                }
            }
        });
    }

    /**
     * Claims the unfetched coupons of the last promotion answer before confirming. A failure
     * toasts and continues; a result toasts its error text if present, else its success text, and
     * continues. With no stored coupons it confirms directly.
     */
    private void fetchCouponsOrGotoOrderConfirm(List<ShopItemModel2> selectShops, ArrayList<ItemCartModel2> selectAllItems) {
        selectShops.get(0).partitions.get(0).itemList = selectAllItems;
        if (refreshCartPromotionResp != null && refreshCartPromotionResp.cartSettlementDetail != null && !CollectionUtil.isEmpty(refreshCartPromotionResp.cartSettlementDetail.unfetchedCoupons)) {
            final List<UnFetchedCoupon> coupons = refreshCartPromotionResp.cartSettlementDetail.unfetchedCoupons;
            fetchCoupons(coupons, new ThorLifecycleCallback<BatchFetchShopCouponResp>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus status, BatchFetchShopCouponResp resp) {
                    handleCouponResult(status, resp);
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "领券失败，请在下单页重新领取");
                    gotoOrderConfirm(selectShops.get(0));
                }

                public void handleCouponResult(ThorStatus status, BatchFetchShopCouponResp resp) {
                    if (!TextUtils.isEmpty(resp.getErrorString())) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), resp.getErrorString());
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), resp.getSuccessString());
                    }
                    gotoOrderConfirm(selectShops.get(0));
                }
            });
        } else {
            gotoOrderConfirm(selectShops.get(0));
        }
    }

    /**
     * A retailId of 0 is treated as absent and not copied onto the request item.
     */
    private void fetchCoupons(List<UnFetchedCoupon> unFetchedCoupons, ThorLifecycleCallback<BatchFetchShopCouponResp> thorLifecycleCallback) {
        BatchFetchShopCouponReq req = new BatchFetchShopCouponReq();
        req.couponQueryList = new ArrayList<>();
        for (UnFetchedCoupon coupon : unFetchedCoupons) {
            BatchFetchShopCouponReq.Coupon item = new BatchFetchShopCouponReq.Coupon();
            item.couponId = coupon.couponId;
            item.shopId = coupon.shopId;
            if (coupon.retailId != 0) {
                item.retailId = coupon.retailId;
            }
            req.couponQueryList.add(item);
        }
        ThorService.getCartThorServer().batchFetchShopCoupon(req, thorLifecycleCallback);
    }

    /**
     * One entry per shop that has at least one selected item, carrying its group, overseas flag
     * and seller id. Selection is not filtered by canOrder here, and shops without partitions are
     * skipped.
     */
    private List<SeperateBuyReq.ShopItemInfo> findSelGroups(List<ShopItemModel2> shopItemList) {
        List<SeperateBuyReq.ShopItemInfo> shopItemInfos = new ArrayList<>();
        if (!CollectionUtil.isEmpty(shopItemList)) {
            for (ShopItemModel2 shopItem : shopItemList) {
                if (shopItem == null || shopItem.partitions == null) {
                    continue;
                }
                SeperateBuyReq.ShopItemInfo shopItemInfo = new SeperateBuyReq.ShopItemInfo();
                shopItemInfo.groupId = shopItem.groupId;
                shopItemInfo.isOverseasSupplier = shopItem.isOverseasSupplier;
                shopItemInfo.sellerId = shopItem.shopId;
                List<SeperateBuyReq.ItemInfo> items = new ArrayList<>();
                if (CollectionUtil.isEmpty(shopItem.partitions)) {
                    continue;
                }
                for (ItemPartitionDetail itemPartitionDetail : shopItem.partitions) {
                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (item != null && item.isItemSel) {
                            SeperateBuyReq.ItemInfo itemInfo = new SeperateBuyReq.ItemInfo();
                            itemInfo.skuId = item.skuId;
                            itemInfo.itemId = item.itemId;
                            itemInfo.price = item.price;
                            itemInfo.itemImg = item.itemImg;
                            itemInfo.point = item.point;
                            items.add(itemInfo);
                        }
                    }
                }
                shopItemInfo.itemInfos = items;
                if (items.size() > 0) {
                    shopItemInfos.add(shopItemInfo);
                }
            }
        }
        return shopItemInfos;
    }

    /**
     * Every selected non-null item of the given shops, in list order.
     */
    private List<ItemCartModel2> findSelItems(List<ShopItemModel2> shopItemList) {
        List<ItemCartModel2> items = new ArrayList<>();
        if (!CollectionUtil.isEmpty(shopItemList)) {
            for (ShopItemModel2 shopItem : shopItemList) {
                if (shopItem == null || shopItem.partitions == null || CollectionUtil.isEmpty(shopItem.partitions)) {
                    continue;
                }
                for (ItemPartitionDetail itemPartitionDetail : shopItem.partitions) {
                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                        if (item != null && item.isItemSel) {
                            items.add(item);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * For each answer item, the first selected line with the same itemId and skuId supplies ext,
     * quantity and pay type. This changes the answer before the split dialog receives it.
     */
    private void addExtInfo(SeperateBuyResp seperateBuyResp, List<ItemCartModel2> selItems) {
        if (seperateBuyResp == null || seperateBuyResp.groups == null || seperateBuyResp.groups.size() == 0 || selItems == null || selItems.size() == 0) {
            return;
        }

        List<SeperateBuyResp.Group> groups = seperateBuyResp.groups;
        if (CollectionUtil.isEmpty(groups)) {
            return;
        }

        for (SeperateBuyResp.Group group : groups) {
            if (group == null) {
                continue;
            }
            final List<SeperateBuyResp.Item> items = group.items;
            if (CollectionUtil.isEmpty(items)) {
                continue;
            }
            for (SeperateBuyResp.Item item : items) {
                if (item == null) {
                    continue;
                }
                for (ItemCartModel2 selItem : selItems) {
                    if (selItem != null && item.itemId.equals(selItem.itemId) && item.itemSkuId.equals(selItem.skuId)) {
                        item.ext = selItem.ext;
                        item.quantity = selItem.count;
                        item.priceType = selItem.payType;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both objects travel to the dialog as Serializable arguments.
     */
    private void showSeparateDialog(SeperateBuyResp seperateBuyResp, ArrayList<RefreshCartPromotionResp.SelectedItem> selShopChangeItems) {
        SeparateBuyDialogFragment dialog = new SeparateBuyDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("separateBuyInfo", seperateBuyResp);
        args.putSerializable("selShopChangeItemList", selShopChangeItems);
        dialog.setArguments(args);
        BaseDialogFragment.showFragment(dialog, getContext());
    }

    /**
     * Encodes each selected line as itemId_count_sku_payType__activityId_itemType_bizKey, with
     * empty fields left blank and a payType of "0" dropped, and joins lines with commas. Example:
     * item 11, count 2, sku 33 and nothing else gives "11_2_33_____". Lines whose ext holds
     * secret_discount_id also add "itemId_sku:discountId" (sku "0" when empty), joined by "|" and
     * wrapped as JSON in the extend argument.
     */
    private void gotoOrderConfirm(ShopItemModel2 shop) {
        if (shop == null || TextUtils.isEmpty(shop.shopId) || CollectionUtil.isEmpty(shop.partitions)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        StringBuilder ext = new StringBuilder();
        if (!TextUtils.isEmpty(shop.shopId)) {
            for (ItemPartitionDetail itemPartitionDetail : shop.partitions) {
                for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                    if (item.isItemSel) {
                        if (item.ext != null && item.ext.containsKey("secret_discount_id")) {
                            String discountId = (String) item.ext.get("secret_discount_id");
                            if (!TextUtils.isEmpty(ext.toString())) {
                                ext.append("|");
                            }
                            ext.append(item.itemId);
                            ext.append("_");
                            if (!TextUtils.isEmpty(item.skuId)) {
                                ext.append(item.skuId);
                            } else {
                                ext.append("0");
                            }
                            ext.append(":").append(discountId);
                        }
                        if (!TextUtils.isEmpty(builder)) {
                            builder.append(",");
                        }
                        builder.append(item.itemId).append("_");
                        builder.append(item.count).append("_");
                        if (!TextUtils.isEmpty(item.skuId)) {
                            builder.append(item.skuId);
                        }
                        builder.append("_");
                        if (!(TextUtils.isEmpty(item.payType) || TextUtils.equals(item.payType, "0"))) {
                            builder.append(item.payType);
                        }
                        builder.append("_");
                        builder.append("_");
                        if (!TextUtils.isEmpty(item.activityId)) {
                            builder.append(item.activityId);
                        }
                        builder.append("_");
                        if (!TextUtils.isEmpty(item.itemType)) {
                            builder.append(item.itemType);
                        }
                        builder.append("_");
                        if (!TextUtils.isEmpty(item.bizKey)) {
                            builder.append(item.bizKey);
                        }
                    }
                }
            }
        }
        Map<String, String> map = new HashMap<>(1);
        // Commas are stripped from the order string before it is sent as tracking data.
        map.put("itemId", builder.toString().replaceAll(",", ""));
        TransactionUtil.commitClickEvent("cart_to_order", map);

        String extStr = "";
        if (!TextUtils.isEmpty(ext.toString())) {
            ExtendDTo extendDTo = new ExtendDTo();
            ExtendDTo.Extend extend = new ExtendDTo.Extend();
            extend.secret_discount = ext.toString();
            extendDTo.extend = extend;
            extStr = FastJsonUtil.toJson(extendDTo);
        }

        WdTransaction.getInstance().showOrderConfirmation(builder.toString(), "", extStr, "", "");
    }

    /**
     * The confirm button sends the delete request first and then logs the selected item and shop
     * ids, each followed by "_". The log still shows the items being deleted because deleteItems
     * changes the model only when the server answers.
     */
    public void showDeleteDialog(String deleteTip) {
        CommonDialog commonDialog = CommonDialog.newInstance()
                .isShowLeftButton(true)
                .setBodyText(deleteTip)
                .setBodyTextColor(getContext(), Color.parseColor(""))
                .setLeftButtonText("")
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setLeftButtonTextColor(Color.parseColor(""))
                .setCommonButtonText("")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteItems();
                        Map<String, String> prop = new HashMap<>(2);
                        StringBuilder itemIds = new StringBuilder();
                        StringBuilder shopIds = new StringBuilder();
                        if (hasNormalCart()) {
                            for (ShopItemModel2 selectShop : mCurrentResponse.shops) {
                                for (ItemPartitionDetail itemPartitionDetail : selectShop.partitions) {
                                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                                        if (item.isItemSel) {
                                            itemIds.append(item.itemId + "_");
                                            shopIds.append(selectShop.shopId + "_");
                                        }
                                    }
                                }
                            }
                        }
                        if (hasOtherCart()) {
                            for (ShopItemModel2 selectShop : mCurrentResponse.otherShops.shops) {
                                for (ItemPartitionDetail itemPartitionDetail : selectShop.partitions) {
                                    for (ItemCartModel2 item : itemPartitionDetail.itemList) {
                                        if (item.isItemSel) {
                                            itemIds.append(item.itemId + "_");
                                            shopIds.append(selectShop.shopId + "_");
                                        }
                                    }
                                }
                            }
                        }
                        prop.put("itemId", itemIds.toString());
                        prop.put("shopId", shopIds.toString());
                        WDUT.commitClickEvent("cart_edit_delete", prop);
                    }
                })
                .setCommonButtonTextColor(Color.parseColor(""))
                .setCanQuitClickOut(true);
        commonDialog.showDialog(getContext());
    }

    /**
     * Event route that reloads only the cart data quietly, leaving tabs, others-buy and the remind
     * flow untouched.
     */
    @WDSubscribe(route = "event_refresh_cart")
    public void onRefreshCart(WDMessage msg) {
        loadCartData(false);
    }

    /**
     * Ignores events from other activities by comparing the weakly held activity with this
     * context. It inserts a coupon card row (viewType 10007) right after the clicked
     * recommendation, matched by identity, stops at the first match, and forces an exposure
     * report.
     */
    @WDSubscribe(route = "coupon_card_update")
    public void updateCouponCard(final WDMessage msg) {
        CouponCardUpdateEvent value = (CouponCardUpdateEvent) msg.getValue();
        if (value.activityRef.get() != getContext())
            return;
        RecommendItemModel itemModel = value.recommendItemClicked;
        RecommendResp.ItemCouponCard couponCard = value.itemCouponCard;
        RecommendItemModel recommendItemModel = new RecommendItemModel();
        recommendItemModel.viewType = 10007;
        recommendItemModel.itemCouponCard = couponCard;
        List<RecommendItemModel> items = mRecommendAdapter.items;
        boolean inserted = false;
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            RecommendItemModel itemModel1 = items.get(i);
            if (itemModel1 == itemModel) {
                index = i + 1;
                items.add(index, recommendItemModel);
                inserted = true;
                break;
            }
        }
        if (inserted) {
            mRecommendAdapter.notifyItemInserted(index);
            callReport();
        }
    }

    /**
     * && binds tighter than ||: a missing response is empty; otherwise the cart tab needs no shops
     * and no invalid items, and other tabs need no shops and no purchase items. Example: no shops
     * but two invalid items is not empty on the cart tab. otherShops is not considered.
     */
    private boolean judgeNoData(QueryCartProxyRespDTO2 cart) {
        if (cartTabView.isCartTab()) {
            return cart == null || CollectionUtil.isEmpty(cart.shops) && CollectionUtil.isEmpty(cart.invalidItems);
        } else {
            return cart == null || CollectionUtil.isEmpty(cart.shops) && CollectionUtil.isEmpty(cart.purchaseItems);

        }
    }

    /**
     * True when there is no response or both shop lists are empty; invalid and purchase items
     * don't count.
     */
    public boolean noCarts() {
        if (mCurrentResponse == null) {
            return true;
        }
        if (CollectionUtil.isEmpty(mCurrentResponse.shops)) {
            if (mCurrentResponse.otherShops != null) {
                return CollectionUtil.isEmpty(mCurrentResponse.otherShops.shops);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Assumes mCurrentResponse is set; unlike hasNormalCart it does not check it for null.
     */
    public boolean hasOtherCart() {
        if (mCurrentResponse.otherShops != null) {
            return !CollectionUtil.isEmpty(mCurrentResponse.otherShops.shops);
        } else {
            return false;
        }
    }

    public boolean hasNormalCart() {
        return mCurrentResponse != null && !CollectionUtil.isEmpty(mCurrentResponse.shops);
    }

    /**
     * Forces the exposure listener to report the visible rows now.
     */
    public void callReport() {
        if (onScrollListener != null) {
            onScrollListener.callReportForce();
        }
    }

    /**
     * Event route that re-totals the current cart with a fresh promotion request.
     */
    @WDSubscribe(route = "refreshCartPromotion")
    public void refreshCartPromotion(WDMessage msg) {
        showCartPay(mCurrentResponse, true);
    }

    /**
     * Ends the pull-to-refresh animation; posted with a delay by onRefreshComplete.
     */
    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            mRefreshLayout.refreshComplete();
        }
    }

    /**
     * Page name used by the exposure and guide-bar traces.
     */
    @Override
    public String spm() {
        return "cart";
    }
}

/*
 * Base for the shop page templates: it builds a page with an optional banner header, a category
 * list beside a commodity list with sticky headers, a bottom cart bar, and a cart list that slides
 * up over a dimming mask. addPresenters creates the category presenter and the cart presenter and
 * links them, and bindAdapters gives the cart adapter to the cart presenter. The presenters then
 * report back through the callback methods, which update the badge, subtotal, start price, total
 * price and notice. createContentView must run before bindAdapters and before any show*View
 * method, because those read the views it looks up. Listener classes in this package reach the
 * private cart and row behaviour through the two static helpers.
 */
package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.CartListAdapter;
import com.fenvolin.qualator.buyer.adapter.CommodityExpandableAdapter;
import com.fenvolin.qualator.buyer.presenter.shop.CartPresenter;
import com.fenvolin.qualator.buyer.presenter.shop.lifeservice.CategoryPresenter;
import com.fenvolin.qualator.buyer.presenter.shop.lifeservice.CartCallback;
import com.fenvolin.qualator.buyer.dialog.ConfirmDialog;
import com.fenvolin.qualator.buyer.dialog.DialogType;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.fragment.AbstractBaseViewFragment;
import com.fenvolin.qualator.buyer.model.TemplateType;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.SafeClickListener;
import com.jalnelix.android.wdb.business.common.util.ToastUtil;
import com.fenvolin.qualator.buyer.view.lifeservice.LifeServiceCallback;
import com.fenvolin.qualator.buyer.view.lifeservice.LifeServiceEventBus;
import com.fenvolin.qualator.buyer.widget.MarqueeTextView;
import com.fenvolin.qualator.buyer.widget.menu.MenuItem2;
import com.fenvolin.qualator.buyer.widget.stickyHeaderList.StickyHeaderExpandableListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Each template must supply getCategoryAdapter. It can also change the page through the hooks
 * below, such as createGroupAdapter, addPlugins, hasBottomButton, isHeaderHidden,
 * createTitleActions, showsDefaultActions and onExtraInit.
 */
public abstract class LifeServiceBaseTemplate extends AbstractBaseViewFragment implements View.OnClickListener, CartCallback, LifeServiceCartCallback,LifeServiceCallback {

    // 商品category
    protected CategoryPresenter categoryPresenter;

    // 购物车数据管理
    protected CartPresenter cartPresenter;
    //销售category
    protected ListView categoryListView;
    //商品list
    protected StickyHeaderExpandableListView stickyListView;
    // The same list under the templates' name
    protected StickyHeaderExpandableListView commodityListView;
    // 购物车列表
    ListView cartListView;

    // flyTarget
    View flyTarget;

    /**
     * The category_anchor view. A click on it goes to the same listener as the mask, and its
     * height sets where hideCartList starts the cart list's slide.
     */
    View footerView;
    /**
     * Dims the page behind the cart list. showCartList sets its alpha to 0 before the list
     * appears, and hideCartList fades it from 1 to 0.
     */
    View maskView;
    // 结算按钮
    private Button checkoutButton;
    // 购物车角标
    private TextView badgeText;
    // 购物车小计
    private TextView subtotalText;
    // 添加到购物车fly animator
    private AnimatorSet flyAnimator;
    // 购物车列表animator
    AnimatorSet listAnimator;
    // 购物车icon
    private ImageView cartIcon;
    // 购物车总价：起送包邮
    private TextView priceText;
    // 购物车总价：
    private TextView totalPriceText;

    // 购物车列表
    private CartListAdapter cartAdapter;

    /**
     * Looked up by id in createContentView and shown or hidden by every state method, so it must
     * be found in the layout before any of those run.
     */
    protected View headerView;

    // The shop's pictures and its notice and start price
    protected ShopHeader shopHeader;
    /**
     * Built in createContentView with this fragment passed in.
     */
    protected ShopInfoPanel shopInfoPanel;

    /**
     * Kept equal to the name last given to setPageName.
     */
    protected String pageName;

    /**
     * Whatever createGroupAdapter returns during bindAdapters, which is null unless a template
     * overrides it.
     */
    private CommodityExpandableAdapter groupAdapter;

    // Shown while a template reloads its shop
    private LoadingDialog refreshDialog;

    /**
     * Set only when hasHeader() is true, otherwise left null when passed to ShopHeader.
     */
    private SimpleDraweeView bannerImage;
    /**
     * Set only together with bannerImage, when the header stub is inflated.
     */
    private SimpleDraweeView iconImage;

    // 公告
    private View noticeLayout;
    private MarqueeTextView noticeText;
    // 购物车整体
    private View bottomBar;

    int templateIndex = 0;

    // 是否已经loaded
    boolean loaded = false;

    // 加载提示
    private LoadingDialog loadingDialog;

    // 确认对话框
    private ConfirmDialog confirmDialog;

    // 重试按钮
    private ViewStub emptyStub;
    /**
     * Exists only when hasBottomButton() returned true while the content was built, which is why
     * every state method checks it for null.
     */
    private Button retryButton;

    // 屏幕高度
    float screenHeight;
    // 可用高度（去掉标题栏和状态栏）
    float listHeight;

    // 供同包内的监听类调用
    static void hideCartListOf(LifeServiceBaseTemplate template) {
        // Starts the slide-down of the cart list. It has no effect unless the list is visible.
        template.hideCartList();
    }

    /**
     * Re-binds the first visible row that matches commodityId. It does nothing when the template
     * gives no matching adapter.
     */
    static void refreshVisibleItemsOf(LifeServiceBaseTemplate template, ListView listView, int commodityId) {
        template.refreshVisibleItems(listView, commodityId);
    }

    @Override
    public void v() {
        // After the superclass step, a notice dialog that is still showing is dismissed.
        super.v();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void e() {
        // After the superclass step, the cart list starts sliding away if it is visible.
        super.e();
        hideCartList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // categoryPresenter must already exist here, made by addPresenters. Without arguments the
        // presenter keeps its own template type.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String templateType = arguments.getString("template_type");
            categoryPresenter.setTemplateType(TemplateType.parse(templateType));
        }
    }

    @Override
    protected boolean isLoadOnCreate() {
        // The shop loads as soon as the fragment is created. Paging and pull-to-refresh are turned
        // off below.
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * init presenter
     */
    @Override
    protected void addPresenters(List list) {
        // Each presenter is attached to this fragment before it joins the list.
        categoryPresenter = new CategoryPresenter();
        categoryPresenter.attachView(this);

        cartPresenter = new CartPresenter();
        cartPresenter.attachView(this);

        // The order is made of the cart's goods.
        categoryPresenter.setCartPresenter(cartPresenter);

        list.add(categoryPresenter);
        list.add(cartPresenter);
        // Template presenters are added after the category and cart presenters, so they come last
        // in the list.
        addPlugins(list);
    }

    /** A template's own presenters, attached to it, join the list here. */
    protected void addPlugins(List plugins) {
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected List getDataList() {
        // With paging and pull-to-refresh off, there is no data list and loadPage does nothing.
        return null;
    }

    @Override
    protected void loadPage(int page) {
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        // Hides the shop views and the retry button but leaves the category list as it was.
        maskView.setVisibility(View.GONE);
        cartListView.setVisibility(View.GONE);

        stickyListView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        headerView.setVisibility(View.GONE);
        if(retryButton != null){
            retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showContentView() {
        // Shows the shop views and the category list again. The cart list and the mask keep their
        // current visibility.
        super.showContentView();
        headerView.setVisibility(View.VISIBLE);
        categoryListView.setVisibility(View.VISIBLE);

        stickyListView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyView() {
        // Like the error state but with the retry button hidden.
        super.showEmptyView();
        headerView.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        cartListView.setVisibility(View.GONE);
        stickyListView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if(retryButton != null){
            retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showErrorView(boolean force, String errMsg)
    {
        // Hides the shop views and shows the retry button, when one was inflated, so the user can
        // reload.
        super.showErrorView(force, errMsg);
        headerView.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        cartListView.setVisibility(View.GONE);
        stickyListView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if(retryButton != null){
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showNoDataView() {
        // The title bar becomes INVISIBLE rather than GONE, so it still takes up its space.
        super.showNoDataView();
        headerView.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        cartListView.setVisibility(View.GONE);
        stickyListView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        getTitleBarView().setVisibility(View.INVISIBLE);
        if(retryButton != null){
            retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataChanged() {

    }

    /** Whether the banner header is shown: unless the template hides it. */
    protected boolean hasHeader() {
        // Read once in createContentView. Changing it later has no effect on a page already built.
        return !isHeaderHidden();
    }

    protected boolean isHeaderHidden() {
        return false;
    }

    /** Runs once the content is built and its adapters bound. */
    protected void onExtraInit() {
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Runs after the superclass step, so a template's extra setup sees the finished content.
        onExtraInit();
    }

    /** The shop the page was opened for. */
    public String getShopId() {
        // Null when the fragment has no arguments or no shop_id entry.
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString("shop_id");
    }

    /** A failed load shows the error state in place of the shop. */
    protected void showResult(boolean isSuccess, String msg) {
        // A successful result changes nothing here.
        if (!isSuccess) {
            showErrorView(false, msg);
        }
    }

    protected boolean isSearchEnabled() {
        return false;
    }

    protected View createStickyHeader(){
        // Inflated without a parent and passed to setStickyHeaderView in createContentView.
        return View.inflate(getActivity(), R.layout.commodity_header, null);
    }

    /**
     * Whatever this returns is set on the category list in bindAdapters, right after
     * createCategoryAdapter runs.
     */
    protected abstract CommodityCategoryAdapter getCategoryAdapter();

    /** The templates make their adapters here, before they are bound. */
    protected CommodityCategoryAdapter createCategoryAdapter() {
        // bindAdapters calls this but does not keep its result, so a template must keep its own
        // adapter and return it from getCategoryAdapter.
        return null;
    }

    /**
     * Kept as groupAdapter. If it returns null, the commodity list gets no adapter unless
     * getCommodityAdapter is overridden.
     */
    protected CommodityExpandableAdapter createGroupAdapter() {
        return null;
    }

    protected CommodityExpandableAdapter getCommodityAdapter() {
        return groupAdapter;
    }

    /** The adapter that tells which row shows a commodity, none by default. */
    protected CommodityCategoryAdapter getMatchingAdapter() {
        // While this returns null, refreshVisibleItems leaves every row as it is.
        return null;
    }

    protected boolean hasBottomButton() {
        // Decides two things in createContentView: whether the retry button stub is inflated, and
        // whether the space after the commodity list is 94dp or 65dp.
        return false;
    }

    protected void retry() {
        l_();
    }

    /** The title bar's actions: the default ones, unless the template leaves them out, then its own. */
    @Override
    protected List<MenuItem2> getMenuItems() {
        // When the superclass returns null or showsDefaultActions() is false, only the template's
        // own actions appear. The template's actions always come after the defaults.
        List<MenuItem2> items = new ArrayList<>();
        List<MenuItem2> defaults = super.getMenuItems();
        if (showsDefaultActions() && defaults != null) {
            items.addAll(defaults);
        }
        items.addAll(createTitleActions());
        return items;
    }

    /**
     * Returns an empty list by default, so the list above holds only the defaults.
     */
    protected List createTitleActions() {
        return new ArrayList();
    }

    protected boolean showsDefaultActions() {
        return true;
    }

    @Override
    protected void onMenuItemSelected(int itemId) {
        // Every selection goes through onTitleActionClick, whose default hands it back to the
        // superclass. A template can handle its own ids and call super for the rest.
        onTitleActionClick(itemId);
    }

    protected void onTitleActionClick(int actionId) {
        super.onMenuItemSelected(actionId);
    }

    @Override
    public void setPageName(String pageName) {
        super.setPageName(pageName);
        // The name is also kept locally for the templates to read.
        this.pageName = pageName;
    }

    protected void showRefreshing() {
        // The loading dialog is created on first use and reused after that.
        if (refreshDialog == null) {
            refreshDialog = new LoadingDialog(getActivity());
        }
        refreshDialog.showLoading();
    }

    protected void hideRefreshing() {
        // Safe to call when the dialog was never shown, because of the null and showing checks.
        if (refreshDialog != null && refreshDialog.isShowing()) {
            refreshDialog.dismiss();
        }
    }

    protected void showToastText(String text) {
        // Null or empty text shows no toast.
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.showToast(getActivity(), text);
        }
    }

    protected void showMessage(String message) {
        showToastText(message);
    }

    @Override
    protected View createContentView(ViewGroup containter) {
        // Builds the layout, looks up every view, sets the spacer footers and the listeners, and
        // makes the header helpers. It must finish before bindAdapters and the state methods.
        View topContainer = View.inflate(getActivity(), R.layout.commodity_base_layout, null);
        ViewStub stub = topContainer.findViewById(R.id.commodity_header_stub);
        if(hasHeader()){
            View headerView = stub.inflate();
            bannerImage = headerView.findViewById(R.id.banner);
            iconImage = headerView.findViewById(R.id.icon);
        }


        // Space after the last category, in pixels. For example, 90dp at density 2 gives 180 px.
        int listEndBlankHeight = Math.round(90 * getResources().getDisplayMetrics().density);
        View cateEndBlank = new View(getActivity());
        AbsListView.LayoutParams cateEndParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, listEndBlankHeight);
        cateEndBlank.setLayoutParams(cateEndParams);

        int commodityEndBlankHeight = 0;
        if(hasBottomButton()){
            // For example, at density 3 this is 282 px, against 195 px for the 65dp branch below.
            commodityEndBlankHeight = Math.round(94*getResources().getDisplayMetrics().density);
            emptyStub = topContainer.findViewById(R.id.stub_empty_data);
            // The stub's layout root must be a Button, or this cast throws.
            retryButton = (Button)emptyStub.inflate();
            retryButton.setOnClickListener(new RetryClickListener(this));
        }else{
            commodityEndBlankHeight = Math.round(65 * getResources().getDisplayMetrics().density);
        }

        View endBlank = new View(getActivity());
        AbsListView.LayoutParams endParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, commodityEndBlankHeight);
        endBlank.setLayoutParams(endParams);
         // This field is looked up by id in the whole layout, apart from the local view inflated
         // from the stub above.
         headerView = topContainer.findViewById(R.id.commodity_header);
        categoryListView = topContainer.findViewById(R.id.commodity_category_list);
        stickyListView = topContainer.findViewById(R.id.commodity_list);
        flyTarget = topContainer.findViewById(R.id.fly_target);
        stickyListView.setHeaderClickable(false);
        // The spacer footer is added as not selectable, so taps on the blank space select nothing.
        categoryListView.addFooterView(cateEndBlank, null, false);

        stickyListView.addFooterView(endBlank, null, false);

        checkoutButton = topContainer.findViewById(R.id.txt_checkout);
        checkoutButton.setOnClickListener(this);

        badgeText = topContainer.findViewById(R.id.badge);
        cartIcon = topContainer.findViewById(R.id.img_cart);
        subtotalText = topContainer.findViewById(R.id.subtotal);
        totalPriceText = topContainer.findViewById(R.id.txt_total_price);
        priceText = topContainer.findViewById(R.id.txt_price);

        noticeLayout = topContainer.findViewById(R.id.layout_notice);
        noticeText = topContainer.findViewById(R.id.txt_notice);
        noticeLayout.setOnClickListener(this);

        bottomBar = topContainer.findViewById(R.id.bottom_bar);

        footerView = topContainer.findViewById(R.id.category_anchor);
        cartListView = topContainer.findViewById(R.id.cart_list);
        maskView = topContainer.findViewById(R.id.view_mask);

        // The mask and the category anchor share one listener object, and the bottom bar gets the
        // other one.
        maskView.setOnClickListener(new SafeClickListener(maskClickListener));
        // Hidden until the cart reports at least one item.
        badgeText.setVisibility(View.GONE);

        bottomBar.setOnClickListener(new SafeClickListener(bottomBarClickListener));

        footerView.setOnClickListener(new SafeClickListener(maskClickListener));

        categoryListView.setOnItemClickListener(new ItemClickListener(this));

        stickyListView.setOnGroupClickListener(new GroupClickListener(this));
        stickyListView.setOnStickyScrollListener(new StickyScrollListener(this));
        stickyListView.setStickyHeaderView(createStickyHeader());
        // The same list under the templates' name, so both fields always point to one object.
        commodityListView = stickyListView;
        // When there is no header, both images are still null here.
        shopHeader = new ShopHeader(bannerImage, iconImage);
        shopInfoPanel = new ShopInfoPanel(this);
        return topContainer;
    }


    @Override
    protected void bindAdapters() {
        // The category adapter is created before it is read, and the cart adapter goes to the list
        // before the presenter receives it.
        createCategoryAdapter();
        groupAdapter = createGroupAdapter();
        categoryListView.setAdapter(getCategoryAdapter());
        stickyListView.setAdapter(getCommodityAdapter());

        cartAdapter = new CartListAdapter(this.getActivity());
        cartListView.setAdapter(cartAdapter);
        cartPresenter.setCartAdapter(this.cartAdapter);
    }

    /**
     * Field initializers run when the fragment is constructed, so both listeners exist before
     * createContentView wraps them.
     */
    private View.OnClickListener bottomBarClickListener = new MaskClickListener(this);

    private View.OnClickListener maskClickListener = new ListClickListener(this);


    /**
     * 设置监听
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Matched by unregister in onDestroyView.
        LifeServiceEventBus.getInstance().register(this);
    }

    /**
     * 取消监听
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running listAnimator is cancelled before the event bus registration made
        // in onViewCreated is removed.
        if (listAnimator != null && listAnimator.isRunning()) {
            listAnimator.cancel();
        }
        LifeServiceEventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever the cart list is visible. The list only starts hiding when
        // listAnimator exists and is not running; otherwise the press does nothing more.
        if (cartListView.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            if (listAnimator != null && !listAnimator.isRunning()) {
                hideCartList();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void checkout() {

        // A new dialog is made for each checkout. Back cancels it through CancelListener, while
        // touches outside it are ignored.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new CancelListener(this));
        loadingDialog.showMessage(getString(R.string.ec_loading_text));
        // When submitOrder returns false, the dialog is cancelled at once, and Dialog.cancel also
        // calls the cancel listener set above.
        if (!categoryPresenter.submitOrder()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void dismissLoading(boolean progress) {
        // The progress flag is ignored: the dialog is dismissed whenever it is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAddToCart(View animationTarget) {
        // The cart icon's position on screen is where the flight ends.
        int[] location = new int[2];
        cartIcon.getLocationOnScreen(location);
        if (location != null) {
            flyToCart(animationTarget, location[0], location[1]);
        }
    }

    /**
     * 添加到购物车动画
     *
     * @param moveTarget
     * @param endX
     * @param endY
     */
    private void flyToCart(final View moveTarget, int endX, int endY) {
        // Every flight animates the single shared flyTarget view, so a running flight is
        // cancelled before a new one is built.
        if (flyAnimator != null && flyAnimator.isRunning()) {
            flyAnimator.cancel();
        }
        // A fresh set is built for each flight, because the finished one holds the previous start
        // and end points.
        flyAnimator = new AnimatorSet();
        int[] location = new int[2];
        moveTarget.getLocationOnScreen(location);
        if (location != null) {
            int startX = location[0];
            int startY = location[1];

            int moveDistance = endX - startX;

            int duration1 = 120;
            int duration2 = 420;

            // 起点在屏幕下方三分之一时缩短动画时间
            if (startY > AppUtil.getScreenHeight(AppUtil.getAppContext()) * 2 / 3) {
                duration1 = 80;
                duration2 = 280;
            }

            // The first leg moves a tenth of the horizontal distance. For example, startX 600 and
            // endX 100 give -500, then -50, so x goes 600 to 550 and then to 100.
            int moveDistanceRounded = Math.round(moveDistance * 0.1f);

            AnimatorSet firstFlyAnimator = new AnimatorSet();
            AnimatorSet secondFlyAnimator = new AnimatorSet();

            ObjectAnimator xFlyAnimator1 = ObjectAnimator.ofFloat(flyTarget, "x", startX, startX + moveDistanceRounded);
            // Both legs subtract the title bar height. The first leg also lifts the view by half a
            // title bar: with startY 800, title bar 100 and target height 40, y goes from 660 to
            // 610, then on to endY - 100.
            ObjectAnimator yFlyAnimator1 = ObjectAnimator.ofFloat(flyTarget, "y", startY - getTitleBarHeight() - moveTarget.getHeight(), startY - getTitleBarHeight() * 1.5f - moveTarget.getHeight());
            ObjectAnimator xFlyAnimator2 = ObjectAnimator.ofFloat(flyTarget, "x", startX + moveDistanceRounded, endX);
            ObjectAnimator yFlyAnimator2 = ObjectAnimator.ofFloat(flyTarget, "y", startY - getTitleBarHeight() * 1.5f - moveTarget.getHeight(), endY - getTitleBarHeight());

            // FlyEndListener is given the tapped view when the whole sequence ends.
            flyAnimator.addListener(new FlyEndListener(this, moveTarget));

            xFlyAnimator1.setDuration(duration1);
            yFlyAnimator1.setDuration(duration1);
            xFlyAnimator1.setInterpolator(new AccelerateInterpolator());
            yFlyAnimator1.setInterpolator(new LinearInterpolator());
            // In the first leg x speeds up while y moves steadily. The second leg swaps this, so
            // the view falls faster as it nears the cart.
            firstFlyAnimator.playTogether(xFlyAnimator1, yFlyAnimator1);

            xFlyAnimator2.setDuration(duration2);
            yFlyAnimator2.setDuration(duration2);
            xFlyAnimator2.setInterpolator(new LinearInterpolator());
            yFlyAnimator2.setInterpolator(new AccelerateInterpolator());
            secondFlyAnimator.playTogether(xFlyAnimator2, yFlyAnimator2);

            // The legs run one after the other, 540 ms in total, or 360 ms when the start is low
            // on the screen.
            flyAnimator.playSequentially(firstFlyAnimator, secondFlyAnimator);
            flyAnimator.start();
        }
    }

    @Override
    public void showStartPrice(float price) {
        // When the start price is above zero, the price text takes the place of the checkout
        // button. When it is zero or less, the button comes back. For example, 12.5f becomes 12.50
        // and then shows as 12.5, and 10f becomes 10.00 and then "10".
        TextView priceText = this.priceText;
        try {
            if (priceText != null) {
                if (price > 0) {
                    // new BigDecimal of a float uses its exact binary value, so 0.1f rounds to
                    // 0.10 and shows as 0.1. NaN or an infinite price throws and is caught below.
                    BigDecimal priceDecimal = new BigDecimal(price).setScale(2, RoundingMode.HALF_UP);
                    this.priceText.setText(getString(R.string.ec_start, priceDecimal.stripTrailingZeros().toPlainString()));
                    if (this.priceText.getVisibility() != View.VISIBLE) {
                        this.priceText.setVisibility(View.VISIBLE);
                    }
                    if (checkoutButton.getVisibility() != View.GONE) {
                        checkoutButton.setVisibility(View.GONE);
                    }
                } else {
                    if (this.priceText.getVisibility() != View.GONE) {
                        this.priceText.setVisibility(View.GONE);
                    }
                    if (checkoutButton.getVisibility() != View.VISIBLE) {
                        checkoutButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showNotice(String notice) {
        // An empty notice leaves the layout as it was. This method never hides it.
        if (!TextUtils.isEmpty(notice)) {
            noticeText.setText(notice);
            if (noticeLayout.getVisibility() != View.VISIBLE) {
                noticeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showTotalPrice(float totalPrice) {
        // Zero or a negative total hides the text. Above zero it is rounded to two places and
        // shown without trailing zeros.
        if (totalPrice > 0) {
            totalPriceText.setVisibility(View.VISIBLE);
            totalPriceText.setText(getString(R.string.ec_total, new BigDecimal(totalPrice).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()));
        } else {
            totalPriceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCartChanged(int cartItems, float totalPrice) {
        // When the cart empties, the list also starts sliding away.
        updateCartBadge(cartItems, totalPrice);
        if (cartItems == 0) {
            hideCartList();
        }
    }

    @Override
    public void onCartCleared() {
        // Puts back the placeholder subtotal text without changing its visibility, and turns off
        // checkout.
        badgeText.setVisibility(View.GONE);
        subtotalText.setText(R.string.ec_subtotal);
        checkoutButton.setEnabled(false);
        hideCartList();
    }

    /**
     * 更新角标、结算按钮和购物车价格
     *
     * @param cartItems
     * @param totalPrice
     */
    private void updateCartBadge(int cartItems, float totalPrice) {
        // More than 99 items shows the fixed capped string. For example, 100 items does not show
        // "100".
        if (cartItems > 0) {
            if (badgeText.getVisibility() != View.VISIBLE) {
                badgeText.setVisibility(View.VISIBLE);
            }
            if (cartItems <= 99) {
                badgeText.setText(String.valueOf(cartItems));
            } else {
                badgeText.setText(getString(R.string.ec_max_number_99));
            }

            if (!checkoutButton.isEnabled()) {
                checkoutButton.setEnabled(true);
            }
        } else {
            if (badgeText.getVisibility() != View.GONE) {
                badgeText.setVisibility(View.GONE);
            }
            if (checkoutButton.isEnabled()) {
                checkoutButton.setEnabled(false);
            }

        }
        try {
            // A NaN or infinite total makes the BigDecimal constructor throw. The catch then
            // leaves the subtotal text as it was.
            BigDecimal price = new BigDecimal(totalPrice);
            if (price.compareTo(BigDecimal.ZERO) > 0) {
                String priceStr = getString(R.string.ec_price, price.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                if (subtotalText.getVisibility() != View.VISIBLE) {
                    subtotalText.setVisibility(View.VISIBLE);
                }
                subtotalText.setText(priceStr);
            } else {
                subtotalText.setText(getString(R.string.ec_subtotal));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the checkout button and the notice layout are registered with this listener. The
        // notice opens a dialog with its current text.
        int id = v.getId();
        switch (id) {
            case R.id.txt_checkout:
                checkout();
                break;
            case R.id.layout_notice:
                showConfirmDialog(noticeText.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void toggleCartList(boolean permit) {
        // end() jumps a running slide to its final values and runs its end listeners, so the
        // visibility checks below see the finished state.
        if (listAnimator != null && listAnimator.isRunning()) {
            listAnimator.end();
        }

        if (!permit) {
            if (cartListView.getVisibility() == View.GONE) {
                showCartList();
            } else if (cartListView.getVisibility() == View.VISIBLE) {
                hideCartList();
            } else {
                hideCartList();
            }
        } else {
            // When permit is true, the list is not toggled and only a toast is shown.
            ToastUtil.show(R.string.ec_verify_store_ext_name_invalid, 0);
        }
    }

    /**
     * 显示购物车列表
     */
    private void showCartList() {
        // The list is made visible far below the screen, at twice its height, with the mask clear.
        // The slide itself is left to ListPostRunnable, posted to the list's queue with
        // listAnimator already made for it.
        if (cartListView.getVisibility() == View.GONE) {
            if (cartAdapter != null) {
                cartAdapter.refresh();
            }
            listAnimator = new AnimatorSet();
            screenHeight = AppUtil.getScreenHeight(AppUtil.getAppContext());
            listHeight = screenHeight - getTitleBarHeight() - AppUtil.getStatusBarHeight(getActivity());

            ViewHelper.setAlpha(maskView, 0);
            ViewHelper.setY(cartListView, screenHeight * 2);
            cartListView.setVisibility(View.VISIBLE);

            cartListView.post(new ListPostRunnable(this));
        }
    }

    /**
     * 隐藏购物车列表
     */
    private void hideCartList() {
        // Only a visible list is animated. Visibility is not changed here, so a call while the
        // slide runs starts a new set from the top.
        if (cartListView.getVisibility() == View.VISIBLE) {
            listAnimator = new AnimatorSet();
            screenHeight = AppUtil.getScreenHeight(AppUtil.getAppContext());
            listHeight = screenHeight - getTitleBarHeight() - AppUtil.getStatusBarHeight(getActivity());
            // The y where the list rests just above the footer. For example, screen 1920, title
            // bar 144 and status bar 72 give 1704. A footer of 150 and a list of 600 then give
            // 954, and the list moves from 954 to 3840 over 400 ms.
            float beginHeight = listHeight - (footerView.getHeight() + cartListView.getHeight());
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(cartListView, "y", beginHeight, screenHeight * 2);
            yAnimator.setDuration(400L);
            listAnimator.addListener(new AnimationEndListener(this));
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1, 0);
            alphaAnimator.setDuration(400L);
            listAnimator.playTogether(yAnimator, alphaAnimator);
            listAnimator.start();
        }
    }

    /**
     * refresh Item
     */
    private void refreshVisibleItems(ListView listView, int commodityId) {
        // Scans the visible positions, header rows included, for the first item that matches. It
        // re-binds that row by passing its current child to getView as the view to reuse, so only
        // that row is drawn again. For example, first visible 10 and a match at 13 use child 3.
        // Any exception is printed.
        try {
            if (listView != null && getMatchingAdapter() != null) {
                int start = listView.getFirstVisiblePosition();
                for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++) {
                    Object item = listView.getItemAtPosition(i);
                    if (getMatchingAdapter().matches(item, commodityId)) {
                        if (i - start < listView.getChildCount()) {
                            View view = listView.getChildAt(i - start);
                            if (view != null) {
                                listView.getAdapter().getView(i, view, listView);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置弹出对话框
     *
     * @param message
     */
    private void showConfirmDialog(String message) {
        // A new dialog is made each time and kept in the field, so v() can dismiss it.
        confirmDialog = new ConfirmDialog(getActivity(), DialogType.NEW);
        confirmDialog.setTitle(R.string.ec_shop_shipping_notice);
        confirmDialog.setMessage(message);
        confirmDialog.setupButtons();
        confirmDialog.show();
    }
}

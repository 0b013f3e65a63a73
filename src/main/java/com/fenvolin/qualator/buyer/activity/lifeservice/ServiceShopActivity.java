/*
 * Lists the shops of one service category, chosen by the intent's "shopCateId" extra and loaded by
 * a ServiceShopPresenter, inside a pull-to-zoom list whose header image is 60% of the screen width
 * high. The base list activity calls back with BaseServiceShop values, which are cast to
 * ServiceShopInfo for the click, visibility and enabled checks. Presenter callbacks move the
 * screen between loading, content, failure and empty, and each state also sets the list's own
 * visibility. A successful location fix feeds the presenter and starts a load. A tap opens the
 * shop's page with its ids, the request id and, when known, the coordinates.
 */
package com.fenvolin.qualator.buyer.activity.lifeservice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.activity.BaseServiceShopListActivity;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.data.shop.ShopHeaderInfo;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.BaseServiceShop;
import com.fenvolin.qualator.buyer.model.conveniencestore.ServiceShopInfo;
import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShopDetail;
import com.fenvolin.qualator.buyer.presenter.ShopListPresenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.ServiceShopPresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomListViewEx;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

import java.util.List;

public class ServiceShopActivity extends BaseServiceShopListActivity {
    private SimpleDraweeView headerImage;
    private PullToZoomListViewEx listView;
    private ServiceShopPresenter presenter;
    /**
     * Starts false, so showLoading behaves normally until something sets it.
     */
    private boolean skipNextRefresh = false;

    @Override
    public void onShopClick(BaseServiceShop shop) {
        // Each cast throws ClassCastException if the base hands over a shop of another subtype, so
        // the presenter's list must hold only ServiceShopInfo items.
        openShopPage((ServiceShopInfo) shop);
    }

    @Override
    public boolean checkShopVisible(BaseServiceShop shop) {
        return isShopVisible((ServiceShopInfo) shop);
    }

    @Override
    protected boolean checkShopEnabled(BaseServiceShop shop) {
        return isShopEnabled((ServiceShopInfo) shop);
    }

    @Override
    protected void addPresenters(List presenters) {
        // getStringExtra yields null when the launching intent lacks the extra, and that null is
        // passed on to the presenter as it is.
        presenter = new ServiceShopPresenter(this.getIntent().getStringExtra("shopCateId"), this);
        presenter.attachView(this);
        // Added to the base class's list after attachView, so it is already bound to this view.
        presenters.add(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        ((PullAndAutoLoadListView)listView.getRootView()).setAdapter(this.presenter.getAdapter());
        // Starts in the loading state until a presenter callback or a location result changes it.
        this.showLoading();
    }

    public boolean isShopVisible(ServiceShopInfo info) {
        return info.visible;
    }

    protected boolean isShopEnabled(ServiceShopInfo info) {
        return info.enabled;
    }

    @Override
    protected ShopListAdapter getShopAdapter() {
        return this.presenter.getAdapter();
    }

    @Override
    protected ShopListPresenter getShopListPresenter() {
        return presenter;
    }

    @Override
    protected void onLocationReady() {
        // The presenter gets the new location first. The title then shows its address, and the
        // content is shifted down by a dimension resource.
        this.presenter.updateLocation(location);
        setTitleText(this.location.getAddress());
        setContentOffset(0, this.getResources().getDimensionPixelSize(2131099742));
    }

    @Override
    public PullAndAutoLoadListView getListView() {
        return (PullAndAutoLoadListView) this.listView.getRootView();
    }

    @Override
    public void onStartLoading() {
        this.showLoading();
    }

    @Override
    public void onLoadSuccess() {
        super.showContent();
        // Content is the only state that makes the list visible.
        this.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailure() {
        super.showFailure();
        // GONE here and in onLoadEmpty frees the list's space for the failure and empty views,
        // whereas loading and locating use INVISIBLE.
        this.listView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadEmpty() {
        super.showEmpty();
        this.listView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // A pending skip swallows exactly one loading request.
        if (skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }
        super.showLoading();
        // INVISIBLE keeps the list's layout, so it can reappear in place.
        this.listView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showLocating() {
        super.showLocating();
        this.listView.setVisibility(View.INVISIBLE);
    }

    public void openShopPage(ServiceShopInfo shopInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("shop_id", shopInfo.shopId);
        bundle.putString("category_id", shopInfo.categoryId);
        bundle.putString("reqID", requestId);
        // Coordinates are added only when a location fix exists, so the target page must cope
        // without latitude and longitude.
        if (location != null) {
            bundle.putDouble("latitude", location.getLatitude());
            bundle.putDouble("longitude", location.getLongitude());
        }
        // The shop's own URL picks the target page, and the bundle travels with it.
        AppUtil.jumpToAppPage(this, shopInfo.url, 0, bundle);
    }

    @Override
    public void showShopInfo(FastFoodShopDetail shopInfo) {
        // Throws ClassCastException unless the detail object is a ShopHeaderInfo.
        ShopHeaderInfo info = (ShopHeaderInfo) shopInfo;
        this.setTitleBarDrawables(null, this.getResources().getDrawable(2130837616));
        int screenWidth = com.fenvolin.qualator.buyer.util.AppUtil.getScreenWidth(this);
        // Uses the same 0.6 ratio as the zoom header. For example, 1080 px wide gives 648 px, so
        // the image is fetched at the size it is shown.
        int height = Math.round(screenWidth * 0.6F);
        ImageFetcher.load(headerImage, info.imageUrl, screenWidth, height);

        TextView shopName = findViewById(2131296394);
        shopName.setText(info.shopName);
        TextView shopDefend = findViewById(2131296392);
        shopDefend.setText(info.notice);
        // The callback is registered on the shop name's view tree, so it runs on later layout
        // passes of this screen.
        shopName.getViewTreeObserver().addOnGlobalLayoutListener(new LifeServiceCartCallback(this, shopName));
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // With attachToRoot true, inflate returns parent itself, so initListView searches the
        // whole parent for the list.
        android.view.View contentView = layoutInflater.inflate(2130903110, parent, true);
        initListView(contentView);
        return contentView;
    }

    private void initListView(android.view.View rootView){
        listView = rootView.findViewById(2131296537);
        // Inflated with no parent, so its layout parameters come from the list header settings
        // below.
        android.view.View view = AppUtil.getInflater().inflate(2130903064, null);
        headerImage = view.findViewById(2131296391);
        int screenWidth = AppUtil.getScreenWidth(this);
        // The zoomable header keeps a fixed aspect ratio of the screen width.
        int headerHeight = Math.round(screenWidth * 0.6F);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(screenWidth, ViewGroup.LayoutParams.FILL_PARENT);
        listView.setHeaderLayoutParams(headerParams);
        listView.setZoomView(view);
        // For example, a 720 px screen gives a 720 × 432 px header.
        listView.setHeaderViewSize(screenWidth, headerHeight);
        int colorPrimaryDark = getResources().getColor(2131230783);
        int colorPrimary = getResources().getColor(2131230761);
        Drawable maskHeaderBack = getResources().getDrawable(2130837867);
        Drawable maskHeaderBackTransparent = getResources().getDrawable(2130837616);
        Drawable maskShoppingCart = getResources().getDrawable(2130837615);
        // The listener gets the same header height that sizes the zoom header, so the two stay in
        // step.
        listView.setScrollListener(new MaskClickListener(this, colorPrimaryDark, colorPrimary, maskShoppingCart,  maskHeaderBack, headerHeight, maskHeaderBackTransparent));
    }

    @Override
    protected boolean isTitleFloating() {
        return false;
    }

    @Override
    protected List getTitleActions() {
        return null;
    }

    @Override
    protected void onTitleActionClick(int id) {
        // Only the cart action is handled, and any other id is ignored.
        switch (id) {
            case 2131296278:
                openCart();
                break;
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onTitleCreated() {

    }

    @Override
    public void onReload() {
        // When offline, the reload stops here after hasNetworkOrToast has warned the user.
        if (!this.hasNetworkOrToast()) {
            return;
        }

        this.showLoading();
        this.presenter.loadData();
    }

    /**
     * Returns true when online. When offline it shows a toast and returns false. It switches to
     * failure only if the presenter holds no data, so a list already shown stays up.
     */
    private boolean hasNetworkOrToast() {
        boolean result = true;
        if (!AppUtil.hasNetWork(this)) {
            result = false;
            AppUtil.makeToast(this, 2131362032, Toast.LENGTH_SHORT).show();
            if (!this.presenter.hasData()) {
                onLoadFailure();
            }
        }
        return result;
    }

    @Override
    protected void onLocationResult(boolean result) {
        super.onLocationResult(result);
        // The location is passed on before loadData, so the request uses the new fix. On failure
        // an error message is shown and the base class's locate-failure handling runs.
        if (result) {
            presenter.updateLocation(location);
            presenter.loadData();
        } else {
            showError(false, "定位失败");
            onLocateFailed();
        }
    }
}

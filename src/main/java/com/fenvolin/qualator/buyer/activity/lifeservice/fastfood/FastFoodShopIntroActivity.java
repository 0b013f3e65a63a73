/*
 * Shows a fast-food shop's introduction: a zoomable header image above a block with name, logo,
 * fees, times, address and notice. createContentView inflates the page and the header block and
 * binds the header's views by ButterKnife. onCreate then reads the shop id, builds the header in
 * the list and starts a FastFoodShopIntroPresenter load. The presenter pulls the id through
 * getShopId and pushes each value through a show method, and the list stays invisible until
 * onLoadSuccess. initHeader relies on listView and headerLayout, so createContentView must have
 * run before it.
 */
package com.fenvolin.qualator.buyer.activity.lifeservice.fastfood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.activity.AbstractBaseViewActivity;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood.FastFoodShopIntroPresenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood.FastFoodShopIntroView;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.HtmlUtil;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomFixedListView;

import java.math.BigDecimal;
import java.util.List;

public class FastFoodShopIntroActivity extends AbstractBaseViewActivity implements FastFoodShopIntroView {

    @InjectView(2131296411)
    SimpleDraweeView wdbShopLogo;

    @InjectView(2131296412)
    TextView textShopName;

    @InjectView(2131296413)
    TextView textMinimumConsume;

    @InjectView(2131296414)
    TextView textDeliveryFee;

    @InjectView(2131296415)
    TextView textDeliveryTime;

    @InjectView(2131296416)
    TextView textOpenTime;

    @InjectView(2131296359)
    TextView textAddress;

    @InjectView(2131296417)
    TextView textNotice;

    /**
     * Read from the intent in onCreate before the load starts. It is null when the extra is
     * missing.
     */
    private String shopId;
    private FastFoodShopIntroPresenter presenter;
    private View headerLayout;
    private PullToZoomFixedListView listView;
    private SimpleDraweeView headerImage;


    @Override
    protected void addPresenters(List presenters) {
        presenter = new FastFoodShopIntroPresenter();
        presenter.attachView(this);
        presenters.add(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readShopId();
        initHeader();
        // Hidden until the data arrives, so the unfilled header is not shown.
        listView.setVisibility(View.INVISIBLE);
        this.showLoading();
        presenter.loadData();
    }

    private void readShopId() {
        shopId = getIntent().getStringExtra("shop_id");
    }

    private void initHeader(){
        // The header image is the root of its layout, so the inflated view is cast directly.
        headerImage = (SimpleDraweeView) android.view.View.inflate(this, 2130903166, null);
        int screenWidth = AppUtil.getScreenWidth(this);
        // For example, a 1080 px screen gives round(626.4) = 626 px.
        int headerHeight = Math.round(screenWidth * 0.58F);

        // Zero height here. The intro block and the zoom image get their own sizes from the
        // parameters below.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(screenWidth, 0);
        RelativeLayout.LayoutParams shopIntroParams = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The intro block is pushed down by a dimension resource.
        shopIntroParams.setMargins(0, getResources().getDimensionPixelSize(2131099713), 0, 0);
        RelativeLayout.LayoutParams headerImageParams = new RelativeLayout.LayoutParams(screenWidth, headerHeight);
        listView.setHeaderLayoutParams(headerParams);
        listView.setHeaderView(headerLayout, shopIntroParams);
        listView.setZoomView(headerImage, headerImageParams);
        ListView listRootView = (ListView) listView.getRootView();
        listRootView.setVisibility(android.view.View.VISIBLE);
        int colorPrimaryDark = getResources().getColor(2131230783);
        Drawable backDrawable = getResources().getDrawable(2130837867);
        // Scrolling is reported to a listener built with the same header height as the image.
        HeaderScrollListener listener = new HeaderScrollListener(this, headerHeight, colorPrimaryDark, backDrawable);
        // There is no adapter, so the list carries only the header and the intro block.
        listView.setListAdapter((ListAdapter) null);
        listView.setScrollListener(listener);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        android.view.View contentView = android.view.View.inflate(this, 2130903044, null);
        listView = contentView.findViewById(2131296319);
        headerLayout = android.view.View.inflate(this, 2130903073, null);
        // Binds the @InjectView fields against the header layout, not the page, since those views
        // live in it.
        ButterKnife.inject(this, headerLayout);
        return contentView;
    }

    @Override
    protected boolean isTitleFloating() {
        return true;
    }

    @Override
    protected List getTitleActions() {
        return null;
    }

    @Override
    protected void onTitleActionClick(int id) {

    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onTitleCreated() {

    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public void onReload() {
        this.showLoading();
        presenter.loadData();
    }

    @Override
    public void showAddress(String value) {
        textAddress.setText(value);
    }

    @Override
    public void showShopLogo(String url) {
        ImageFetcher.load(wdbShopLogo, url);
    }

    @Override
    public void showHeaderImage(String url) {
        ImageFetcher.load(headerImage, url);
    }

    @Override
    public void showShopName(String shopName) {
        textShopName.setText(shopName);
        setTitleText(shopName);
    }

    @Override
    public void showNotice(String notice) {
        textNotice.setText(notice);
    }

    @Override
    public void showDeliveryFee(double fee) {
        // Drops trailing zeros without scientific notation: 5.50 gives "5.5" and 10.0 gives "10".
        String feeString = BigDecimal.valueOf(fee).stripTrailingZeros().toPlainString();
        // The amount is formatted by one string resource and then placed into the label by
        // another.
        feeString = getString(2131362097, feeString);
        // The span below covers characters 0 up to the amount's length, so the label format must
        // begin with the amount.
        String value = getString(2131362090, feeString);
        // Enlarges and colours the leading amount.
        CharSequence charSequence = HtmlUtil.spanSizeAndColor(value, 0, feeString.length(), 1.4F, 2131230765);
        textDeliveryFee.setText(charSequence);
    }

    @Override
    public void showOpenTime(String value) {
        textOpenTime.setText(value);
    }

    @Override
    public void showDeliveryTime(int deliveryTime) {
        // The count is boxed for the format string and, like the fees, placed at the start of the
        // label so the span covers it.
        String deliveryTimeText = getString(2131362020, Integer.valueOf(deliveryTime));
        String text = getString(2131362091, deliveryTimeText);
        CharSequence charSequence = HtmlUtil.spanSizeAndColor(text, 0, deliveryTimeText.length(), 1.4F, 2131230765);
        textDeliveryTime.setText(charSequence);
    }

    @Override
    public void showMinimumConsume(double fee) {
        String feeString = BigDecimal.valueOf(fee).stripTrailingZeros().toPlainString();
        feeString = getString(2131362097, feeString);
        String value = getString(2131362092, feeString);
        CharSequence charSequence = HtmlUtil.spanSizeAndColor(value, 0, feeString.length(), 1.4F, 2131230765);
        textMinimumConsume.setText(charSequence);
    }

    /**
     * Builds the launch intent carrying the shop id that readShopId reads back.
     */
    public static void start(Activity activity, String shopId) {
        Intent intent = new Intent(activity, FastFoodShopIntroActivity.class);
        intent.putExtra("shop_id", shopId);
        activity.startActivity(intent);
    }

    @Override
    public void onLoadSuccess() {
        listView.setVisibility(android.view.View.VISIBLE);
        showContent();
    }

    @Override
    public void onLoadError(NetError result) {
        // An error keeps the list hidden and lets the base class show its error view with an empty
        // message.
        listView.setVisibility(View.INVISIBLE);
        showError(true, "");
    }
}

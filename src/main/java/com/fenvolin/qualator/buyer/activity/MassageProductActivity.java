/*
 * Shows one massage product passed in the launching intent, as a pull-to-zoom list with no adapter
 * rows. A header image and an inflated header layout carry all the product text. onCreate builds
 * the header views and attaches a scroll delegate that fades the top bar in and out. It then reads
 * the product, binds it or finishes, and reports a page view either way. The price display and the
 * buy button both consult the current coupon in CouponManager. With a coupon, the shown price
 * drops by its amount and the order screen gets a different last argument.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.lib.stat.StatParams;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.massage.CouponInfo2;
import com.fenvolin.qualator.buyer.model.massage.CouponManager;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;
import com.fenvolin.qualator.buyer.stat.StatReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.HtmlUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomListViewEx;
import com.fenvolin.qualator.buyer.widget.pulltozoom.UIPullZoomListViewDelegate;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

/**
 * 服务项目详情
 */
public class MassageProductActivity extends BaseActivity {
    /**
     * Top bar whose alpha the scroll delegate animates between 0 and 1. titleText is shown only
     * while the bar is opaque.
     */
    View headerView;
    TextView titleText;
    View backView;
    View footerView;

    //base product info
    private PullToZoomListViewEx listView;
    private View headerLayout;
    private SimpleDraweeView headerImage;
    private TextView nameText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView discountText;
    private TextView durationText;
    private TextView descText;
    private TextView detailText;
    private TextView noticeText;
    private TextView effectText;

    private LoadingInfoView loadingInfo;

    /**
     * Set from the intent extra. It stays null when the extra is absent, which makes onCreate
     * finish.
     */
    MassageProduct product;

    private View buyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage_product);

        headerView = findViewById(R.id.header_view);
        titleText = findViewById(R.id.title_text);
        backView = findViewById(R.id.base_left);
        backView.setOnClickListener(backClickListener);

        footerView = findViewById(R.id.footer);
        buyView = findViewById(R.id.btn_buy);
        // The last argument to the order screen is 3 when a coupon exists and 2 otherwise. The
        // coupon is also stored on the product before launch.
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponInfo2 couponInfo = CouponManager.getInstance().getCoupon();
                product.setCoupon(CouponManager.getInstance().getCoupon());
                MakeMassageOrderActivity.launch(MassageProductActivity.this, product,
                        product.getMechanicId(), product.getPrice(), (couponInfo == null ? 2 : 3));
            }
        });

        loadingInfo = findViewById(R.id.loading_info);

        // Inflated without a parent because it is added to the list as a non-selectable header
        // below the zoom image.
        headerLayout = View.inflate(this, R.layout.layout_massage_product_header, null);
        nameText = headerLayout.findViewById(R.id.text_product_name);
        originalPriceText = headerLayout.findViewById(R.id.text_product_originalprice);
        priceText = headerLayout.findViewById(R.id.text_product_price);
        durationText = headerLayout.findViewById(R.id.text_product_duration);
        descText = headerLayout.findViewById(R.id.text_product_desc);
        detailText = headerLayout.findViewById(R.id.text_product_detail);
        noticeText = headerLayout.findViewById(R.id.text_product_notice);
        effectText = headerLayout.findViewById(R.id.text_product_effect);
        discountText = headerLayout.findViewById(R.id.text_product_discount);

        // The same placeholder serves as the failure image, both stretched with FIT_XY, while the
        // loaded image is center-cropped.
        Drawable placeholderDrawable = getResources().getDrawable(R.drawable.app_default_bg_610x280);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(placeholderDrawable, ScalingUtils.ScaleType.FIT_XY)
                .setFailureImage(placeholderDrawable, ScalingUtils.ScaleType.FIT_XY)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        headerImage = new SimpleDraweeView(this, hierarchy);

        listView = findViewById(R.id.product_zoomlistview);

        //设置header image大小，传入的是屏幕宽度和图片高度
        int screenWidth = AppUtil.getScreenWidth(this);
        // Header image height is 80% of the screen width, e.g. 1080 px wide gives 864 px.
        int imageHeight = Math.round(screenWidth * 0.8f);
        listView.setZoomView(headerImage);
        listView.setHeaderViewSize(screenWidth,imageHeight);
        ((PullAndAutoLoadListView)listView.getRootView()).addHeaderView(headerLayout, null, false);

        // A final copy, so the anonymous delegate can read the image height.
        final int headerImageHeight = imageHeight;
        // The zoom, pull and touch hooks do nothing and return false. Only onScroll adds
        // behaviour, and it always ends in the superclass call.
        UIPullZoomListViewDelegate listener = new UIPullZoomListViewDelegate() {
            @Override
            protected boolean onZoomIn(float coeff, float headerImageWidth, float headerImageHeight) {
                return false;
            }

            @Override
            protected boolean onZoomOut(float coeff, float headerImageWidth, float headerImageHeight) {
                return false;
            }

            @Override
            protected boolean onPullScroll(int dx, int dy) {
                return false;
            }

            @Override
            protected boolean onTouch(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without a view or a first child there is nothing to measure, so the superclass
                // handles the scroll.
                if(view == null){
                    return super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                //get the first child view
                View firstVisibleItemView = view.getChildAt(0);
                if(firstVisibleItemView == null){
                    return super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                int itemTop = firstVisibleItemView.getTop();
                // Once the first row has scrolled off, the image height is subtracted from the
                // child's top before the -40 check below.
                if(firstVisibleItem > 0){
                    //now the static header not cover the text
                    itemTop = itemTop - headerImageHeight;
                }

                // True when the list does not fill the screen or its end is visible. In that case
                // the top bar keeps its current alpha.
                boolean hasBottomEmpty = false;
                //get the last child view
                View lastVisibleItemView = view.getChildAt(visibleItemCount - 1);
                if(lastVisibleItemView != null){
                    int deviceHeight = AppUtil.getScreenHeight(MassageProductActivity.this);
                    // The last child counts as short when its bottom is above 80% of the screen
                    // height, e.g. above 1536 px on a 1920 px screen.
                    if(lastVisibleItemView.getBottom() < deviceHeight*0.8){
                        hasBottomEmpty = true;
                    }else if(firstVisibleItem+visibleItemCount == totalItemCount){
                        hasBottomEmpty = true;
                    }
                }

                // Three cases. Bottom space present leaves the bar as it is. Otherwise a top below
                // -40 px, e.g. -60, fades the bar in over 500 ms and shows the title. Any other
                // top, e.g. -10, fades the bar out and hides the title.
                if(itemTop<-40 || hasBottomEmpty){
                    if(!hasBottomEmpty){
                        // The animation starts from the bar's current alpha, and setAlpha then
                        // fixes the end value so it holds after the animation.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(headerView.getAlpha(), 1.0f);
                        alphaAnimation.setDuration(500);
                        headerView.setAnimation(alphaAnimation);
                        titleText.setVisibility(View.VISIBLE);
                        headerView.setAlpha(1.0f);
                    }
                }else{
                    AlphaAnimation alphaAnimation = new AlphaAnimation(headerView.getAlpha(), 0.0f);
                    alphaAnimation.setDuration(500);
                    headerView.setAnimation(alphaAnimation);
                    headerView.setAlpha(0.0f);
                    titleText.setVisibility(View.GONE);
                }

                return super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };
        // A null adapter leaves only the header views in the list.
        listView.setAdapter((ListAdapter)null);
        listView.setDelegate(listener);

        // The product is read after the header views exist, since bindProduct writes into them.
        readProductFromIntent();

        if(product != null){
            bindProduct();
        }else{
            finish();
        }

        // Reported even when the product is missing, with an empty item id in that case.
        StatParams params = new StatParams();
        params.setPage("SERVICE_ITEMINFO");
        params.setChannelId("anmo");
        params.setItemId(product != null ? String.valueOf(product.getId()) : "");
        StatReporter.report(params);
    }

    /**
     * 绑定view和product数据
     */
    private void bindProduct(){
        // Strike-through is set on the original price every time, though that view is shown only
        // when a coupon exists.
        nameText.setText(product.getName());
        originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        CouponInfo2 couponInfo = CouponManager.getInstance().getCoupon();
        if(couponInfo != null){
            discountText.setText(couponInfo.getDescription());
            discountText.setVisibility(View.VISIBLE);

            originalPriceText.setVisibility(View.VISIBLE);
            originalPriceText.setText(getString(R.string.massageproduct_price_prefix) +
                    AppUtil.subZeroAndDot(String.valueOf(product.getPrice())));
            // The discounted price is clamped at zero: price 98 with a coupon amount of 20 shows
            // 78, and an amount of 120 shows 0.
            priceText.setText(getString(R.string.massageproduct_price_prefix) +
                    AppUtil.subZeroAndDot(String.valueOf(Math.max(0, product.getPrice() - couponInfo.getAmount()))));
        }else{
            discountText.setVisibility(View.GONE);
            originalPriceText.setVisibility(View.GONE);
            priceText.setText(getString(R.string.massageproduct_price_prefix) +
                    AppUtil.subZeroAndDot(String.valueOf(product.getPrice())));
        }

        // Duration is shown with a minutes suffix, e.g. 60 gives "60分钟".
        durationText.setText(product.getDuration()+"分钟");
        descText.setText(product.getDescription());
        // Detail and effect pass through HtmlUtil.toHtml and then Html.fromHtml, so they are shown
        // as styled text rather than raw strings.
        detailText.setText(Html.fromHtml(HtmlUtil.toHtml(product.getDetail())));
        noticeText.setText(product.getNotice());
        effectText.setText(Html.fromHtml(HtmlUtil.toHtml(product.getEffect())));

        ImageFetcher.load(headerImage, product.getImageUrl());
    }

    /**
     * Leaves product untouched when the intent has no "product" extra.
     */
    private void readProductFromIntent(){
        Intent intent = getIntent();
        if(intent.hasExtra("product")){
            product = (MassageProduct) intent.getSerializableExtra("product");
        }
    }

    /**
     * Stores the product under the key that readProductFromIntent checks.
     */
    public static void launch(Activity activity, MassageProduct product) {
        Intent intent = new Intent(activity, MassageProductActivity.class);
        intent.putExtra("product", product);
        activity.startActivity(intent);
    }

}

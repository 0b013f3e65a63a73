/*
 * Shop share view with a shop logo, a name, a QR code and up to three product pictures. The
 * two-argument bindShop just loads images. The three-argument bindShop tracks final-image
 * callbacks through one shared listener and a counter, and the view hides itself when a callback
 * arrives after the counter has reached zero. loadProductImages takes the first three non-empty
 * main pictures from the categories, skipping one marker category. When fewer than three are found
 * it falls back to showDefaultLayout, which shows one wide picture. initView sizes a grid of one
 * large and two small tiles from the screen width.
 */
package com.fenvolin.qualator.buyer.view.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailProductCategoryBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shop share view
 */
public class ShopShareView extends AbsShareView {

    protected WdImageView productImageOne;
    protected WdImageView productImageTwo;
    protected WdImageView productImageThree;
    protected WdImageView shopAvatarImage;
    protected ImageView qrCodeImage;
    protected TextView shopNameText;

    public ShopShareView(Context context) {
        super(context);
        initView();
    }

    public ShopShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShopShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected void initView() {
        setForegroundColor(R.color.wdb_background);
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_shop, this);
        productImageOne = findViewById(R.id.wdb_img_product_one);
        productImageTwo = findViewById(R.id.wdb_img_product_two);
        productImageThree = findViewById(R.id.wdb_img_product_three);
        shopAvatarImage = findViewById(R.id.wdb_shop_avatar);
        shopNameText = findViewById(R.id.wdb_txt_shop_name);
        qrCodeImage = findViewById(R.id.wdb_img_qrcode);
        ViewGroup.LayoutParams layoutParams = productImageOne.getLayoutParams();
        // The large tile is two thirds of the screen width and 250 dp tall. For example, a 1080 px
        // screen width and 750 px for 250 dp give 720 by 750 px.
        layoutParams.width = AppUtil.getScreenWidth(getContext()) * 2 / 3;
        layoutParams.height = AppUtil.DensityUtil.dip2px(getContext(), 250.0F);
        productImageOne.setLayoutParams(layoutParams);
        layoutParams = productImageTwo.getLayoutParams();
        layoutParams.width = AppUtil.getScreenWidth(getContext()) / 3;
        // Reads the height just set on the first tile, so this must stay after that setup; small
        // tiles become 360 by 375 px in the example above.
        layoutParams.height = productImageOne.getLayoutParams().height / 2;
        productImageTwo.setLayoutParams(layoutParams);
        layoutParams = productImageThree.getLayoutParams();
        layoutParams.height = productImageTwo.getLayoutParams().height;
        // The third tile copies the second's size, so it must follow the second's setup.
        layoutParams.width = productImageTwo.getLayoutParams().width;
        productImageThree.setLayoutParams(layoutParams);
        shopNameText.getPaint().setFakeBoldText(true);
    }

    public void bindShop(WeiShopDetailInfoBean shopInfo, List<WeiShopDetailProductCategoryBean> categories) {
        if (shopInfo != null) {
            // A null or empty name falls back to a fixed literal.
            shopNameText.setText(TextUtils.isEmpty(shopInfo.shopName) ? "未命名" : shopInfo.shopName);

            // Loaded without a listener, so this overload never hides the view.
            ImageFetcher.loadImage(shopAvatarImage, shopInfo.shopLogo);

            String shopUrl = AppUtil.appendParamForUrl(shopInfo.shopShareUrl, "wfr=BuyerQRCode");
            qrCodeImage.setImageBitmap(createQrCode(shopUrl, true));

            if (categories == null || categories.isEmpty()) {
                showDefaultLayout();
            } else {
                loadProductImages(categories);
            }
        }
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * Starts at 3 and is reset to 3 by each tracked bindShop. Each final image set through
     * logoListener first checks for zero, then decrements. The view is hidden only when an image
     * arrives after the count has already reached zero.
     */
    AtomicInteger pendingCount = new AtomicInteger(3);
    /**
     * Set by each three-argument bindShop and read only while product pictures are chosen, to
     * decide whether pendingCount is lowered by 2.
     */
    private boolean allowFewerImages = false;

    public void bindShop(WeiShopDetailInfoBean shopInfo, List<WeiShopDetailProductCategoryBean> categories, boolean allowFewers) {
        allowFewerImages = allowFewers;
        // Reset before the null check, so even a null shopInfo resets the counter and the flag.
        pendingCount.set(3);
        if (shopInfo != null) {
            // The listener is built once per view and reused by later binds; it is attached to the
            // logo and to every product image loaded with tracking.
            if (logoListener == null) {
                logoListener = new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Trace with all pictures found: the logo and three products see counts 3,
                        // 2, 1 and 0 when they check, so the fourth final image hides the view.
                        if (pendingCount.get() == 0) {
                            hide();
                        }
                        pendingCount.decrementAndGet();
                    }
                };
            }
            shopNameText.setText(TextUtils.isEmpty(shopInfo.shopName) ? "未命名" : shopInfo.shopName);

            // The logo loads with the tracking listener, so it counts toward pendingCount like the
            // product images.
            WdFetcherBuilder request = WdFetcherBuilder.newBuilderWithString(shopInfo.shopLogo).setControllerListener(logoListener);

            shopAvatarImage.load(request);

            String shopUrl = AppUtil.appendParamForUrl(shopInfo.shopShareUrl, "wfr=BuyerQRCode");
            qrCodeImage.setImageBitmap(createQrCode(shopUrl, true));

            if (categories == null || categories.isEmpty()) {
                showDefaultLayout();
            } else {
                loadProductImages(categories, logoListener);
            }
        }
    }

    /**
     * Stays null until the first three-argument bindShop with a non-null shopInfo.
     */
    private ControllerListener logoListener;

    private void loadProductImages(List<WeiShopDetailProductCategoryBean> productCategories, final ControllerListener controllerListener) {
        String imgOne = null;
        String imgTwo = null;
        String imgThree = null;
        // Copied so the removals below do not touch the caller's list.
        List<WeiShopDetailProductCategoryBean> unSafe = new ArrayList<WeiShopDetailProductCategoryBean>(
                productCategories);
        WeiShopDetailProductCategoryBean newGoods = new WeiShopDetailProductCategoryBean();
        newGoods.id = "-3";
        newGoods.name = "上新促销";
        // Removes every entry equal to a template bean with id "-3" and a fixed name; which
        // entries match depends on the bean's equals.
        unSafe.removeAll(Collections.singleton(newGoods));
        // Nulls are removed so the loop can read category.items without a check.
        unSafe.removeAll(Collections.singleton(null));
        if (unSafe != null && !unSafe.isEmpty()) {
            for (WeiShopDetailProductCategoryBean category : unSafe) {
                List<WeiShopCommodityBean> items = category.items;
                if (items != null && items.size() > 0) {
                    for (WeiShopCommodityBean item : items) {
                        if (item == null) {
                            continue;
                        }

                        // Slots fill in order. An item with an empty main picture leaves the
                        // current slot empty, so the next item tries the same slot. Once all three
                        // are filled, the break leaves this category's items.
                        if (TextUtils.isEmpty(imgOne)) {
                            imgOne = item.itemMainPic;
                        } else if (TextUtils.isEmpty(imgTwo)) {
                            imgTwo = item.itemMainPic;
                        } else if (TextUtils.isEmpty(imgThree)) {
                            imgThree = item.itemMainPic;
                        } else {
                            break;
                        }
                    }
                }
                // Moves on to the next category until all three slots are filled; a full set stops
                // the scan.
                if (TextUtils.isEmpty(imgOne) || TextUtils.isEmpty(imgTwo) || TextUtils.isEmpty(imgThree)) {
                    continue;
                } else {
                    break;
                }
            }

            // With fewer than three pictures only the first is loaded, so when this is allowed the
            // counter drops to 1. The logo then takes it to 0, and the first product's callback
            // hides the view. Without the flag the counter stays at 3, and two callbacks never
            // bring it to zero.
            if((TextUtils.isEmpty(imgTwo) || TextUtils.isEmpty(imgThree)) && allowFewerImages == true){
                pendingCount.addAndGet(-2);
            }

            if (TextUtils.isEmpty(imgOne)) {
                showDefaultLayout();
            } else {
                // A null listener means the untracked overload, so these loads go straight through
                // ImageFetcher.
                if(controllerListener != null){
                    WdFetcherBuilder request = WdFetcherBuilder.newBuilderWithString(imgOne).setControllerListener(controllerListener);

                    productImageOne.load(request);
                }else{
                    ImageFetcher.loadImage(productImageOne, imgOne);
                }

                // The small tiles are used only as a pair. If either picture is missing, both are
                // dropped and the view switches to the single wide layout, even when the other one
                // was found.
                if (!TextUtils.isEmpty(imgTwo) && !TextUtils.isEmpty(imgThree)) {
                    if(controllerListener != null){
                        WdFetcherBuilder request = WdFetcherBuilder.newBuilderWithString(imgTwo).setControllerListener(controllerListener);

                        productImageTwo.load(request);

                        request = WdFetcherBuilder.newBuilderWithString(imgThree).setControllerListener(controllerListener);

                        productImageThree.load(request);
                    }else{
                        ImageFetcher.loadImage(productImageTwo, imgTwo);
                        ImageFetcher.loadImage(productImageThree, imgThree);
                    }
                } else {
                    // The first picture has already been loaded above; it is now shown at full
                    // width.
                    showDefaultLayout();
                }
            }
        } else {
            showDefaultLayout();
        }
    }

    private void loadProductImages(List<WeiShopDetailProductCategoryBean> productCategories){
        // Untracked variant used by the two-argument bindShop.
        loadProductImages(productCategories, null);
    }

    private void showDefaultLayout() {
        productImageTwo.setVisibility(GONE);
        productImageThree.setVisibility(GONE);
        ViewGroup.LayoutParams layoutParams = productImageOne.getLayoutParams();
        // Full screen width with a 1.6 to 1 aspect ratio: 1080 px wide gives 675 px tall. The
        // small tiles are GONE, so they take no space.
        layoutParams.width = AppUtil.getScreenWidth(getContext());
        layoutParams.height = (int) (layoutParams.width / 1.6);
        productImageOne.setLayoutParams(layoutParams);
    }
}

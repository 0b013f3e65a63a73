/*
 * Shop activity share view that tells the caller when it is ready to be captured. bind sets the
 * shop name, starts loading a full-screen background and the shop logo, and generates a QR code
 * with a logo. Each image's final-image callback sets its own flag and calls checkImagesLoaded.
 * Once both flags are set and the QR code is ready, onReady is posted once with a 500 ms delay;
 * while the QR code is not ready, the check reposts itself every 200 ms. getFixedView draws the
 * view as it is, without the base class's foreground and background swap.
 */
package com.fenvolin.qualator.buyer.view.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.shop.ShopActivityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShopActivityShareView extends AbsShareView {
    protected ImageView qrCodeImage;
    private WdImageView bgImage;
    private WdImageView shopLogoImage;
    private TextView shopNameText;
    /**
     * Written by image-loader callbacks and read by checkImagesLoaded; volatile makes each write
     * visible to whichever thread runs the check. Neither flag is ever cleared, so both stay set
     * across later bind calls.
     */
    private volatile boolean bgImageLoaded;
    private volatile boolean shopLogoLoaded;

    public ShopActivityShareView(Context context) {
        super(context);
    }

    public ShopActivityShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Unlike the other share views, no foreground overlay is set here, which matches the
        // getFixedView override that does no color swap.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_shop_activity_share_qr, this);
        bgImage = (WdImageView) findViewById(R.id.bg_img);
        shopLogoImage = (WdImageView) findViewById(R.id.shop_logo);
        shopNameText = (TextView) findViewById(R.id.shop_name);
        qrCodeImage = (ImageView) findViewById(R.id.wdb_img_qrcode);
        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
        // The background image fills the screen width and the screen height less 12 dp.
        layoutParams.width = AppUtil.getScreenWidth(getContext());
        layoutParams.height = AppUtil.getScreenHeight(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 12.0F);
        bgImage.setLayoutParams(layoutParams);
    }

    /**
     * Stored by bind and read when the delayed runnable runs, not when it is posted.
     */
    private ReadyCallback readyCallback;
    /**
     * Set when the delayed onReady is posted, so onReady is posted at most once.
     */
    private boolean callbackSent;

    /**
     * Invoked through the view's message queue via postDelayed, once both images and the QR code
     * are ready.
     */
    public interface ReadyCallback {
        public void onReady();
    }

    public void bind(final ShopActivityBean shopActivityBean, ReadyCallback readyCallback) {
        // A null bean does nothing: no callback is stored, and this call never leads to onReady.
        if (shopActivityBean != null) {
            this.readyCallback = readyCallback;
            shopNameText.setText(shopActivityBean.shopName);
            int targetWidth = AppUtil.getScreenWidth(getContext());
            int targetHeight = AppUtil.getScreenHeight(getContext());
            // The background is requested at full screen size; only its final-image callback
            // affects readiness.
            bgImage.showImgWithUri(shopActivityBean.bgImgUrl,
                    com.qualator.wdimage.imagelib.WdImageLib.getInstance().getDefaultOptions(),
                    targetWidth,
                    targetHeight,
                    false,
                    null,
                    new ControllerListener() {
                        @Override
                        public void onSubmit(String id, Object callerContext) {

                        }

                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            // Only success sets this flag, and onFailure below leaves it false, so
                            // a failed background load means onReady is never posted.
                            bgImageLoaded = true;
                            checkImagesLoaded();
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {

                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }

                        @Override
                        public void onRelease(String id) {

                        }
                    },
                    null,
                    null);
            // If generation returns null while both images do load, the check keeps reposting
            // itself every 200 ms.
            qrCodeImage.setImageBitmap(createQrCode(shopActivityBean.shopUrl, true));
            shopLogoImage.showImgWithUri(shopActivityBean.shopLogo, new ControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                    Log.i("showImg", "onSubmit");
                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    Log.i("showImg", "onFinalImageSet");
                    // As with the background, a logo failure only logs, so a logo that fails to
                    // load keeps onReady from firing.
                    shopLogoLoaded = true;
                    checkImagesLoaded();
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    Log.i("showImg", "onIntermediateImageSet");
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    Log.i("showImg", "onIntermediateImageFailed" + throwable.getMessage());
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    Log.i("showImg", "onFailure" + throwable.getMessage());
                }

                @Override
                public void onRelease(String id) {
                    Log.i("showImg", "onRelease" + id);
                }
            });
        }
    }

    private void checkImagesLoaded() {
        if (bgImageLoaded && shopLogoLoaded) {
            // While the QR is not ready, the check is reposted every 200 ms and the callback
            // post below waits for a later pass.
            if (!isQrCodeReady()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkImagesLoaded();
                    }
                }, 200);
                return;
            }
            // Because callbackSent stays true for the life of this view, a second bind with a new
            // callback gets no onReady either.
            if (readyCallback != null && !callbackSent) {
                Log.i("showImg", "showImg");
                callbackSent = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readyCallback.onReady();
                    }
                }, 500);
            }
        } else {
            // Logged while one image is still missing; the second callback to arrive completes the
            // check.
            Log.i("showImg", "isBgImgOk:" + bgImageLoaded + "__isShopLogoOk" + shopLogoLoaded);
        }
    }

    @Override
    public Bitmap getFixedView() {
        // Same readiness gate as the base class; the snapshot shows whatever foreground and
        // background are current.
        if (!isQrCodeReady()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Bitmap drawnBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(drawnBitmap);
            layout(getLeft(), getTop(), getRight(), getBottom());
            draw(canvas);
            bitmap = drawnBitmap;
        } catch (Exception e) {
        }
        return bitmap;
    }
}

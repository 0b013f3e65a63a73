/*
 * Share card showing a shop's name, background image, logo and a QR code for the shop URL. The
 * init hook inflates the layout and sizes the background to the screen. bindData fills the views
 * and starts both image loads. Each load's final-image callback calls tryNotifyReady, which waits
 * for both images and the QR code and then calls onReady once. After that, getFixedView can render
 * the card into a bitmap.
 */
package com.jalnelix.android.wdb.webview.view;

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
import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.webview.R;
import com.fenvolin.qualator.buyer.model.shop.ShopActivityBean;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShopActivityShareView extends AbsShareView {

	protected ImageView qrCodeView;
	private WdImageView bgImageView;
	private WdImageView shopLogoView;
	private TextView shopNameView;

	/**
	 * Written from image-load callbacks; readiness requires both to be true.
	 */
	private volatile boolean bgImageLoaded;
	private volatile boolean shopLogoLoaded;

	private LoadCallback readyListener;
	/**
	 * Set before the delayed onReady is posted, so a later tryNotifyReady call cannot post a
	 * second one.
	 */
	private boolean readyNotified;

    public ShopActivityShareView(Context context) {
        super(context);
    }

    public ShopActivityShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected void init() {

		LayoutInflater.from(getContext()).inflate(R.layout.wdb_webview_shop_activity_share_qr, this);

        this.bgImageView = findViewById(R.id.bg_img);
        this.shopLogoView = findViewById(R.id.shop_logo);
        this.shopNameView = findViewById(R.id.shop_name);
        this.qrCodeView = findViewById(R.id.wdb_img_qrcode);

		ViewGroup.LayoutParams params = bgImageView.getLayoutParams();
		params.width = AppUtil.getScreenWidth(getContext());
		// The background is the screen height minus 12dp, converted to pixels.
		params.height = AppUtil.getScreenHeight(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 12);
		bgImageView.setLayoutParams(params);
	}

	public void bindData(final ShopActivityBean shopActivityBean, final LoadCallback listener) {

		// A null bean returns before the listener is stored, so onReady never fires.
		if (shopActivityBean == null) {
			return;
		}
		readyListener = listener;

		shopNameView.setText(shopActivityBean.shopName);

		int width = AppUtil.getScreenWidth(getContext());
		int height = AppUtil.getScreenHeight(getContext());

		// Only onFinalImageSet moves readiness forward. If either image fails, onReady is never
		// called.
		bgImageView.showImgWithUri(shopActivityBean.bgImgUrl, WdImage.getInstance().getImgFormat(), width, height, false, null, new ControllerListener() {
			@Override
			public void onSubmit(String id, Object callerContext) {

			}

			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
				bgImageLoaded = true;

				tryNotifyReady();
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
		}, null, null);

		qrCodeView.setImageBitmap(buildQRCode(shopActivityBean.shopUrl, true));

		shopLogoView.showImgWithUri(shopActivityBean.shopLogo, new ControllerListener() {
			@Override
			public void onSubmit(String id, Object callerContext) {
				Log.i("showImg","onSubmit");
			}

			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
				Log.i("showImg","onFinalImageSet");
				shopLogoLoaded = true;

				tryNotifyReady();
			}

			@Override
			public void onIntermediateImageSet(String id, Object imageInfo) {
				Log.i("showImg","onIntermediateImageSet");
			}

			@Override
			public void onIntermediateImageFailed(String id, Throwable throwable) {
				Log.i("showImg","onIntermediateImageFailed"+throwable.getMessage());
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				Log.i("showImg","onFailure"+throwable.getMessage());
			}

			@Override
			public void onRelease(String id) {
				Log.i("showImg","onRelease"+id);
			}
		});

	}

	/**
	 * Checks run in order: both images first, then the QR code, polled every 200ms until
	 * ismQRCodeOK is true. Only then is onReady posted, 500ms later, at most once.
	 */
	private void tryNotifyReady() {

		if (!bgImageLoaded || !shopLogoLoaded) {
			Log.i("showImg", "isBgImgOk:" + bgImageLoaded + "__isShopLogoOk" + shopLogoLoaded);
			return;
		}

		if(!ismQRCodeOK()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryNotifyReady();
                }
            }, 200);
            return;
        }

		if (readyListener != null && !readyNotified) {
			Log.i("showImg", "showImg");
			readyNotified = true;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					readyListener.onReady();
				}
			}, 500);
		}
	}

    @Override
    public Bitmap getFixedView() {
        // Returns null until the QR code is ready or if creating the bitmap throws. It uses the
        // measured size, so the view must have been measured first. RGB_565 keeps no alpha.
        if(!ismQRCodeOK()){
            return  null;
        }
        try {
            Bitmap b = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
                    Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            // Lays the view out again at its current bounds before drawing it into the bitmap
            // canvas.
            layout(getLeft(), getTop(), getRight(), getBottom());
            draw(c);
            return b;
        } catch (Exception e) {
            return  null;
        }
	}


	public interface LoadCallback {
		void onReady();
	}

}

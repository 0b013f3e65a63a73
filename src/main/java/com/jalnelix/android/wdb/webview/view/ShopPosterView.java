/*
 * Poster view that shows one screen-sized background image and reports when it has loaded.
 * loadImage starts the load and stores the listener. The final-image callback calls
 * tryNotifyReady, which posts onReady 500ms later. getFixedView then draws the view into a
 * screen-sized bitmap.
 */
package com.jalnelix.android.wdb.webview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.ControllerListener;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.webview.R;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShopPosterView extends FrameLayout {

    private WdImageView imageView;

    /**
     * Written from the image-load callback; onReady waits for it.
     */
    private volatile boolean bgImageLoaded;
    private PosterReadyListener readyListener;
    /**
     * Set only when the delayed runnable runs, not when it is posted.
     */
    private boolean readyNotified;

    public ShopPosterView(Context context) {
        super(context);
        initView();
    }

    public ShopPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_webview_shop_poster_view, this);

        imageView = findViewById(R.id.main_pic);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = AppUtil.getScreenWidth(getContext());
        params.height = AppUtil.getScreenHeight(getContext());
        // Sized to the full screen, matching the bitmap size used in getFixedView.
        imageView.setLayoutParams(params);
    }

    public void loadImage(String bgImgUrl, final PosterReadyListener readyListener) {
        // An empty or null URL returns before the listener is stored, so onReady never fires.
        if (TextUtils.isEmpty(bgImgUrl)) {
            return;
        }

        this.readyListener = readyListener;

        int width = AppUtil.getScreenWidth(getContext());
        int height = AppUtil.getScreenHeight(getContext());

        // Only onFinalImageSet advances readiness. On failure, no callback reaches the listener.
        imageView.showImgWithUri(bgImgUrl, WdImage.getInstance().getImgFormat(), width, height, false, null, new ControllerListener() {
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
    }

    /**
     * Returns early until the image is loaded, and also when there is no listener or it has
     * already been notified.
     */
    private void tryNotifyReady() {
        if(!bgImageLoaded) {
            Log.i("showImg", "isBgImgOk:" + bgImageLoaded);
            return;
        }

        if(readyListener == null || readyNotified){
            return;
        }

        Log.i("showImg", "showImg");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                readyNotified = true;
                readyListener.onReady();
            }
        }, 500);

    }


    /**
     * The bitmap uses the screen size, not the measured size. ARGB_8888 keeps alpha. Any exception
     * thrown while creating or drawing gives null.
     */
    public Bitmap getFixedView() {
        try {
            Bitmap b = Bitmap.createBitmap(AppUtil.getScreenWidth(getContext()), AppUtil.getScreenHeight(getContext()),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            layout(getLeft(), getTop(), getRight(), getBottom());
            draw(c);
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    public interface PosterReadyListener {
        void onReady();
    }

}

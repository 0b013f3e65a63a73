/*
 * Loads a poster image at screen size and turns itself into a screen-sized bitmap. A dialog calls
 * loadPoster with a callback; when the image library reports the final image set,
 * dispatchReadyCallback posts onReady half a second later, and the dialog then calls getFixedView
 * to draw the view into a new bitmap. The callback, the loaded flag and the dispatched flag are
 * the state shared between these steps.
 */
package com.fenvolin.qualator.buyer.dialog.share;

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

import com.facebook.drawee.controller.BaseControllerListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShopPosterView extends FrameLayout {

    private ImageReadyCallback readyCallback;
    /**
     * Set on the image loader's callback and read in dispatchReadyCallback, hence volatile.
     */
    private volatile  boolean bgImageLoaded;
    /**
     * Set only inside the delayed runnable, after which later dispatches return early.
     */
    private boolean callbackDispatched;

    private WdImageView mainPicView;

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

        LayoutInflater.from(getContext()).inflate(R.layout.wdb_shop_poster_view, this);
        mainPicView = findViewById(R.id.main_pic);
        // The image view is forced to the full screen size, so the poster fills the area that
        // getFixedView later captures.
        ViewGroup.LayoutParams lp = mainPicView.getLayoutParams();
        lp.width = AppUtil.getScreenWidth(getContext());
        lp.height = AppUtil.getScreenHeight(getContext());
        mainPicView.setLayoutParams(lp);
    }

    public void loadPoster(String posterUrl, ImageReadyCallback callback) {

        // With an empty URL the callback is never stored, so onReady never fires.
        if (TextUtils.isEmpty(posterUrl)) {
            return;
        }

        this.readyCallback = callback;

        int screenWidth = AppUtil.getScreenWidth(getContext());
        int screenHeight = AppUtil.getScreenHeight(getContext());
        // The requested size matches the screen, the same size as the later snapshot.
        mainPicView.showImgWithUri(posterUrl, WdImage.getInstance().getImgFormat(), screenWidth, screenHeight, false, null, new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                bgImageLoaded = true;
                dispatchReadyCallback();
            }
        }, null, null);
    }

    // Notifies the callback once, shortly after the background image has loaded
    private void dispatchReadyCallback() {

        if (!bgImageLoaded) {
            Log.i("showImg", "isBgImgOk:" + bgImageLoaded);
            return;
        }

        if (readyCallback == null || callbackDispatched) {
            return;
        }
        Log.i("showImg", "showImg");
        // The 500 ms delay gives the view time to draw the new image before the caller snapshots
        // it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                callbackDispatched = true;
                readyCallback.onReady();
            }
        }, 500);
    }

    public  interface ImageReadyCallback {
        void onReady();
    }

    public Bitmap getFixedView() {
        Bitmap bitmap = null;
        try {
            // The bitmap always has the screen's size; at 1080x1920 and 4 bytes per pixel in
            // ARGB_8888 that is 8,294,400 bytes.
            bitmap = Bitmap.createBitmap(AppUtil.getScreenWidth(getContext()), AppUtil.getScreenHeight(getContext()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Re-applies the current bounds so the children are positioned before drawing.
            layout(getLeft(), getTop(), getRight(), getBottom());
            draw(canvas);
        } catch (Exception e) {
            // Any exception while creating or drawing yields null, which callers treat as not
            // ready.
            bitmap = null;
        }
        return bitmap;
    }

}

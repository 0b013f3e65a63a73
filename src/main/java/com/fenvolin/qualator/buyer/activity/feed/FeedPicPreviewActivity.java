/*
 * Shows one image full-screen from the URL passed in the PREVIEW_URL_KEY extra, loaded at the
 * display width. A single tap on the image closes the screen with a fade-out. Every touch goes to
 * the SwipeWindowHelper first, and the normal dispatch runs only when the helper does not consume
 * it. The helper can hand events back through superEventDispatch. It is created in onCreate and
 * released in onDestroy.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableDrawee;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableGestureHelper;

public class FeedPicPreviewActivity extends Activity implements ISwipeBack {

    public static final String PREVIEW_URL_KEY = "preview_url";
    private ZoomableDrawee previewImage;
    private SwipeWindowHelper swipeWindowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wdb_feed_pic_preview_layout);
        previewImage = findViewById(R.id.wdb_feed_pic_preview_img);
        String previewImgUrl = getIntent().getStringExtra(PREVIEW_URL_KEY);
        if (!TextUtils.isEmpty(previewImgUrl)) {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            // With an empty or missing URL nothing is loaded, but the tap-to-close and swipe
            // handling are still set up.
            previewImage.showImgWithUri(previewImgUrl, width, 0);
        }
        previewImage.setOnTapListener(new ZoomableGestureHelper.OnSingleTapListener() {
            @Override
            public boolean onSingleTap(MotionEvent e) {
                finish();
                return true;
            }
        });

        swipeWindowHelper = new SwipeWindowHelper(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that this exit animation is the one applied: no enter
        // animation, and the closing screen fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Short-circuit: when the helper returns true, the event never reaches the view hierarchy.
        return swipeWindowHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the activity's own teardown.
        swipeWindowHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent event) {
        // Calls the superclass directly so that events forwarded by the helper skip the overridden
        // dispatchTouchEvent and are not fed back into processTouchEvent.
        super.dispatchTouchEvent(event);
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }
}

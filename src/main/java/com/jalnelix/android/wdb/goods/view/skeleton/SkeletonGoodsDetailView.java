/*
 * Placeholder layout that is shown or hidden through the SkeletonView methods and takes every
 * touch while it is visible. When a remote config flag is on, setData fetches the image at the
 * given URL, using its w and h query parameters as the target size, and draws a copy into the head
 * image.
 */
package com.jalnelix.android.wdb.goods.view.skeleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.lang.ref.SoftReference;

/**
 * 骨架屏
 */
public class SkeletonGoodsDetailView extends FrameLayout implements SkeletonView<String> {
    private static final String TAG = "SkeletonGoodsDetailView";

    public SkeletonGoodsDetailView(Context context) {
        this(context, null);
    }

    public SkeletonGoodsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wdb_goods_skeleton_layout, this, true);
    }


    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // GONE also removes the view from layout, not just from sight.
        setVisibility(View.GONE);
    }

    @Override
    public void setData(String url) {
        Log.d(TAG, "setData time =" + System.currentTimeMillis() + "setData: url= " + url);

        // An empty or null URL leaves the layout as inflated, without reading the config.
        if (TextUtils.isEmpty(url)) return;
        Boolean open = ConfigCenter.getInstance().getConfigSync(getContext(), "SkeletonScreenOpen", Boolean.class);
        // A missing flag counts as off, so the fetch runs only when the config returns true.
        if (open != null && open) {
            final WDImageView headImage = findViewById(R.id.head_img);
            headImage.setResizeDownload(false);
            // A missing or non-numeric w or h throws NumberFormatException, which is caught below
            // and leaves 0. For example, ?w=750&h=1334 gives 750×1334, while ?w=750 gives 750×0
            // because width was set before the failure.
            int width = 0, height = 0;
            try {
                Uri uri = Uri.parse(url);
                width = Integer.valueOf(uri.getQueryParameter("w"));
                height = Integer.valueOf(uri.getQueryParameter("h"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            WdFetcherBuilder.newBuilderWithString(url)
                    .setWidth(width).setHeight(height)
                    .setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String uri, Bitmap bitmap) {
                            Log.d("wdImage", "success uri=" + uri + "----bitmap =" + bitmap);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // The bitmap is copied as mutable before it is set, so the head
                                // image holds its own pixels rather than the fetcher's bitmap.
                                SoftReference<Bitmap> bg = new SoftReference<>(bitmap.copy(bitmap.getConfig(), true));
                                headImage.setImageBitmap(bg.get());
                            }
                        }

                        @Override
                        public void onFetchFailed(String uri) {
                            Log.d("wdImage", "onFetchFailed uri=" + uri);
                        }

                        @Override
                        public void onCanceled(String uri) {
                            Log.d("wdImage", "onCanceled uri=" + uri);
                        }
                    }).setFetchBehavior(new FetchImgForCallback()).build().performFetch();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means no child of the skeleton ever receives a touch event.
        return true;
    }
}

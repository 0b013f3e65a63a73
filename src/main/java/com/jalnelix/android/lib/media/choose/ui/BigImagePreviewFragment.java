/*
 * Preview page for a still image in a PhotoView. loadImage asks BitmapLoader for the asset's
 * bitmap sized to the screen, records its generation id, and on the UI thread shows it, starts the
 * postponed enter transition and hides the host's loading indicator. On failure it still starts
 * the transition and hides the indicator. onResume reloads when the shown bitmap's generation id
 * no longer matches the recorded one, and resetPage sets the zoom back to 1.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.ui.widget.FingerDragHelper;
import com.jalnelix.android.lib.media.choose.ui.widget.photoview.OnViewTapListener;
import com.jalnelix.android.lib.media.choose.ui.widget.photoview.PhotoView;

import melrelor.loader.BitmapLoader;
import melrelor.pager.PageResetListener;
import melrelor.preview.BitmapLoadCallback;
import melrelor.request.RequestParam;

public class BigImagePreviewFragment extends BigPreViewFragment implements PageResetListener {

    private PhotoView photoView;
    private BitmapLoadCallback loadCallback;
    /**
     * Bitmap.getGenerationId changes whenever the bitmap's pixels change, so a mismatch in
     * onResume means the shown content is not the loaded one.
     */
    private int generationId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.choose_fragment_big_image_preview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FingerDragHelper dragHelper = view.findViewById(R.id.choose_finger_drag_layout);
        // Assigns the field; the local copy is used by the rest of this method.
        photoView = this.photoView = (PhotoView) view.findViewById(R.id.choose_bigimage_item);

        // A tap asks the host BigViewPreviewActivity to call setViewsVisible; other hosts ignore
        // it.
        photoView.setOnViewTapListener(new OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BigViewPreviewActivity) {
                    ((BigViewPreviewActivity) activity).setViewsVisible();
                }
            }
        });
        loadImage();

        dragHelper.setOnAlphaChangeListener((event, distance) -> onDragAlpha(event, distance));
    }

    private void onDragAlpha(MotionEvent event, float distance) {
        float alpha = 1 - (Math.abs(distance) / ScreenUtils.getPhoneHeight(getContext()));
        // Screen height 0 with a drag of 0 gives 0/0, so NaN; it is skipped so it never reaches
        // alpha or scale.
        if (Float.isNaN(alpha)) return;
        setPreviewAlpha(alpha);

        if (photoView.getVisibility() == View.VISIBLE) {
            photoView.setScaleY(alpha);
            photoView.setScaleX(alpha);
        }
    }

    private void loadImage() {

        Uri uri = asset.getUri();

        // Screen width and height are passed to BitmapLoader along with the URI.
        int screenWidth = ScreenUtils.getPhoneWidth(getActivity());
        int screenHeight = ScreenUtils.getPhoneHeight(getActivity());

        showLoading2();

        // The callback may run off the main thread, so UI work is posted with runOnUiThread and
        // skipped when the fragment has no activity.
        BitmapLoader.loadBitmap(getContext(), uri, screenWidth, screenHeight, loadCallback = new BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, RequestParam requestParam) {

                // Recorded before posting, so onResume can compare against the bitmap this load
                // produced.
                generationId = bitmap.getGenerationId();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoView.setImageBitmap(bitmap);
                            startPostponedTransition();
                            dismissLoading2();
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(Exception e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The transition is started and loading hidden on failure too, with
                            // the PhotoView left as it was.
                            startPostponedTransition();
                            dismissLoading2();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a BitmapDrawable is checked; with no drawable or another type nothing reloads.
        Drawable drawable = photoView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap.getGenerationId() != generationId) {
                loadImage();
            }
        }
    }

    @Override
    public void resetPage() {
        if (photoView != null) {
            photoView.setScale(1f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the field's reference to the load callback.
        loadCallback = null;

        if (photoView != null) {
            photoView.destroyDrawingCache();
            // Removes the bitmap from the view after its drawing cache is destroyed.
            photoView.setImageBitmap(null);
        }
    }

}

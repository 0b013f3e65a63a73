/*
 * Shows one video asset inside the big preview screen, choosing by the asset's size between a
 * playable view and a still cover. Assets below 3840 px in both width and height get a player fed
 * with the asset URI and its thumbnail. Larger assets get only a cover image, loaded once the
 * cover view has been laid out, plus a toast. A tap on either view asks the hosting preview
 * activity to show its views, and the drag layout's callback fades and shrinks whichever view is
 * visible. On destroy the player is stopped and the drag callback is detached.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.ui.widget.FingerDragHelper;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.mediapick.ToastUtil2;

public class BigVideoPreviewFragment extends BigPreViewFragment {

    /**
     * Set in onViewCreated and nulled by releasePlayer, so nothing may use it after onDestroy.
     */
    private VDPlayerView playerView;
    private WdImageView thumbView;
    private FingerDragHelper dragHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.choose_fragment_big_video_preview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerView = view.findViewById(R.id.choose_preview_player_view);
        thumbView = view.findViewById(R.id.choose_big_video_thumb);
        // Both sides must be below 3840 for playback; a 3840x2160 video fails the width test and
        // shows only its cover.
        if (asset.getWidth() < 3840 && asset.getHeight() < 3840) {
            playerView.setVisibility(View.VISIBLE);
            playerView.setDataSource(asset.getUri(), Uri.parse(asset.getThumbnailImage()));
            thumbView.setVisibility(View.GONE);
        } else {
            playerView.setVisibility(View.GONE);
            thumbView.setVisibility(View.VISIBLE);

            //加载4k视频封面
            final WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithSource(asset.getUri());
            // The cover load waits for the first global layout so the view's measured size is
            // known.
            ViewTreeObserver viewTreeObserver = thumbView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //清除观察者，不然会多次触发OnGlobalLayout()方法
                    thumbView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The measured size is written back into the layout params before the load
                    // starts, so the image is loaded at the size laid out, e.g. 1080x607.
                    ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
                    layoutParams.height = thumbView.getMeasuredHeight();
                    layoutParams.width = thumbView.getMeasuredWidth();
                    thumbView.setLayoutParams(layoutParams);
                    thumbView.load(fetcherBuilder);
                }
            });

            ToastUtil2.showToast(view.getContext(), "4K视频暂不支持预览", Toast.LENGTH_SHORT);
        }
        playerView.setOnClickListener(this::onPlayerClick);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BigViewPreviewActivity) {
                    ((BigViewPreviewActivity) activity).setViewsVisible();
                }
            }
        });

        dragHelper = view.findViewById(R.id.choose_finger_drag_layout);
        dragHelper.setOnAlphaChangeListener(this::onDragAlphaChanged);
    }

    private void onPlayerClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BigViewPreviewActivity) {
            ((BigViewPreviewActivity) activity).setViewsVisible();
        }
    }

    private void onDragAlphaChanged(MotionEvent event, float deltaX) {
        // Alpha falls in step with the drag distance against the screen height: with a height of
        // 2000 px, a deltaX of 500 gives 1 - 500/2000 = 0.75, and the same factor is used for the
        // scale.
        float alpha = 1 - Math.abs(deltaX) / ScreenUtils.getPhoneHeight(getContext());
        setPreviewAlpha(alpha);
        // Only the view picked in onViewCreated is scaled; the hidden one keeps its scale.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.setScaleY(alpha);
            playerView.setScaleX(alpha);
        }
        if (thumbView.getVisibility() == View.VISIBLE) {
            thumbView.setScaleY(alpha);
            thumbView.setScaleX(alpha);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Stops playback and drops the player, then clears the drag callback so the drag layout no
     * longer calls into this fragment.
     */
    private void releasePlayer() {
        if (playerView != null) {
            playerView.stop();
            playerView = null;
        }
        if (dragHelper != null) {
            dragHelper.setOnAlphaChangeListener(null);
        }
    }
}

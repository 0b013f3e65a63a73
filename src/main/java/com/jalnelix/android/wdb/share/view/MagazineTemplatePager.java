/*
 * Shows magazine poster templates in a ViewPager2 whose neighbouring pages peek in at the sides,
 * shrunk. When share id 116 is clicked, it saves a bitmap of every template to the album. setList
 * fills templateList, which the inner adapter reads, and the page callback marks the selected
 * page's MagazineScrollView and clears the previous one. Saving first asks for storage permission,
 * then captures each position from its attached holder or from a detached one built on the spot,
 * and hands each bitmap to a sharer on the io executor.
 */
package com.jalnelix.android.wdb.share.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.PermissionHelper;
import com.jalnelix.android.wdb.share.NewPosterShareDialog;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.SharerFactory;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.interfaces.Sharer;
import com.jalnelix.android.wdb.share.model.MagazineTemplateModel;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.panel.ShareClickListener;
import com.jalnelix.android.wdb.share.util.ShareUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MagazineTemplatePager extends FrameLayout implements ShareClickListener {

    private static final float TRANSFORMER_SCALE = 0.9f;
    private static final int VIEW_PAGE_MARGIN = 15;
    /**
     * Fraction of the pager width each page gets. The rest is split into equal side paddings in
     * onMeasure.
     */
    private static final float VIEW_PAGER_WIDTH_PERCENT = 0.7733333f;
    private final ViewPager2 viewPager;
    private final ViewPagerAdapter adapter;
    private final RecyclerView recyclerView;
    private final List<MagazineTemplateModel.MagazineTemplateBean> templateList = new ArrayList<>();
    /**
     * Page currently marked by markPostView, or null until a page has been selected with its
     * holder available.
     */
    private MagazineScrollView selectMagazineView;
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // The holder can be null if the selected page is not laid out yet. In that case the
            // old mark stays and nothing new is marked.
            ViewPagerAdapter.ViewHolder holder = (ViewPagerAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                return;
            }
            // Clearing before reassigning keeps at most one page marked at a time.
            if (selectMagazineView != null) {
                selectMagazineView.clearPostView();
            }
            selectMagazineView = holder.magazineView;
            selectMagazineView.markPostView();
        }
    };

    public MagazineTemplatePager(Context context) {
        super(context);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.wdb_share_poster_magazine_pager, this, true);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        // ViewPager2 keeps its RecyclerView as its first child. The padding, clipping and holder
        // lookups below rely on this cast.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);
        // With clipping off, the adjacent pages draw inside the side padding instead of being cut
        // off.
        recyclerView.setClipToPadding(false);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // The margin is given in dp and converted to pixels for the current screen density.
        compositePageTransformer.addTransformer(new MarginPageTransformer((int) ScreenUtils.dpToPx(context, VIEW_PAGE_MARGIN)));
        compositePageTransformer.addTransformer(new ScaleTransformer(TRANSFORMER_SCALE));

        viewPager.setPageTransformer(compositePageTransformer);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    public void setList(List<MagazineTemplateModel.MagazineTemplateBean> list) {
        templateList.clear();
        // The caller's list is copied, so later changes to it do not reach the adapter until
        // setList runs again.
        templateList.addAll(list);
        adapter.notifyDataSetChanged();
        // After 1.5 s the offscreen limit grows to the whole list, so more holders stay attached
        // and captureAdapter can find them. Math.max keeps an empty list at 1, because ViewPager2
        // rejects limits below 1 other than its default marker.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setOffscreenPageLimit(Math.max(list.size(), 1));
            }
        }, 1500);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            // side padding so that each page takes VIEW_PAGER_WIDTH_PERCENT of the width
            int padding = (int) (width * ((1 - VIEW_PAGER_WIDTH_PERCENT) / 2));
            // With a 1080 px width, padding is (int)(1080 × 0.11333335) = 122 on each side, which
            // leaves 836 px for the page. It is recomputed on every measure, so it follows width
            // changes.
            recyclerView.setPadding(padding, 0, padding, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onShareClick(int id, NewPosterShareDialog posterShareDialog) {
        // Only id 116 is consumed here. Returning false lets other ids go to other handling.
        if (id == 116) {
            share(posterShareDialog);
            return true;
        } else {
            return false;
        }
    }

    private void share(final NewPosterShareDialog posterShareDialog) {
        // The save runs only after the storage permission is granted. Denial and never-ask-again
        // do nothing beyond the tips the helper shows.
        new PermissionHelper.Builder().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                .neverAskTip(true, "请在设置中开启存储空间权限，以正常保存图片")
                .build().prepare(getContext(), new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted() {
                shareAdapter(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Dismissing the dialog and finishing its activity are wrapped so that
                            // a failure during teardown is ignored.
                            posterShareDialog.dismissAllowingStateLoss();
                            Activity activity = posterShareDialog.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });
            }

            @Override
            public void onDenied() {
            }

            @Override
            public void onNeverAskAgain() {
            }
        });
    }

    private void saveAlbum(Bitmap bitmap, final ShareEnd shareEnd) {
        // Wraps the bitmap in a ShareInfo of type "magazine" and passes it with id 116 and
        // shareEnd to the sharer from the factory. It is called on the io executor from
        // shareAdapter.
        SharerFactory sharerFactory = new SharerFactory();
        Sharer sharer = sharerFactory.createSharer(7);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.type = "magazine";
        shareInfo.image = bitmap;
        sharer.share(getContext(), shareInfo, 116, shareEnd);
    }

    private void shareAdapter(final Runnable end) {
        int count = adapter.getItemCount();
        // With no pages it returns before touching the toast flag, so end never runs and the
        // dialog stays open.
        if (count <= 0) {
            return;
        }
        WdShare.getInstance().setNeedShowToast(false);
        // One counter tracks capture callbacks and the other tracks save completions. For 3 pages
        // each starts at 3, and only the callback that brings it to 0 acts.
        AtomicInteger captureBarrier = new AtomicInteger(count);
        AtomicInteger toastBarrier = new AtomicInteger(count);
        for (int i = 0; i < count; i++) {
            captureAdapter(i, new MagazineShareView.CaptureRequest() {
                @Override
                public void onCapture(@Nullable Bitmap bitmap) {
                    // This fires after the last capture callback, whatever the state of the saves.
                    // end is posted so the dialog teardown runs on the UI thread.
                    if (captureBarrier.decrementAndGet() == 0) {
                        post(end);
                    }
                    // Saving each bitmap is moved off the main thread onto the shared io executor.
                    VExecutorManager.INSTANCE.io().execute(new Runnable() {
                        @Override
                        public void run() {
                            ShareEnd shareEnd = new ShareEnd() {
                                @Override
                                public void end() {
                                    // Per-item toasts were switched off before the loop. The last
                                    // end call turns them back on and shows a single "saved to
                                    // album" toast.
                                    if (toastBarrier.decrementAndGet() == 0) {
                                        Context context = getContext();
                                        if (context != null) {
                                            WdShare.getInstance().setNeedShowToast(true);
                                            ShareUtil2.showToast(context.getApplicationContext(), "图片已经保存，请到手机相册中查看", Toast.LENGTH_SHORT);
                                        }
                                    }
                                }
                            };
                            if (bitmap != null) {
                                saveAlbum(bitmap, shareEnd);
                            } else {
                                shareEnd.end();
                            }
                        }
                    });
                }
            });
        }
    }

    private void captureAdapter(final int position, final MagazineShareView.CaptureRequest captureRequest) {
        // A page that is attached, as the selected one usually is, is captured directly from its
        // live view.
        ViewPagerAdapter.ViewHolder holder = (ViewPagerAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.shareView.capture(captureRequest, 3000);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // For a page without an attached holder, a fresh holder is created and bound
                    // but never added to recyclerView. It is measured exactly to screen width and
                    // height and laid out at the origin so it has a size to capture.
                    ViewPagerAdapter.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
                    adapter.bindViewHolder(holder, position);
                    MagazineShareView shareView = holder.shareView;
                    int width = AppUtil.getScreenWidth(getContext());
                    int height = AppUtil.getScreenHeight(getContext());
                    shareView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
                    shareView.capture(captureRequest, 3000);
                }
            });
        }
    }

    public static class ScaleTransformer implements ViewPager2.PageTransformer {

        /**
         * The smallest scale, applied to pages one or more page-widths away from the centre.
         */
        private final float scaleFactor;

        ScaleTransformer(float scaleFactor) {
            this.scaleFactor = scaleFactor;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            // pages off screen keep the minimum scale; visible pages scale with their offset
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();
            // A page more than one width to the left keeps the minimum scale, pivoting on its
            // right edge so it shrinks toward the current page.
            if (position < -1f) {
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth);
                page.setPivotY(pageHeight / 2f);
            } else if (position <= 1f) {
                // Scale is interpolated linearly. With scaleFactor 0.9 and position −0.5, nearness
                // is 0.5 and scale is 0.9 + 0.5 × 0.1 = 0.95. At position 0 the scale is 1.
                float nearness = 1 - Math.abs(position);
                float scale = this.scaleFactor + nearness * (1 - this.scaleFactor);
                page.setScaleX(scale);
                page.setScaleY(scale);
                // The pivot slides from the right edge at −1 to the centre at 0 and the left edge
                // at 1. At −0.5 it is 0.75 of the width, which matches the outer branches at their
                // boundaries.
                page.setPivotX(pageWidth * ((-position * 0.5f) + 0.5f));
                page.setPivotY(pageHeight / 2f);
            } else {
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                // A page to the right of the visible range pivots on its left edge, mirroring the
                // left-hand branch.
                page.setPivotX(0);
                page.setPivotY(pageHeight / 2f);
            }
        }
    }

    class ViewPagerAdapter extends RecyclerView.Adapter<MagazineTemplatePager.ViewPagerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every page is a MagazineScrollView. The holder also exposes its share view for
            // capturing.
            return new ViewHolder(new MagazineScrollView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions map directly onto templateList, which setList replaces as a whole.
            holder.magazineView.setData(templateList.get(position));
        }

        @Override
        public int getItemCount() {
            return templateList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final MagazineScrollView magazineView;
            final MagazineShareView shareView;

            ViewHolder(MagazineScrollView magazineView) {
                super(magazineView);
                this.magazineView = magazineView;
                // The share view comes from the scroll view once, at creation. Both the live and
                // detached capture paths use it.
                this.shareView = magazineView.getShareView();
            }
        }
    }
}

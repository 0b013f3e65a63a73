/*
 * Shows a full-screen pager of images over a transparent window. The user can swipe through the
 * images, long-press one to save it, or swipe past either end to leave. The panel is chosen from
 * the launching intent and owns the URL list, the current position and the overlay UI. loadImages
 * builds one ShareElementDrawee per URL, the adapter pages them, and page changes write the
 * position back into the panel. finish stops a GIF playing on the current page before closing;
 * finishing and the overridden start methods report to ActivityStore.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.fenvolin.compat.BaseActivity;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.PreImagePanelLayout;
import com.fenvolin.qualator.buyer.view.PreViewItem;
import com.fenvolin.qualator.buyer.view.PreViewItemLayout;
import com.fenvolin.qualator.buyer.view.ShareElementDrawee;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.fenvolin.qualator.buyer.widget.adwidget.InterceptViewPager;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

import melrelor.preview.ImagePagerAdapter;

public class CommentImageActivity extends BaseActivity implements IForbidPage {
    public final static String KEY_MULTI_COMMODITY = "items";
    private InterceptViewPager viewPager;
    private List<ShareElementDrawee> drawees;
    private ImagePagerAdapter adapter;
    private PreViewItem panel;
    private String blurParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Transitions are turned off on entry and again after super.finish, so the viewer opens
        // and closes without animation.
        overridePendingTransition(0, 0);
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature fails once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity标题栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置以无标题、全屏方式显示
        super.onCreate(savedInstanceState);
        // The transparent window background lets the previous screen show behind the images.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.wdb_comment_imagepage);
        // initViews must run before bindListeners, because bindListeners uses the viewPager and
        // panel that initViews assigns.
        initViews();
        bindListeners();
    }

    @Override
    public void finish() {
        stopGifAnimation();
        super.finish();
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    private void stopGifAnimation() {
        try {
            // The panel position, which onPageSelected keeps in step with the pager, selects both
            // the URL and the drawee. Any failure, such as an out-of-range index or a missing
            // controller or animatable, is caught and printed so that finish still completes.
            int position = panel.getPosition();
            Uri uri = Uri.parse(panel.getListUrl().get(position));
            if (isGifUri(uri)) {
                Animatable animatable = drawees.get(position).getController().getAnimatable();
                animatable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isGifUri(Uri uri) {
        // Only the lowercase or all-uppercase .gif suffix matches. For example, a.gif and A.GIF
        // match, but a.gif?x=1 does not, because the query follows the extension.
        return uri != null && (uri.toString().endsWith(".gif") || uri.toString().endsWith(".GIF"));
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping the panel position current matters because the slide-end checks and
                // stopGifAnimation read it.
                panel.setPosition(position);
                WDUT.commitClickEvent("item_picture_slide");
            }
        });
        viewPager.setOnSlideEndCallBackListener(new InterceptViewPager.OnSlideEndCallBackListener() {
            @Override
            public boolean onSlideLeftEnd() {
                finish();
                return true;
            }

            @Override
            public boolean onSlideRightEnd() {
                // Swiping past the last page dismisses the panel only when it holds image info.
                // Returning false leaves the swipe unhandled.
                if (panel.getImageInfo() == null) {
                    return false;
                }
                panel.dismiss();
                return true;
            }

            @Override
            public boolean canSlideLeft(int position) {
                // The edges are judged by the panel position, not by the argument. With 5 URLs, a
                // left slide-out is allowed only at position 0 and a right slide-out only at 4.
                return panel.getPosition() == 0;
            }

            @Override
            public boolean canSlideRight(int position) {
                return panel.getPosition() == panel.getListUrl().size() - 1;
            }
        });
    }

    private void initViews() {
        viewPager = findViewById(R.id.wdb_pager);
        blurParam = getIntent().getStringExtra("imgBlur");
        // init share element panel impl
        if (getIntent().hasExtra("flutter")) {
            PreImagePanelLayout panelImage = findViewById(R.id.pre_view_item_layout2);
            panel = panelImage;
            panelImage.loadFromIntent(getIntent());
            panelImage.setVisibility(View.VISIBLE);
        } else {
            PreViewItemLayout panelComment = findViewById(R.id.pre_view_item_layout);
            panel = panelComment;
            panelComment.parseIntent(getIntent());
            panelComment.setVisibility(View.VISIBLE);
        }
        drawees = new ArrayList<>();
        loadImages();
        // The adapter is created only after drawees is filled, and setCurrentItem opens the pager
        // on the panel's starting position.
        adapter = new ImagePagerAdapter(drawees, this, viewPager, panel);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(panel.getPosition());
        adapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long-press offers to save the drawee of the pager's current page.
                panel.showSaveMenu(drawees.get(viewPager.getCurrentItem()));
                return true;
            }
        });
    }

    private void loadImages() {
        int position = panel.getPosition();
        List<String> listUrl = panel.getListUrl();
        List<Rect> rects = panel.getRects();
        Rect onlyOneRect = panel.getOnlyOneRect();
        // prepare runs even when there are no URLs; in that case the pager is given an empty
        // drawee list.
        panel.prepare();
        if (listUrl == null || listUrl.isEmpty()) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (onlyOneRect != null) {
            rects = new ArrayList<>();
        }
        for (int i = 0; i < listUrl.size(); i++) {
            String string;
            if (onlyOneRect != null) {
                rects.add(onlyOneRect);
            }

            ShareElementDrawee drawee = new ShareElementDrawee(this);
            // Only the starting page gets focus cropping, and only when AppUtil.analysisURL
            // accepts its URL. The focus point (0.5, 0) keeps the horizontal centre of the image's
            // top edge in view when it is cropped.
            if (i == position) {
                if (AppUtil.analysisURL(listUrl.get(i))) {
                    drawee.setFocusCrop(true);
                    drawee.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));
                }
                string = setImageURLWH(listUrl.get(i));
            } else {
                string = setImageURLWH(listUrl.get(i));
            }
            // 对第一张图片追加模糊参数
            if (i == 0 && blurParam != null) {
                // The separator depends on the URL: with blurParam x, a.jpg becomes a.jpg?x and
                // a.jpg?w=1 becomes a.jpg?w=1&x. If the URL is null, contains throws; the
                // exception is caught and the null is passed on as it is.
                try {
                    string += (string.contains("?") ? '&' : '?') + blurParam;
                } catch (Throwable ignored) {
                }
            }
            AppUtil.fetchImageNoWAndH(drawee, string);
            drawees.add(drawee);
        }
    }

    /**
     * A null or empty URL is returned at once. Otherwise the count of ? characters decides which
     * suffix is appended.
     */
    public String setImageURLWH(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (com.jalnelix.android.wdb.business.tool.AppUtil.countStr(url, "?") == 0) {
            url += "";
        } else {
            url += "";
        }
        return url;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system UI flags are reapplied each time the window regains focus, which keeps the
        // status bar hidden.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content draw behind the status
        // bar without a relayout when the bar hides.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start override records the launch with ActivityStore. startActivityIfNeeded records
        // first, because it returns super's result directly.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}

/*
 * Full-screen image pager that reads image URLs and the tapped thumbnail's on-screen rectangle
 * from the launching intent, builds one zoomable view per URL, and shows them in a ViewPager with
 * an "n/total" counter. When the showAnimator extra is set, opening and closing animate the
 * current page between the thumbnail rectangle and the full screen size, and exiting finishes the
 * activity 300 ms after the 400 ms shrink animation starts. A long press opens a one-item action
 * sheet, and the save button also saves the current page's URL. initViews must run before
 * bindListeners, because the listeners attach to the adapter and pager that initViews creates.
 */
package com.jalnelix.expcommunity.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.PhotoPagerAdapter;
import com.fenvolin.qualator.buyer.dialog.ActionSheetDialog;
import melrelor.admin.ImageSaver;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.view.FixRegionDecodeZoomableDrawee;

import java.util.ArrayList;
import java.util.List;

@Deprecated//以前的
public class CommentImageActivity extends Activity {
    RelativeLayout rootLayout;
    /**
     * One view per entry of urls, in the same order, so a page index addresses both lists.
     */
    private List<FixRegionDecodeZoomableDrawee> drawees;
    private List<String> urls;
    private List<String> lowUrls;
    /**
     * Index of the visible page, seeded from the "position" extra and kept current by
     * onPageSelected; the animation resizes the view at this index.
     */
    private int position;
    private PhotoPagerAdapter adapter;
    private TextView pageNumber;
    private ImageView saveButton;
    /**
     * left, top, width and height are the thumbnail's start rectangle in pixels; the animation
     * interpolates from them to the full screen.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    private float ratio;
    private ViewPager viewPager;
    private boolean showAnimator = false;
    private boolean isNative = false;
    private ActionSheetDialog menuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_group_comment_imagepage);
        initViews();
        bindListeners();
        // This does nothing unless the showAnimator extra was true.
        animateTransition(true);
        rootLayout.setBackgroundColor(0xff333333);
    }

    /**
     * Animates a value from 0 to 1 on entry or from 1 to 0 on exit, and on each frame blends the
     * thumbnail size into the screen size: with height 200, a screen height of 2000 and value 0.5,
     * the height becomes 200*0.5+2000*0.5 = 1100, and the top margin becomes top*0.5.
     */
    private void animateTransition(final boolean isEntering) {
        if (showAnimator) {
            ValueAnimator valueAnimator;
            if (isEntering) {
                valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                valueAnimator.setDuration(400);
            } else {
                valueAnimator = ValueAnimator.ofFloat(1f, 0f);
                valueAnimator.setDuration(400);
                // The background is cleared on exit so the screen behind shows through while the
                // image shrinks back.
                rootLayout.setBackgroundColor(0x00000000);
            }

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    View view = drawees.get(position);
                    Float value = (Float) valueAnimator.getAnimatedValue();
                    // Views created in createDrawees have no layout params at first, so
                    // MATCH_PARENT LinearLayout params are supplied before the cast below.
                    if (view.getLayoutParams() == null) {
                        view.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.height = (int) (height * (1 - value) + ToastUtils2.getScreenHeight(CommentImageActivity.this) * value);
                    params.width = (int) (width * (1 - value) + ToastUtils2.getScreenWidth(CommentImageActivity.this) * value);
                    params.setMargins((int) (left * (1 - value)), (int) (top * (1 - value)), 0, 0);

                    view.setLayoutParams(params);
                }
            });
            valueAnimator.start();
        }
    }

    private void bindListeners() {
        // Returning true consumes the long press so the page does not also get a click, which
        // would close the page.
        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showMenu(viewPager);
                return true;
            }
        });
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the position field in step with the pager so the exit animation resizes
                // the page that is visible.
                CommentImageActivity.this.position = position;
                // The counter is 1-based: page index 2 of 5 reads "3/5".
                pageNumber.setText((position + 1) + "/" + drawees.size());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads every intent extra with a default, but createDrawees iterates urls, so the "listUrl"
     * extra must be present.
     */
    private void initViews() {
        position = getIntent().getIntExtra("position", 0);
        ratio = getIntent().getFloatExtra("radio", 1.0f);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        left = getIntent().getIntExtra("left", 0);
        top = getIntent().getIntExtra("top", 0);
        showAnimator = getIntent().getBooleanExtra("showAnimator", false);

        urls = getIntent().getStringArrayListExtra("listUrl");
        lowUrls = getIntent().getStringArrayListExtra("listLowUrl");
        isNative = getIntent().getBooleanExtra("isNative", false);
        viewPager = findViewById(R.id.wdb_pager);
        pageNumber = findViewById(R.id.page_number);
        saveButton = findViewById(R.id.iv_save);
        rootLayout = findViewById(R.id.view);
        drawees = new ArrayList<FixRegionDecodeZoomableDrawee>();
        // The views are built before the adapter is created, so the adapter receives the complete
        // list.
        createDrawees();
        adapter = new PhotoPagerAdapter(drawees, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        pageNumber.setText((position + 1) + "/" + drawees.size());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
    }

    /**
     * The dialog is built on first use and reused afterwards; its only item saves the current
     * image and then closes the dialog.
     */
    private void showMenu(View v) {
        if (menuDialog == null) {
            menuDialog = new ActionSheetDialog(this);
            List<ActionSheetDialog.ActionItem> actionSheetList = new ArrayList<>();
            actionSheetList.add(new ActionSheetDialog.ActionItem("保存图片", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage();
                    menuDialog.dismiss();
                }
            }));

            menuDialog.setItems(actionSheetList);
        }
        menuDialog.show();
    }

    /**
     * Non-native URLs are passed through formatImageUrl before parsing; native URLs are parsed as
     * given.
     */
    private void createDrawees() {
        for (int i = 0; i < urls.size(); i++) {

            FixRegionDecodeZoomableDrawee drawee = new FixRegionDecodeZoomableDrawee(this);
            String url = urls.get(i);
            if (!isNative) {
                url = ToastUtils2.formatImageUrl(urls.get(i));
            }
            drawee.showPhoto(Uri.parse(url));
            drawees.add(drawee);
        }
    }

    /**
     * With animation on, the counter and save button are hidden, the reverse animation starts, and
     * finish runs 300 ms later.
     */
    private void exitPage() {
        if (!showAnimator) {
            finish();
        } else {
            pageNumber.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    finish();
                }
            }, 300);
            animateTransition(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!showAnimator) {
            // A zero transition replaces the default window animation only when the custom
            // animation is off.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Uses the pager's current item rather than the position field, and skips the save when that
     * index has no URL.
     */
    private void saveImage() {
        int item = viewPager.getCurrentItem();
        if (urls != null && item < urls.size()) {
            ImageSaver.downloadImage(this, urls.get(item));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With animation on, the back key goes through exitPage instead of reaching
        // super.onKeyDown.
        if (showAnimator && keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }
}

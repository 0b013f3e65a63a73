/*
 * Shows a full-screen, swipeable preview of a product's main image followed by its SKU images, and
 * returns the last page viewed as the activity result. onCreate reads the intent extras into
 * fields. PreviewPagerAdapter then uses those fields to build one ImagePreviewPagerFragment per
 * page, passing each a URL, a title and an "n/total" label. A page-change listener keeps
 * currentIndex in step with the pager, and finish() puts that index into the result before the
 * activity closes.
 */
package com.jalnelix.transaction.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

public class ImagePreviewActivity extends AppCompatActivity implements IForbidPage {


    private ViewPager viewPager;
    /**
     * Intent extra keys read in onCreate; SKU_CURRENT_INDEX is also the key of the index sent back
     * in the result.
     */
    public static final String MAIN_IMG_URL = "MAIN_IMG_URL";
    public static final String IMG_URL_LIST = "IMG_URL_LIST";
    public static final String SKU_CURRENT_INDEX = "SKU_CURRENT_INDEX";
    public static final String SKU_TITLE_LIST = "SKU_TITLE_LIST";
    //商品主图的图片地址
    private String mainImageUrl;
    //SKU列表图
    private ArrayList<String> imageUrls;
    //SKU标题列表
    private ArrayList<String> skuTitles;
    //当前选中的下标
    private int currentIndex;
    //展示方式
    private int pictureMode;

    public static final String PICTURE_MODE = "picture_mode";

    /**
     * Argument keys for the bundle handed to each ImagePreviewPagerFragment.
     */
    public static final String IMG_SKU_URL = "img_sku_url";
    public static final String IMG_SKU_TITLE = "img_sku_title";
    public static final String IMG_SKU_INDEX = "img_sku_index";

    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_image_preview);
        mainImageUrl = getIntent().getStringExtra(MAIN_IMG_URL);
        imageUrls = getIntent().getStringArrayListExtra(IMG_URL_LIST);
        skuTitles = getIntent().getStringArrayListExtra(SKU_TITLE_LIST);
        // This is a pager position: 0 is the main image and n is imageUrls entry n-1. The same
        // value is what finish() returns if the user never swipes.
        currentIndex = getIntent().getIntExtra(SKU_CURRENT_INDEX, 0);
        // Defaults to 2; getDefaultTitle only distinguishes 1 from every other value.
        pictureMode = getIntent().getIntExtra(PICTURE_MODE, 2);
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the pager has pages to move to; ViewPager clamps an
        // out-of-range index to the last page.
        viewPager.setCurrentItem(currentIndex);
        Log.e("devlog", "index:" + currentIndex + "，" + (imageUrls == null ? 0 : imageUrls.size()) + "\n" + imageUrls);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TransactionUtil.commitClickEvent("sku_pic_slide");
                // Stored so finish() can report the page the user last viewed.
                currentIndex = viewPager.getCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Constructor.
         *
         * @param fm fragment manager
         */
        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Example with imageUrls = [a, "", c]: getCount is 4 and position 0 shows
            // mainImageUrl. Position 2 reads the empty entry and falls back to mainImageUrl, and
            // its label is "3/4".
            Fragment fragment = new ImagePreviewPagerFragment();
            Bundle bundle = new Bundle();
            //如果position==0，显示商品主图
            if (position == 0) {
                bundle.putString(IMG_SKU_URL, mainImageUrl);
                bundle.putString(IMG_SKU_TITLE, getDefaultTitle());
            } else {
                if (imageUrls != null && imageUrls.size() > position - 1) {
                    //如果当前SKU图片为空，就用主图
                    bundle.putString(IMG_SKU_URL, TextUtils.isEmpty(imageUrls.get(position - 1)) ? mainImageUrl : imageUrls.get(position - 1));
                }
                // A title list shorter than the image list leaves IMG_SKU_TITLE unset for the
                // extra pages, so those fragments keep the layout's own title text.
                if (skuTitles != null && skuTitles.size() > position - 1) {
                    //如果当前SKU标题为空，就用默认标题
                    bundle.putString(IMG_SKU_TITLE, TextUtils.isEmpty(skuTitles.get(position - 1)) ? getDefaultTitle() : skuTitles.get(position - 1));
                }
            }
            bundle.putString(IMG_SKU_INDEX, position + 1 + "/" + getCount());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // With no URL list the pager is empty, so even the main image is not shown; an empty
            // list gives one page holding just the main image.
            if (imageUrls == null) {
                return 0;
            } else {
                //主图+SKU列表返回一共的张数
                return imageUrls.size() + 1;
            }
        }
    }

    private String getDefaultTitle() {
        // Gives the label for the main image and for SKU pages with an empty title. It is one
        // fixed text when there are no SKU images, otherwise a swipe hint whose wording depends on
        // whether pictureMode is 1.
        if (imageUrls == null || imageUrls.size() == 0) {
            return "商品主图";
        }
        if (pictureMode == 1) {
            return "滑动查看型号";
        } else {
            return "滑动查看规格";
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The result has to be set before super.finish() to reach the caller.
        returnResult();
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(SKU_CURRENT_INDEX, currentIndex);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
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

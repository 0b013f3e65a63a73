/*
 * Shows chat images passed as a parcelable list in a full-screen pager, one fragment per image.
 * The list comes from saved state or, on a first start, from the intent extras. The pager first
 * gets an empty list and is filled only after its first layout, when a pre-draw listener records
 * the pager height and posts KEY_LOAD_DATA. The handler then runs asyncLoadData, which measures
 * every image through fillImageDatas inside AppUtils2.executePacket and passes the result to the
 * adapter through SystemUtils.runInUIThread. mItemLock guards mItemList between that loading and
 * onDestroy.
 */
package com.fenvolin.lib.im.ui.image;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.DeviceUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息图片预览页面
 */
public class MsgScanImageActivity extends IMActivity {
    /**
     * Sent by the pre-draw listener once the pager height is known.
     */
    private static final int KEY_LOAD_DATA = 1;

    public static final String MSG_SCAN_URLS = "image_urls";
    public static final String MSG_SCAN_ITEM_POS = "image_current_pos";
    private ViewPager mViewPager;
    private ScanImageAdapter mAdapter;
    /**
     * One-based index of the shown page: onPageSelected stores position + 1 and restoring
     * subtracts 1 again, e.g. page 2 is saved as 3.
     */
    private int currentItem;
    private List<ScanImageItem> mItemList;
    /**
     * Read from MSG_SCAN_ITEM_POS in the same one-based form; 0 or less keeps the first page.
     */
    private int initItemIndex;
    private int width;
    private int height;
    private Rect mOriginRect;
    private final Object mItemLock = new Object();


    /**
     * Overriding dispatchMessage replaces the default dispatch, so only KEY_LOAD_DATA messages do
     * anything here, and Runnables posted to this handler would not be run.
     */
    private Handler handle = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == KEY_LOAD_DATA) {
                asyncLoadData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (savedInstanceState == null) {
            // Saved state takes precedence; a first start reads the same keys from the intent
            // extras.
            savedInstanceState = intent.getExtras();
        }
        if (savedInstanceState == null) {
            return;
        }
        initItemIndex = savedInstanceState.getInt(MSG_SCAN_ITEM_POS, 0);
        mItemList = savedInstanceState.getParcelableArrayList(MSG_SCAN_URLS);
        if (mItemList == null) {
            ToastUtil2.showToast(this, "图片地址异常");
            finish();
            return;
        }
        currentItem = initItemIndex;
        mViewPager = findViewById(R.id.scan_pager);
        // Each page becomes a MsgScanImageFragment, and a click on it closes the activity.
        mAdapter = new ScanImageAdapter(getSupportFragmentManager()) {
            @Override
            protected Fragment createFragment(ScanImageItem item) {
                return ScanImageFragment.newInstance(MsgScanImageFragment.class, item);
            }
        };
        width = DeviceUtils2.getScreenWidth(this);
        height = DeviceUtils2.getScreenHeight(this);
        // Starts empty so the pager can be attached before image sizes are known.
        mAdapter.setDataList(new ArrayList<ScanImageItem>());
        mViewPager.setAdapter(mAdapter);
        // Runs on the first draw pass after layout, so getHeight returns the real pager height in
        // place of the screen height read above; the listener removes itself so the load is posted
        // only once.
        mViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ImLog.debug("imageScan:caluate viewpager height");
                height = mViewPager.getHeight();
                handle.sendEmptyMessage(KEY_LOAD_DATA);
                mViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    protected int getBaseContentView() {
        return R.layout.lib_im_scan_image_activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // A negative index is saved as 0.
            outState.putInt(MSG_SCAN_ITEM_POS, currentItem < 0 ? 0 : currentItem);
            List<ScanImageItem> tmpList = new ArrayList<>();
            if (this.mItemList != null) {
                for (ScanImageItem item : this.mItemList) {
                    // Only the URLs and the save flag are copied, so the measured innerItem sizes
                    // are recomputed by fillImageDatas after restore.
                    tmpList.add(new ScanImageItem(item.smallUrl, item.bigUrl, item.isSave));
                }
            }
            outState.putParcelableArrayList(MSG_SCAN_URLS, (ArrayList<? extends Parcelable>) tmpList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing under mItemLock keeps fillImageDatas from copying the list while it is being
        // emptied.
        synchronized (mItemLock) {
            if (mItemList != null) {
                mItemList.clear();
                mItemList = null;
            }
        }
        // A load still running finds a null adapter in its UI callback and drops its result.
        mAdapter = null;
    }

    private void asyncLoadData() {
        AppUtils2.executePacket(() -> {
            // isFinishing is checked both before measuring and again on the UI thread, since the
            // activity may close in between.
            if (isFinishing()) {
                return;
            }
            // fillImageDatas returns null when the list was already cleared, and setDataList
            // ignores null.
            final List dataList = fillImageDatas();
            SystemUtils.runInUIThread(() -> {
                if (isFinishing()) {
                    return;
                }
                if (mAdapter != null) {
                    mAdapter.setDataList(dataList);
                    mAdapter.notifyDataSetChanged();
                    // An index of 0 or less leaves the pager on its first page; a positive index n
                    // selects page n minus 1, e.g. 3 opens the third image.
                    if (initItemIndex <= 0) {
                        initItemIndex = 0;
                    }
                    if (initItemIndex > 0) {
                        mViewPager.setCurrentItem(initItemIndex - 1, false);
                    }
                }
            });
        });
    }

    /**
     * Fills each item in place with pager and image sizes and returns a copy of the list. A null or
     * empty list is returned as is. smallUrl is optional, while bigUrl is always measured.
     */
    private List<ScanImageItem> fillImageDatas() {
        // The copy is taken under the lock and iterated outside it, so the size lookups run
        // without holding mItemLock; the item objects are still shared, and each gets a new
        // innerItem.
        List<ScanImageItem> items;
        synchronized (mItemLock) {
            if (mItemList == null || mItemList.isEmpty()) {
                return mItemList;
            }
            items = new ArrayList<>(mItemList);
        }
        for (ScanImageItem item : items) {
            item.innerItem = new ScanImageItem.InnerScanImageItem();
            item.innerItem.pagerWidth = width;
            item.innerItem.pagerHeight = height;
            // Without a small URL the small sizes keep their default values.
            if (!TextUtils.isEmpty(item.smallUrl)) {
                ScanUtils.ScanImageSize size = ScanUtils.getImageSize(item.smallUrl);
                item.innerItem.smallWidth = size.width;
                item.innerItem.smallHeight = size.height;
            }
            ScanUtils.ScanImageSize bigSize = ScanUtils.getImageSize(item.bigUrl);
            item.innerItem.bigWidth = bigSize.width;
            item.innerItem.bigHeight = bigSize.height;
        }
        return items;
    }

    @Override
    public void createContentView(ViewGroup layout) {
        //不需要实现
    }

    /**
     * Must stay public and static so the framework can recreate it from saved state.
     */
    public static class MsgScanImageFragment extends ScanImageFragment {

        @Override
        protected void onItemClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Closes the activity and runs its exit transition where one is set.
                ActivityCompat.finishAfterTransition(activity);
            }
        }
    }

}

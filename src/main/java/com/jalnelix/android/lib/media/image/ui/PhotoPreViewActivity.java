/*
 * Shows a swipeable preview of the PreviewItemData items passed in the intent, opening at a chosen
 * index. When there is more than one item it shows a "current/total" counter. The counter follows
 * page changes through a ViewPager2 callback. Back and OK both just close the page without a
 * result. onDestroy asks the current page's holder to release its filter before the activity goes
 * away.
 */
package com.jalnelix.android.lib.media.image.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;
import com.jalnelix.android.lib.media.image.data.PreviewItemData;
import com.jalnelix.android.lib.media.imagebox.R;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

import melrelor.imagepreview.PhotoPreviewAdapter;

public class PhotoPreViewActivity extends CreateBaseActivity {
    /**
     * 外部传入的预览图片
     */
    public static final String KEY_EXTRA_DATA = "image_preview_extra_data";

    /**
     * 预览界面首屏显示
     */
    public static final String KEY_SELECTED_INDEX = "image_preview_selected_index";

    private ViewPager2 viewPager = null;
    private PhotoPreviewAdapter adapter = null;
    private ArrayList<PreviewItemData> previewItems = null;
    private TextView countIndicator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_image_activity);
        viewPager = findViewById(R.id.image_preview_pager);
        countIndicator = findViewById(R.id.image_edit_count_indicator);
        adapter = new PhotoPreviewAdapter(this);
        viewPager.setAdapter(adapter);
        // A missing or empty list leaves the adapter as created.
        previewItems = getIntent().getParcelableArrayListExtra(KEY_EXTRA_DATA);
        int selectedIndex = getIntent().getIntExtra(KEY_SELECTED_INDEX, 0);
        if (previewItems != null && previewItems.size() > 0) {
            adapter.setPreviewItems(previewItems);
        }
        // Index 0 is already the default page; other values jump straight there without animation.
        if (selectedIndex > 0) {
            viewPager.setCurrentItem(selectedIndex, false);
        }
        // Called once directly because the page change callback is only registered below.
        updateIndicator(selectedIndex);
        findViewById(R.id.image_edit_btn_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.image_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }


    private void updateIndicator(int selectedIndex) {
        // For a selected index of 2 with 5 items the counter reads "3/5"; with one item or none it
        // is hidden.
        if (adapter.getItemCount() > 1) {
            countIndicator.setVisibility(View.VISIBLE);
            countIndicator.setText((selectedIndex + 1) + "/" + adapter.getItemCount());
        } else {
            countIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // ViewPager2 hosts its pages in an inner RecyclerView as its first child, which is how
            // the current page's holder is reached.
            View childAt = viewPager.getChildAt(0);
            if (childAt instanceof RecyclerView) {
                RecyclerView.ViewHolder viewHolder = ((RecyclerView) childAt).findViewHolderForAdapterPosition(viewPager.getCurrentItem());
                // Only the holder of the current page is released here.
                if (viewHolder instanceof PhotoPreviewAdapter.PreviewViewHolder) {
                    ((PhotoPreviewAdapter.PreviewViewHolder) viewHolder).releaseFilter();
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so super.onDestroy still runs.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs before each finish of this page.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isConfigBlackStatusBar() {
        return true;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }


    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // ActivityStore is notified after super for these two start calls, and before super in
        // startActivityIfNeeded below.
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

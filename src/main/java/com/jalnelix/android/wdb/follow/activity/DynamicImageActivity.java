/*
 * Shows images, passed as URL strings in the intent, in a swipeable pager, lets the user delete
 * the one on screen, and returns the removed URLs as the result. On launch it reads the start
 * position and URL list, builds one zoomable view per URL, and wraps those views in the pager
 * adapter. A page listener keeps the current index and the "n/total" counter in step with swipes.
 * Back, the back button and deleting the last image each finish the screen with the deleted URLs
 * under the "urls" extra.
 */
package com.jalnelix.android.wdb.follow.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.widget.adwidget.InterceptViewPager;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import java.util.ArrayList;
import java.util.List;

import melrelor.feed.RegionImagePagerAdapter;

public class DynamicImageActivity extends Activity implements IForbidPage {
    private InterceptViewPager viewPager;
    private List<RegionDecodeZoomableDrawee> drawees;
    private RegionImagePagerAdapter adapter;
    private int initialPosition;
    private int currentPosition;
    private TextView pageNumberText;
    /**
     * URLs removed so far, in deletion order. It is put into the result by all three exit paths.
     */
    private final ArrayList<String> deletedUrls = new ArrayList<>();
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_follow_dynamic_img);
        initViews();
        setupPageListener();
    }

    private void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                pageNumberText.setText((position + 1) + "/" + adapter.getCount());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
        });
    }

    private void initViews() {
        // Defaults to the first page when no position extra is given. The value is not checked
        // against the list size.
        initialPosition = getIntent().getIntExtra("position", 0);
        urls = getIntent().getStringArrayListExtra("listUrl");
        currentPosition = initialPosition;
        viewPager = findViewById(R.id.wdb_pager);
        pageNumberText = findViewById(R.id.page_number_new);
        drawees = new ArrayList<>();
        // The drawees must be built before setAdapter runs, because the adapter is created from
        // this list.
        initDrawees();
        setAdapter();
        viewPager.setCurrentItem(initialPosition);
        // The counter uses the drawee count, which is smaller than the URL count when a null URL
        // stopped the build loop early.
        pageNumberText.setText((initialPosition + 1) + "/" + drawees.size());
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("urls", deletedUrls);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                deleteCurrentImage();
            }
        });
    }

    private void initDrawees() {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            RegionDecodeZoomableDrawee zoomableDrawee = new RegionDecodeZoomableDrawee(this);
            String url = urls.get(i);
            // The first null URL stops the build, so only the entries before it get pages.
            if (url == null) {
                return;
            }
            // paths without a scheme are local files
            if (url.indexOf(":") == -1) {
                url = "file://" + url;
            }
            zoomableDrawee.showPhoto(Uri.parse(url));
            drawees.add(zoomableDrawee);
        }
    }

    private void deleteCurrentImage() {
        // With more than one page, the current image is removed in place. With only one page left,
        // deleting it closes the screen instead of leaving an empty pager.
        if (adapter.getCount() > 1) {
            deletedUrls.add(urls.get(currentPosition));
            urls.remove(currentPosition);
            adapter.removeItem(currentPosition);
            // Keeps the index in range after a removal. Deleting index 2 of 3 pages leaves 2
            // pages, so the index becomes min(2, 1) = 1. Deleting index 0 of 3 stays at 0, which
            // now shows the former second image.
            currentPosition = Math.min(currentPosition, adapter.getCount() - 1);
            viewPager.setCurrentItem(currentPosition);
            pageNumberText.setText((currentPosition + 1) + "/" + adapter.getCount());
        } else {
            // Guards the get call for when the URL list is already empty.
            if (urls.size() > 0) {
                deletedUrls.add(urls.get(currentPosition));
                urls.clear();
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("urls", deletedUrls);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setAdapter() {
        adapter = new RegionImagePagerAdapter(drawees, this);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the back button, so the caller receives the deleted URLs instead
        // of a plain cancel.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", deletedUrls);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        // Reports this activity to ActivityStore before the normal finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start override tells ActivityStore that this activity launched another one.
        // startActivityIfNeeded records before launching, and the other two record after.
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

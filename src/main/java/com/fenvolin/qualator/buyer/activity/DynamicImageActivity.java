/*
 * Full-screen pager over a list of images in which the user can delete pictures and report the
 * deletions back to the caller. The images arrive as a parcelable list with a start position. Each
 * image becomes a zoomable drawee in the pager, and the label shows the 1-based page over the
 * count. The originUri values of deleted images are returned under "urls" with RESULT_OK from the
 * back button, from system back, and when the last image is removed.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.DynamicImagePagerAdapter;
import com.fenvolin.qualator.buyer.model.ReleaseDynamicBean;
import com.fenvolin.qualator.buyer.widget.adwidget.InterceptViewPager;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import java.util.ArrayList;
import java.util.List;

public class DynamicImageActivity extends Activity {


    private List<RegionDecodeZoomableDrawee> drawees;
    private ArrayList<ReleaseDynamicBean> images;
    private InterceptViewPager imagePager;
    private DynamicImagePagerAdapter adapter;
    private int currentPosition;
    private int initialPosition;
    private TextView pageNumberView;

    // 记录删除的图片列表
    private ArrayList<String> deletedUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_dynamic_img);
        initViews();
        bindPageListener();
    }

    private void bindPageListener() {
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The label is 1-based, so page index 2 of 5 reads 3/5.
                pageNumberView.setText("" + (position+1) + "/" + adapter.getCount());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViews() {
        initialPosition = getIntent().getIntExtra("position", 0);
        currentPosition = initialPosition;
        images = getIntent().getParcelableArrayListExtra("listUrl");
        imagePager = (InterceptViewPager) findViewById(R.id.wdb_pager);
        pageNumberView = (TextView) findViewById(R.id.page_number_new);
        drawees = new ArrayList<>();
        buildDrawees();
        adapter = new DynamicImagePagerAdapter(drawees, this);
        imagePager.setAdapter(adapter);
        imagePager.setCurrentItem(initialPosition);
        pageNumberView.setText((initialPosition + 1) + "/" + drawees.size());
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("urls", deletedUrls);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentImage();
            }
        });
    }

    private void buildDrawees() {
        // 将url变成drawee
        for (int i = 0; i < images.size(); i++) {
            RegionDecodeZoomableDrawee drawee = new RegionDecodeZoomableDrawee(this);

            String originUrl = images.get(i).originUri;

            if(originUrl == null) {
                // The loop stops at the first image without an origin. Later images get no drawee,
                // so the pager may hold fewer pages than the list.
                break;
            }

            if (originUrl.indexOf(":") == -1) {
                originUrl = "file://" + originUrl;
            }
            drawee.loadImage(Uri.parse(originUrl));

            int width = images.get(i).width;
            int height = images.get(i).height;

            // The ratio is height over width, and a zero width counts as 1.0 so there is no
            // division by zero. A 400 by 1500 image gives 3.75, which is over 3, so it is
            // focus-cropped at the top centre point (0.5, 0).
            float scale = width != 0 ?
                    (float)height / (float)width : 1.0f;

            if(scale > 3) {
                drawee.setFocusCrop(true);
                drawee.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
            }

            drawees.add(drawee);
        }
    }

    private void deleteCurrentImage() {
        // With more than one image, the same index is dropped from both the adapter and images,
        // and the URL is read before the removal. Deleting index 3 of 4 leaves 3 images and moves
        // to min(3, 2) = 2.
        if (adapter.getCount() > 1) {
            adapter.removeItem(currentPosition);
            deletedUrls.add(images.get(currentPosition).originUri);
            images.remove(currentPosition);
            currentPosition = Math.min(currentPosition, adapter.getCount() - 1);
            imagePager.setCurrentItem(currentPosition);
            pageNumberView.setText("" + (currentPosition + 1) + "/" + adapter.getCount());
        } else {
            // Deleting the last image closes the page with that URL in the result, so no empty
            // pager is shown.
            deletedUrls.add(images.get(currentPosition).originUri);
            images.clear();
            Intent intent = new Intent();
            intent.putStringArrayListExtra("urls", deletedUrls);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // System back returns the deletions the same way the back button does.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", deletedUrls);
        setResult(RESULT_OK, intent);
        finish();
    }
}

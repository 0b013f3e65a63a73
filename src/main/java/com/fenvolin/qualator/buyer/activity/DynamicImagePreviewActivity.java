/*
 * Shows a swipeable pager of zoomable images from the ImagePreviewInfo passed in the intent,
 * opening at its index, and closes at once when there are no image URLs. initViews reads the
 * extras, builds one drawee per URL and hands the list to PreviewPagerAdapter. It then picks one
 * of two layouts: a plain page counter with a save icon, or, when an itemId is present, an item
 * area with a second counter that opens the goods detail page on tap. The page listener keeps
 * currentIndex and the visible counter in step and logs each slide. Saving, from the icon or from
 * the long-press sheet, asks for storage write permission and then downloads the URL at the
 * pager's current page.
 */
package com.fenvolin.qualator.buyer.activity;

import android.Manifest;
import android.graphics.PointF;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.compat.BaseActivity;
import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.PreviewPagerAdapter;
import com.fenvolin.qualator.buyer.dialog.ActionSheetDialog;
import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.fenvolin.qualator.buyer.widget.adwidget.InterceptViewPager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicImagePreviewActivity extends BaseActivity {
    public static final String EXTRA_IMGS = "imgs";
    private InterceptViewPager imagePager;
    private List<String> imageUrls;
    private List<RegionDecodeZoomableDrawee> drawees;
    private PreviewPagerAdapter pagerAdapter;
    private TextView pageNumber;//页码
    private View pageNumLayout;
    private TextView pageNumberNew;//页码
    /**
     * Zero-based page index, seeded from previewInfo.index and then updated on every page
     * selection; counters show it plus one, so index 0 of 3 images reads "1/3".
     */
    private int currentIndex = 0;
    private View itemArea;
    private TextView itemPrice;//商品价格
    private TextView itemOriginalPrice;//原价
    private TextView itemName;//商品名称
    private TextView goToItem;//立即查看
    private ImagePreviewInfo previewInfo;
    private LinearLayout saveIcon;
    private String utKey;
    private String shopId;

    /**
     * Built on the first long press and reused after that.
     */
    private ActionSheetDialog actionSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_comment_imagepage);
        initViews();
        // initViews must run first because it assigns imagePager and the views the listener reads.
        setupPageListener();
    }

    /**
     * 设置监听
     */
    private void setupPageListener() {
        // imagePager stays null when initViews finished early for lack of URLs, so no listener is
        // attached in that case.
        if (imagePager != null) {
            imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only the counter that the chosen layout made visible is refreshed; position
                    // is zero-based, so position 2 of 5 images shows "3/5".
                    if (pageNumber.getVisibility() == View.VISIBLE) {
                        pageNumber.setText((position + 1) + "/" + imageUrls.size());
                    }
                    if (pageNumLayout.getVisibility() == View.VISIBLE) {
                        pageNumberNew.setText((position + 1) + "/" + imageUrls.size());
                    }
                    currentIndex = position;
                    // Name and price come from the single previewInfo, not from the selected page.
                    if (itemArea.getVisibility() == View.VISIBLE) {
                        itemName.setText(previewInfo.itemName);
                        updatePriceText();
                    }
                    //切换图片上报
                    WDUT.commitClickEvent("item_picture_slide");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        shopId = getIntent().getStringExtra("shopId");
        // A missing extra leaves previewInfo and imageUrls null, which sends the activity down the
        // finish path below.
        previewInfo = (ImagePreviewInfo) getIntent().getSerializableExtra(EXTRA_IMGS);
        utKey = getIntent().getStringExtra("utKey");
        if (previewInfo != null && previewInfo.imageUrl != null) {
            imageUrls = previewInfo.imageUrl;
            currentIndex = previewInfo.index;
        }

        // finish() does not end onCreate, so the return is what skips the view lookups; all view
        // fields then stay null.
        if (imageUrls == null || imageUrls.isEmpty()) {
            finish();
            return;
        }
        imagePager = findViewById(R.id.wdb_pager);
        pageNumber = findViewById(R.id.page_number);
        pageNumLayout = findViewById(R.id.page_num_layout);
        pageNumberNew = findViewById(R.id.page_number_new);
        itemArea = findViewById(R.id.item_area);
        itemPrice = findViewById(R.id.item_price);
        itemOriginalPrice = findViewById(R.id.item_original_price);
        itemName = findViewById(R.id.item_name);
        goToItem = findViewById(R.id.go_to_item);
        drawees = new ArrayList<RegionDecodeZoomableDrawee>();
        buildDrawees();
        pagerAdapter = new PreviewPagerAdapter(drawees, this);
        imagePager.setAdapter(pagerAdapter);
        // Set after the adapter so the index refers to pages that already exist.
        imagePager.setCurrentItem(currentIndex);
        pagerAdapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Any page's long press opens the sheet; returning true consumes the event.
                showActionSheet(imagePager);
                return true;
            }
        });
        saveIcon = findViewById(R.id.wdb_save_icon);
        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
            }
        });
        // The two layouts exclude each other: the save icon is shown only when there is no item
        // info.
        if (previewInfo != null && !TextUtils.isEmpty(previewInfo.itemId)) {
            //商品信息
            showItemInfo();
        } else {
            //无商品信息，不显示'立即查看'和价格，显示图片页码控件
            pageNumber.setText((currentIndex + 1) + "/" + imageUrls.size());
            pageNumber.setVisibility(View.VISIBLE);
            pageNumLayout.setVisibility(View.GONE);
            itemArea.setVisibility(View.GONE);
            saveIcon.setVisibility(View.VISIBLE);

        }

    }



    /**
     * 展示商品信息
     */
    private void showItemInfo() {
        //隐藏图片页码控件
        pageNumber.setVisibility(View.GONE);
        pageNumLayout.setVisibility(View.VISIBLE);
        pageNumberNew.setText((currentIndex + 1) + "/" + imageUrls.size());
        //商品价格区域
        itemArea.setVisibility(View.VISIBLE);
        saveIcon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(previewInfo.itemId)) {
            // A tap logs the utKey event with shopId and itemId only when a utKey was passed, then
            // opens the goods detail for product_id and closes this screen.
            itemArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(utKey)) {
                        Map<String ,String> params = new HashMap<String ,String>();
                        params.put("shopId", shopId);
                        params.put("itemId", previewInfo.itemId);
                        WDUT.commitClickEvent(utKey, params);
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("product_id", previewInfo.itemId);
                    WDBRoute.goodsDetail(DynamicImagePreviewActivity.this, map);
                    finish();
                }
            });
            goToItem.setVisibility(View.VISIBLE);

        } else {
            goToItem.setVisibility(View.GONE);
        }

        //商品名称
        itemName.setText(previewInfo.itemName);
        //价格
        updatePriceText();

    }

    private void updatePriceText() {
        try {
            // An empty or null itemPoint counts as 0; a non-numeric value throws, is caught below
            // and leaves the price views as they were.
            int itemPointInt = 0;
            if (!TextUtils.isEmpty(previewInfo.itemPoint)) {
                itemPointInt = Integer.valueOf(previewInfo.itemPoint);
            }
            // The last argument is true only for a positive point count, so "150" parses to 150
            // and gives true while "0" gives false.
            PriceUtil.setPointPrice(itemPrice, itemOriginalPrice, previewInfo.itemPrice, previewInfo.itemOriginalPrice, previewInfo.itemPointPrice, itemPointInt, getResources().getString(R.string.wdb_rmb), itemPointInt > 0 ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建Drawee对象
     */
    private void buildDrawees() {
        if (imageUrls == null || imageUrls.isEmpty())
            return;
        if (imageUrls == null || imageUrls.size() == 0)
            return;
        RegionDecodeZoomableDrawee item;
        for (int i = 0; i < imageUrls.size(); i++) {
            item = new RegionDecodeZoomableDrawee(this);
            // When analysisURL returns true, the image is cropped around its top centre (x 0.5, y
            // 0) so its top edge stays visible.
            if (AppUtil.analysisURL(imageUrls.get(i))) {
                item.setFocusCrop(true);
                item.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
            }
            AppUtil.fetchImageNoWAndH(item, AppUtil.setImageURLWH(imageUrls.get(i)));
            // Drawees are added in URL order, so pager position i always maps back to
            // imageUrls.get(i), which saveCurrentImage relies on.
            drawees.add(item);
        }
    }

    /**
     * 显示actionSheet弹窗
     */
    private void showActionSheet(View view) {
        if (actionSheet == null) {
            actionSheet = new ActionSheetDialog(this);
            List<ActionSheetDialog.ActionItem> actionSheetItemList = new ArrayList<ActionSheetDialog.ActionItem>();
            actionSheetItemList.add(new ActionSheetDialog.ActionItem("保存图片", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCurrentImage();
                }
            }));
            actionSheet.setItems(actionSheetItemList);
        }
        actionSheet.show();
    }

    /**
     * 保存当前图片
     */
    private void saveCurrentImage() {
        // Captured as final so the permission callback saves the page shown at tap time even if
        // the user swipes before granting.
        final int position = imagePager.getCurrentItem();
        // The bound check keeps imageUrls.get(position) in range.
        if (imageUrls == null || position >= imageUrls.size()) {
            return;
        }
        // The download starts only in onGranted; a denial does nothing.
        WDPermissions.init(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> permissionList) {
                ImageSaveUtil.downloadImageAsyncWithToast(DynamicImagePreviewActivity.this, imageUrls.get(position), true);

            }

            @Override
            public void onDenied(List<String> permissionList) {

            }
        }).request();

    }

}

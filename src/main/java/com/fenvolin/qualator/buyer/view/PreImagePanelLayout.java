/*
 * Full-screen image preview panel. It reads image URLs, a start position, fly-in/fly-out rects and
 * optional linked product info from the launching Intent, then shows a page counter and a product
 * card. It can also save the current image and act on a QR code found in it. loadFromIntent must
 * run before the other methods, since listUrl, imageInfo and the tracking values spoor, utKey and
 * shopId are set only there; it finishes the host Activity when no URL remains. Through
 * PreViewItem a preview container reads the URLs, rects and position and pushes page changes back
 * with setPosition. The Context is cast to Activity in several places, so the view must be hosted
 * directly by one.
 */
package com.fenvolin.qualator.buyer.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.ActionSheetDialog;
import com.fenvolin.qualator.buyer.model.ExtendImagePreInfo;
import com.fenvolin.qualator.buyer.model.FlutterPreImageJsonModel;
import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.qrcode.util.QrParseCodeUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.List;

public class PreImagePanelLayout extends RelativeLayout implements PreViewItem {
    private TextView pageNumberView;
    private List<Rect> rects;// 飞入飞出动画区域
    private View pageNumLayout;

    /**
     * URLs of the images being previewed; position is an index into this list.
     */
    private List<String> listUrl;
    private ExtendImagePreInfo imageInfo;

    private PreItemView itemView;
    /**
     * 当前位置信息 默认值为0
     */
    private int position;

    /**
     * A single rect parsed from the "oneRect" extra, kept separately from the per-image rects
     * list.
     */
    private Rect onlyOneRect;

    private boolean dismissed = false;

    /**
     * Tracking values that come from Intent extras, or from the "flutter" JSON extra when the
     * extras are missing.
     */
    private String spoor;
    private String utKey;
    private String shopId;

    private LinearLayout saveIcon;

    /**
     * Kept as a field so the QR-scan callback can add an entry to the dialog while it is on
     * screen.
     */
    private ActionSheetDialog shareDialog;

    public PreImagePanelLayout(Context context) {
        super(context);
        rects = new ArrayList<>();
        initViews();
    }

    public PreImagePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rects = new ArrayList<>();
        initViews();
    }

    public PreImagePanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rects = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_pre_view_item_layout2, this);
        pageNumLayout = findViewById(R.id.page_num_layout);
        pageNumberView = findViewById(R.id.page_number_new);
        saveIcon = findViewById(R.id.wdb_save_icon);
        saveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        itemView = findViewById(R.id.item_layout);
        // Finishes the host Activity directly; this relies on the view's Context being that
        // Activity.
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Sets the counter text as position+1 over the list size, so position 2 of 5 URLs shows "3/5".
     * The product card is shown only when imageInfo has an itemId.
     */
    private void updateItemArea() {
        if (listUrl != null && listUrl.size() > 0) {
            pageNumberView.setText((position + 1) + "/" + listUrl.size());
        }
        if (imageInfo != null && imageInfo.itemId != null) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With several items, opens a transparent floating item list whose itemIds
                    // travel in the Bundle; with a single item, it goes straight to that item's
                    // detail page.
                    if (imageInfo.hasMultipleItem()) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("itemIdList", imageInfo.itemIds);
                        bundle.putString("isFilterHiddenItem", "1");
                        NullMap<String, String> externalNullMap = new NullMap<>(2);
                        externalNullMap.put("transparent", "1");
                        externalNullMap.put("transitionType", "3");
                        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("dynamic/float_item_list", externalNullMap), null, null, bundle, null);

                        // 统计ut
                        NullMap<String, String> map = new NullMap<>(2);
                        map.put("shopId", shopId);
                        map.put("spoor", spoor);
                        WDUT.commitClickEvent("viewpic_all_item", map);
                    } else {
                        jumpToGoodsDetail();
                    }
                }
            });
            // refreshPageInfo reads listUrl.size(); it is reached only from loadFromIntent once
            // listUrl is known to be non-empty.
            refreshPageInfo();
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public void loadFromIntent(Intent intent) {
        listUrl = intent.getStringArrayListExtra("listUrl");
        position = intent.getIntExtra("position", 0);
        // Each entry is expected in Rect.flattenToString form; null entries are skipped, and a
        // string that does not parse yields a null Rect that is still added.
        List<String> tmpRects = intent.getStringArrayListExtra("rects");
        if(tmpRects != null) {
            rects = new ArrayList<>();
            for(int i = 0; i < tmpRects.size(); i++) {
                String item = tmpRects.get(i);
                if(item != null) {
                    Rect r = Rect.unflattenFromString(item);
                    rects.add(r);
                }
            }
        }
        try {
            // "imgs" may hold either a serialized ExtendImagePreInfo or a list of URL strings;
            // when the cast fails and nothing else was loaded, it is read again as a string list.
            imageInfo = (ExtendImagePreInfo) intent.getSerializableExtra("imgs");
        } catch (Exception e) {
            e.printStackTrace();
            if (imageInfo == null && listUrl == null) {
                try {
                    listUrl = intent.getStringArrayListExtra("imgs");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        spoor = intent.getStringExtra("spoor");
        utKey = intent.getStringExtra("utKey");
        shopId = intent.getStringExtra("shopId");
        // Falls back to the flutter JSON when any value is still missing, but only fills fields
        // that are null, so real Intent extras always win.
        if (imageInfo == null || spoor == null || utKey == null || shopId == null) {
            //flutter 过来的图文页面
            String flutterInfo = intent.getStringExtra("flutter");
            if (!TextUtils.isEmpty(flutterInfo)) {
                // The JSON is parsed twice: once as a generic object for keys the model does not
                // map ("picture_index", "utKey"), and once into the model, whose failure is
                // ignored.
                JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(flutterInfo);
                FlutterPreImageJsonModel flutterPreInfo = null;
                try {
                    flutterPreInfo = com.alibaba.fastjson.JSON.parseObject(flutterInfo, FlutterPreImageJsonModel.class);
                } catch (Exception e) {
                    //no-op
                }
                if (flutterPreInfo != null) {
                    ExtendImagePreInfo info = new ExtendImagePreInfo();
                    info.itemPrice = flutterPreInfo.itemPrice;
                    info.itemId = flutterPreInfo.itemId;
                    info.itemName = flutterPreInfo.itemName;
                    info.itemOriginalPrice = flutterPreInfo.itemOriginalPrice;
                    info.adsk = flutterPreInfo.adsk;
                    info.itemImg = flutterPreInfo.itemImg;
                    // The flutter model's feedImg list becomes the image URL list used by the
                    // fallback below.
                    info.imageUrl = flutterPreInfo.feedImg;
                    info.index = jsonObject.getInteger("picture_index");

                    // 设置价格
                    if (flutterPreInfo.checkIsPointPrice) {
                        info.itemPointPrice = flutterPreInfo.itemPointPrice;
                        info.itemPoint = flutterPreInfo.itemPoint;
                    }

                    //多款商品
                    if (flutterPreInfo.hasMultipleItem()) {
                        info.itemIds = flutterPreInfo.itemIds;
                    }
                    // The built info is dropped when the Intent already supplied imageInfo, but
                    // its model still fills any missing tracking values below.
                    if (imageInfo == null) {
                        imageInfo = info;
                    }

                    if (spoor == null) {
                        spoor = flutterPreInfo.spoor;
                    }
                    if (utKey == null) {
                        utKey = jsonObject.getString("utKey");
                    }
                    if (shopId == null) {
                        shopId = flutterPreInfo.shopId;
                    }
                }
            }
        }
        String sRect = intent.getStringExtra("oneRect");
        if(!TextUtils.isEmpty(sRect)) {
            onlyOneRect = Rect.unflattenFromString(sRect);
        }
        // When there is no explicit URL list, the product info's own images and index take over.
        if (imageInfo != null && (listUrl == null || listUrl.isEmpty())) {
            // 如果相应的list为空，则用普通的
            listUrl = imageInfo.imageUrl;
            position = imageInfo.index;
        }
        // With nothing to show, the preview closes at once instead of showing an empty page.
        if (listUrl == null || listUrl.isEmpty()) {
            ((Activity) getContext()).finish();
        } else {
            updateItemArea();
        }
    }

    private void refreshPageInfo() {
        pageNumberView.setText((position + 1) + "/" + listUrl.size());
        itemView.setData(imageInfo);
    }

    /**
     * 跳转到商品详情页
     */
    public void jumpToGoodsDetail() {
        // Needs imageInfo to be non-null; it returns early without an itemId. Otherwise it logs a
        // click under utKey, opens the goods detail page and closes the preview.
        String itemId = imageInfo.itemId;
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        NullMap<String, String> nullMap = new NullMap<>(3);
        nullMap.put("shopId", shopId);
        nullMap.put("itemId", itemId);
        nullMap.put("adsk", imageInfo.adsk);
        WDUT.commitClickEvent(utKey, nullMap);

        NullMap<String, String> itemNullMap = new NullMap<>(3);
        itemNullMap.put("product_id", itemId);
        itemNullMap.put("spoor", spoor);
        itemNullMap.put("adsk", imageInfo.adsk);
        WDBRoute.goodsDetail(getContext(), itemNullMap);
        ((Activity) getContext()).finish();
    }

    /**
     * 展示保存图片菜单
     */
    @Override
    public void showSaveMenu(SimpleDraweeView view) {
        // Builds the sheet with a save entry and starts the QR scan before showing it; the scan
        // callback adds its entry only if the sheet is showing by then.
        shareDialog = new ActionSheetDialog(getContext());
        List<ActionSheetDialog.ActionItem> items = new ArrayList<>();
        items.add(new ActionSheetDialog.ActionItem("保存图片", new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
                shareDialog.dismiss();
            }
        }));
        shareDialog.setItems(items);
        scanQrCode(view);
        // Skips showing the dialog when the Activity is already finishing.
        if (!((Activity) getContext()).isFinishing()) {
            shareDialog.show();
        }
    }

    private void saveImage() {
        // Guards against a missing list or an out-of-range position before asking for the storage
        // permission.
        if (listUrl == null || position >= listUrl.size()) {
            return;
        }

        WDPermissionCompat.requestFloatTipPermissions((Activity) getContext(), getResources().getString(R.string.wdb_permission_tip_write_extetnal_storage),
                new OnFloatTipPermissionCallback() {
                    @Override
                    public void onGranted(boolean isFirstRequest, List<String> permission) {
                        // position is read when the permission is granted, so it saves whichever
                        // image is current at that moment.
                        ImageSaveUtil.downloadImageAsyncWithToast(
                                getContext(),
                                listUrl.get(position),
                                true
                        );
                    }

                    @Override
                    public void onDenied(List<String> permission) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "您已拒绝授权，无法保存图片");
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void scanQrCode(SimpleDraweeView view) {
        // Parses the view's drawing-cache bitmap; onComplete releases both the cache and the
        // bitmap after the parse ends.
        view.setDrawingCacheEnabled(true);
        final Bitmap cache = view.getDrawingCache();
        QrParseCodeUtil.parseCode(cache, new QrParseCodeUtil.OnParseCodeCallBack() {
            @Override
            public void onParseSuccess(final String result) {
                // The result can arrive after the preview has closed, in which case it is ignored.
                if (((Activity) getContext()).isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(result)
                        && shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.addItem(new ActionSheetDialog.ActionItem("识别图片中二维码", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NullMap<String, Object> nullMap = new NullMap<>(1);
                            nullMap.put("scanResult", result);
                            WDUT.trackClickEvent("qr_time", nullMap);

                            // 能跳转则打开二维码内容，否则复制到剪贴板并提示
                            if (Nav.from(AppUtil.getAppContext()).toUri(result)) {
                                ((Activity) getContext()).finish();
                            } else {
                                AppUtil.copyToClipboard(result);
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), result + "  已复制到剪贴板");
                            }
                        }
                    }));
                }
            }

            @Override
            public void onParseFail() {
                //no-op
            }

            @Override
            public void onComplete() {
                view.destroyDrawingCache();
                // Recycles the bitmap only if it exists and is not already recycled, because
                // getDrawingCache can return null.
                if (cache != null && !cache.isRecycled()) {
                    cache.recycle();
                }
            }
        });
    }

    /**
     * 设置当前位置
     */
    @Override
    public void setPosition(int position) {
        this.position = position;
        // Assumes loadFromIntent has already set a non-null listUrl.
        pageNumberView.setText((position + 1) + "/" + listUrl.size());
    }

    @Override
    public List<String> getListUrl() {
        return listUrl;
    }

    @Override
    public List<Rect> getRects() {
        return rects;
    }

    @Override
    public ImagePreviewInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public Rect getOnlyOneRect() {
        return onlyOneRect;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void setViewAlpha(float alpha) {
        setAlpha(alpha);
    }

    @Override
    public int getViewVisibility() {
        return getVisibility();
    }

    @Override
    public void setViewVisibility(int visibity) {
        setVisibility(visibity);
    }

    @Override
    public void dismiss() {
        // Dismissing goes to the linked goods detail page; jumpToGoodsDetail returns without doing
        // anything when there is no itemId.
        jumpToGoodsDetail();
    }
}

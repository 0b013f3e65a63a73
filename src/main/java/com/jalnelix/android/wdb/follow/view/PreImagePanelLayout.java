/*
 * Full-screen image preview panel for a feed post. parseIntent reads the image URLs, start
 * position, rectangles, goods info and tracking values from the launching Intent, falls back to a
 * JSON string under "flutter" for whatever is missing, and finishes the Activity when no image is
 * left. refreshItemView then shows the page counter and, when there is an item id, a goods card
 * that opens either a multi-item dialog or the goods detail page. The save icon and the menu from
 * showImageMenu both save the image at position after a storage permission check, and the menu
 * gains a QR option once scanning the shown image succeeds. The host context must be an Activity,
 * since several paths cast it to finish it.
 */
package com.jalnelix.android.wdb.follow.view;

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
import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.dialog.BottomOptionDialog;
import com.jalnelix.android.wdb.follow.frament.FeedMultipleItemDialogFragment;
import com.jalnelix.android.wdb.follow.model.FollowImageVideoPreInfo;
import com.jalnelix.android.wdb.follow.model.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.JsonUtil2;
import com.jalnelix.android.wdb.qrcode.util.QrParseCodeUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.List;

public class PreImagePanelLayout extends RelativeLayout {

    private TextView pageNumText;
    private View pageNumLayout;
    private PreItemView itemView;
    private LinearLayout saveIconLayout;

    /**
     * URLs of the previewed images; position indexes into it from 0 while the counter shows
     * position + 1, so index 2 of 5 reads "3/5".
     */
    private List<String> imageUrls;
    private FollowImageVideoPreInfo preInfo;
    private int position;
    /**
     * Rectangles parsed from the Intent and handed out only through getRects; nothing in this
     * class draws with them.
     */
    private List<Rect> rects = new ArrayList<>();
    /**
     * Replaced on every showImageMenu call; the QR callback adds its option to whichever dialog is
     * current and still showing.
     */
    private BottomOptionDialog shareDialog;

    /**
     * spoor, utKey and shopId feed click tracking and navigation; each comes from its own Intent
     * extra or, when that is null, from the flutter JSON.
     */
    private String spoor;
    private String utKey;
    private String shopId;

    public PreImagePanelLayout(Context context) {
        super(context);
        initViews();
    }

    public PreImagePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PreImagePanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this view, so the findViewById calls below find children of
        // this panel.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_pre_view_item_layout, this);

        pageNumLayout = findViewById(R.id.page_num_layout);
        pageNumText = findViewById(R.id.page_number_new);
        saveIconLayout = findViewById(R.id.wdb_save_icon);
        saveIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
            }
        });

        itemView = findViewById(R.id.item_layout);
        // Closing finishes the host Activity, which relies on the context being an Activity.
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });
    }

    private void refreshItemView() {
        // The counter is only written when there are images; with an empty list its previous text
        // stays.
        if (imageUrls != null && imageUrls.size() > 0) {
            pageNumText.setText((position + 1) + "/" + imageUrls.size());
        }
        // The goods card is hidden without preInfo or an item id; otherwise its click either opens
        // the multi-item dialog with the item ids and logs viewpic_all_item, or goes to the goods
        // detail page.
        if (preInfo == null || FollowCommonUtil.isStringEmpty(preInfo.itemId)) {
            itemView.setVisibility(GONE);
        } else {
            itemView.setVisibility(VISIBLE);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (preInfo.hasMultipleItem()) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("itemIds", preInfo.itemIds);
                        FeedMultipleItemDialogFragment.newIntance(bundle).show(getContext());

                        NullMap<String, String> properties = new NullMap<>(2);
                        properties.put("shopId", shopId);
                        properties.put("spoor", spoor);
                        WDUT.commitClickEvent("viewpic_all_item", properties);
                    } else {
                        openGoodsDetail();
                    }
                }
            });
            // Writes the counter again and binds preInfo into the goods card.
            refreshPageInfo();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void parseIntent(final Intent intent) {
        imageUrls = intent.getStringArrayListExtra("listUrl");
        position = intent.getIntExtra("position", 0);
        List<String> rectsList = intent.getStringArrayListExtra("rects");
        // Each non-null flattened string such as "0 0 100 200" becomes one Rect; without the extra
        // the field keeps its current list.
        if (rectsList != null) {
            rects = new ArrayList<>();
            for (int i = 0; i < rectsList.size(); i ++) {
                String rectStr = rectsList.get(i);
                if (rectStr != null) {
                    Rect rect = Rect.unflattenFromString(rectStr);
                    rects.add(rect);
                }
            }
        }

        preInfo = (FollowImageVideoPreInfo) intent.getSerializableExtra("imgs");
        spoor = intent.getStringExtra("spoor");
        utKey = intent.getStringExtra("utKey");
        shopId = intent.getStringExtra("shopId");
        // The JSON fallback runs when any one of the four values is missing, but it fills only
        // those still null, so values from the Intent always win.
        if (preInfo == null || spoor == null || utKey == null || shopId == null) {
            String flutter = intent.getStringExtra("flutter");

            if (!TextUtils.isEmpty(flutter)) {
                // The same string is read twice: as a plain JSONObject for picture_index and
                // utKey, and as a typed bean for the feed, item and author fields.
                JSONObject jsonObject = JSON.parseObject(flutter);
                ReferenceFeedFlowBeanVap beanVap = JsonUtil2.fromJson(flutter, ReferenceFeedFlowBeanVap.class);
                if (beanVap != null) {
                    VapFlowFeedBean feedFlowBeanVap = beanVap.feed;
                    FollowImageVideoPreInfo info = new FollowImageVideoPreInfo();
                    if (feedFlowBeanVap.itemInfo != null) {
                        info.itemPrice = feedFlowBeanVap.itemInfo.getItemPriceFormat();
                        info.itemId = feedFlowBeanVap.itemInfo.itemId;
                        info.itemName = feedFlowBeanVap.itemInfo.itemName;
                        info.itemOriginalPrice = feedFlowBeanVap.itemInfo.getItemOriginalPriceFormat();
                        info.adsk = beanVap.adsk;
                        info.itemImg = feedFlowBeanVap.itemInfo.getImgUrl();
                        // picture_index becomes the start index in both branches, so a post
                        // without item info still opens at the requested image.
                        info.index = jsonObject.getInteger("picture_index");
                    } else {
                        info.index = jsonObject.getInteger("picture_index");
                    }
                    // The feed's image entries are copied into a URL list in the same order, one
                    // URL per entry.
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < feedFlowBeanVap.feedImg.size(); i++) {
                        images.add(feedFlowBeanVap.feedImg.get(i).url);
                    }
                    info.imageUrl = images;
                    // Point-price fields are set only when there is item info and it reports a
                    // point price.
                    if (feedFlowBeanVap.itemInfo != null && feedFlowBeanVap.itemInfo.checkIsPointPrice()) {
                        info.itemPointPrice = feedFlowBeanVap.itemInfo.getPointPriceFormat();
                        info.itemPoint = feedFlowBeanVap.itemInfo.getGoodsPoint() + "";
                    }

                    if (feedFlowBeanVap.hasMultipleItem()) {
                        info.itemIds = feedFlowBeanVap.getItemIds();
                    }

                    if (preInfo == null) {
                        preInfo = info;
                    }
                    if (spoor == null) {
                        spoor = beanVap.spoor;
                    }
                    if (utKey == null) {
                        utKey = jsonObject.getString("utKey");
                    }
                    if (shopId == null) {
                        shopId = beanVap.authorInfo.shopId;
                    }
                }
            }
        }

        // Images carried in preInfo replace an empty or missing listUrl, and then preInfo.index
        // overrides the position extra.
        if (preInfo != null && (imageUrls == null || imageUrls.isEmpty())) {
            imageUrls = preInfo.imageUrl;
            position = preInfo.index;
        }
        // With no images at all the Activity finishes and the panel is never refreshed.
        if (imageUrls == null || imageUrls.isEmpty()) {
            ((Activity)getContext()).finish();
            return;
        }

        refreshItemView();
    }

    private void refreshPageInfo() {
        // Expects imageUrls to be non-null, which holds when reached through refreshItemView after
        // parseIntent's empty check.
        pageNumText.setText((position + 1) + "/" + imageUrls.size());
        itemView.setData(preInfo);
    }

    public void openGoodsDetail() {
        // Does nothing without an item id; otherwise it logs a click under utKey with shopId,
        // itemId and adsk, opens goods detail with product_id, spoor and adsk, and finishes the
        // preview Activity.
        final String itemId = preInfo.itemId;
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        NullMap<String, String> map = new NullMap<>(3);
        map.put("shopId", shopId);
        map.put("itemId", itemId);
        map.put("adsk", preInfo.adsk);
        WDUT.commitClickEvent(utKey, map);

        NullMap<String, String> params = new NullMap<>(3);
        params.put("product_id", itemId);
        params.put("spoor", spoor);
        params.put("adsk", preInfo.adsk);
        WDBRoute.goodsDetail(getContext(), params);
        ((Activity) getContext()).finish();
    }

    /**
     * 显示菜单选项
     */
    public void showImageMenu(final SimpleDraweeView imageView) {
        // A new dialog holding just the save option is built on each call; the QR scan starts
        // before it is shown and may add a second option later.
        shareDialog = new BottomOptionDialog(getContext());

        List<BottomOptionDialog.OptionItem> options = new ArrayList<>();
        options.add(new BottomOptionDialog.OptionItem("保存图片", new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
                shareDialog.dismiss();
            }
        }));
        shareDialog.setOptions(options);

        scanQrCode(imageView);
        if (!((Activity) getContext()).isFinishing()) {
            shareDialog.show();
        }
    }

    /**
     * 保存图片
     */
    private void saveCurrentImage() {
        if (imageUrls == null || position >= imageUrls.size()) {
            return;
        }

        WDPermissions.init((Activity) getContext()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).setPermissionListener(new OnPermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
                // imageUrls.get(position) is read at grant time, so the image saved is the one
                // current at that moment; a denial does nothing.
                ImageSaveUtil.downloadImageAsyncWithToast(getContext(), imageUrls.get(position), true);
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        }).request();

    }

    /**
     * 识别二维码
     */
    private void scanQrCode(final SimpleDraweeView imageView) {
        // The view's drawing cache supplies the bitmap that QrParseCodeUtil scans.
        imageView.setDrawingCacheEnabled(true);
        final Bitmap drawingCache = imageView.getDrawingCache();

        QrParseCodeUtil.parseCode(drawingCache, new QrParseCodeUtil.OnParseCodeCallBack() {
            @Override
            public void onParseSuccess(final String result) {
                if (!((Activity) getContext()).isFinishing() && !TextUtils.isEmpty(result)) {
                    // The QR option is added only if the Activity is alive, the result is
                    // non-empty and the menu is still open; a dialog dismissed earlier gets
                    // nothing.
                    if (shareDialog != null && shareDialog.isShowing()) {
                        BottomOptionDialog.OptionItem qrCode = new BottomOptionDialog.OptionItem("识别图片中二维码", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logs qr_time with the decoded text, then lets Nav open it as a
                                // URI; if Nav takes it the preview finishes, otherwise the text is
                                // copied and a toast shows it.
                                NullMap<String, Object> property = new NullMap<>(1);
                                property.put("scanResult", result);
                                WDUT.trackClickEvent("qr_time", property);

                                if (Nav.from(AppUtil.getAppContext()).toUri(result)) {
                                    ((Activity) getContext()).finish();
                                } else {
                                    AppUtil.copyToClipboard(result);
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), result + "  已复制到剪贴板");
                                }
                            }
                        });
                        shareDialog.addOption(qrCode);
                    }
                }
            }

            @Override
            public void onParseFail() {

            }

            @Override
            public void onComplete() {
                // Releases the drawing cache and recycles the scanned bitmap, so the parser must
                // be done with it once onComplete runs.
                imageView.destroyDrawingCache();
                if (drawingCache != null && !drawingCache.isRecycled()) {
                    drawingCache.recycle();
                }
            }
        });
    }

    /**
     * Updates only the index and counter, not the goods card; imageUrls must already be set by
     * parseIntent.
     */
    public void setPosition(int position) {
        this.position = position;
        pageNumText.setText((position + 1) + "/" + imageUrls.size());
    }

    public List<String> getListUrl() {
        return imageUrls;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public ImagePreviewInfo getImageInfo() {
        return preInfo;
    }

    public int getPosition() {
        return position;
    }

}

/*
 * Displays one page of a full-screen image preview, with a page counter, an optional product card,
 * a save action and a close action, all configured from the hosting Activity's Intent. parseIntent
 * reads and normalizes the extras and then calls setupViews, which inflates one of two product
 * layouts and hands off to bindPage; if no URLs are found it finishes the Activity instead. The
 * current page is held in position, which saveImage and the counter use to index listUrl.
 * showSaveMenu builds an action sheet and scans the pressed image for a QR code, adding a second
 * action when one is found. Every cast of getContext() to Activity requires this view to live
 * directly in an Activity.
 */
package com.fenvolin.qualator.buyer.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.ActionSheetDialog;
import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.qrcode.util.QrParseCodeUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreViewItemLayout extends RelativeLayout implements PreViewItem {
    private ImagePreviewInfo imageInfo;
    private TextView pageNumber;
    private View pageNumLayout;

    private WDImageView itemImg;
    private TextView itemPrice;
    private TextView itemOriginalPrice;
    private TextView itemName;
    private TextView goToItem;
    private View itemArea;
    private ActionSheetDialog actionSheet;
    private ViewStub itemLayoutStub;
    private ViewStub itemImgLayoutStub;
    private TextView pageNumberNew;
    /**
     * Image URLs with their query strings removed by parseIntent; position indexes into this list.
     */
    private List<String> listUrl;
    private String imgBlur;
    private String utKey;
    private int position;
    private String shopId;
    private String spoor;
    /**
     * Stays empty unless the "rects" extra is present, in which case parseIntent replaces it with
     * the parsed rectangles.
     */
    private List<Rect> rects=new ArrayList<Rect>();
    /**
     * Read from the "conver" extra and exposed through isCover.
     */
    private boolean coverMode=false;
    private Rect onlyOneRect;
    private LinearLayout saveIcon;
    /**
     * Set in setupViews to record which stub was inflated, and read by bindPage to choose which
     * views to bind.
     */
    private boolean hasItemImg;

    public PreViewItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreViewItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PreViewItemLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children, so the findViewById calls below
        // can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_pre_view_item_layout, this);
        itemLayoutStub = findViewById(R.id.item_layout_stub);
        itemImgLayoutStub = findViewById(R.id.item_img_layout_stub);
        pageNumber = findViewById(R.id.page_number);
        pageNumLayout = findViewById(R.id.page_num_layout);
        pageNumberNew = findViewById(R.id.page_number_new);
        saveIcon = findViewById(R.id.wdb_save_icon);
        saveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        // Closing finishes the host, which requires the context to be an Activity or the cast
        // throws.
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Whenever listUrl is non-empty the counter is written first, so a page without product info
     * still shows "n/total" and returns before any stub is inflated.
     */
    private void setupViews() {
        if (null != listUrl && listUrl.size() > 0) {
            pageNumberNew.setText(position + 1 + "/" + listUrl.size());
        }
        if (null == imageInfo) {
            if (listUrl != null && listUrl.size() > 0) {
                pageNumberNew.setText(position + 1 + "/" + listUrl.size());
                return;
            }
        }
        // An empty itemImg selects the text-only product layout, anything else the image layout; a
        // ViewStub can be inflated only once, so this method must run at most once per view.
        if (TextUtils.isEmpty(imageInfo.itemImg)) {
            itemLayoutStub.inflate();
            hasItemImg = false;
        }else{
            itemImgLayoutStub.inflate();
            hasItemImg = true;
        }
        // These ids live inside the stub that was just inflated, so they can only be looked up
        // after inflate().
        itemArea = findViewById(R.id.item_area);
        itemPrice = findViewById(R.id.item_price);
        itemOriginalPrice = findViewById(R.id.item_original_price);
        itemName = findViewById(R.id.item_name);
        goToItem = findViewById(R.id.go_to_item);
        itemImg = findViewById(R.id.item_img);
        itemArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToItemDetail();
            }
        });
        bindPage();

    }



    /**
     * Must be called once after construction; it either leads to setupViews or finishes the
     * Activity, and the later getters and setPosition rely on the state it sets.
     */
    public void parseIntent(Intent intent) {
        listUrl = intent.getStringArrayListExtra("listUrl");
        try {
            imageInfo = (ImagePreviewInfo) intent.getSerializableExtra("imgs");
        }catch(Exception e){
            e.printStackTrace();
            // "imgs" may carry a plain list of urls instead of an ImagePreviewInfo
            if(null==imageInfo && listUrl ==null) {
                try {
                    listUrl = intent.getStringArrayListExtra("imgs");
                }catch(Exception e1){
                    e.printStackTrace();
                }
            }
        }
        imgBlur = intent.getStringExtra("imgBlur");
        utKey = intent.getStringExtra("utKey");
        position = intent.getIntExtra("position", 0);
        shopId = intent.getStringExtra("shopId");
        spoor = intent.getStringExtra("spoor");
        coverMode=intent.getBooleanExtra("conver",false);

        // Each entry is expected in the Rect.flattenToString format, e.g. "10 20 110 220" for
        // left, top, right and bottom.
        List<String> coordList = intent.getStringArrayListExtra("rects");
        if (coordList!=null) {
            rects = new ArrayList<>();
            for (int i = 0; i < coordList.size(); i++) {
                String flattened = coordList.get(i);
                if (flattened != null) {
                    Rect rect = Rect.unflattenFromString(flattened);
                    rects.add(rect);
                }
            }
        }

        String flattened=intent.getStringExtra("oneRect");
        if(!TextUtils.isEmpty(flattened)){
            onlyOneRect=Rect.unflattenFromString(flattened);
        }

        // An explicit "listUrl" extra wins; only when it is missing or empty do the URLs and the
        // starting index come from imageInfo, overriding the "position" extra.
        if (imageInfo != null && (listUrl==null || listUrl.isEmpty())) {
            listUrl = imageInfo.imageUrl;
            position = imageInfo.index;
        }

        if(listUrl!=null && !listUrl.isEmpty()){
            List<String> urls = new ArrayList<>();
            try {
                for (String url : listUrl) {
                    String newUrl = normalizeUrl(url);
                    urls.add(newUrl);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            listUrl = urls;
            // Reached only with at least one URL, so the "/size" text built later never shows a
            // total of zero.
            setupViews();
        }else{
            ((Activity) getContext()).finish();
        }
    }

    private String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri != null && !TextUtils.isEmpty(uri.getQuery())) {
            StringBuilder newUrlBuilder = new StringBuilder();
            newUrlBuilder.append(uri.getScheme());
            newUrlBuilder.append("://");
            newUrlBuilder.append(uri.getHost());
            newUrlBuilder.append(uri.getPath());
            return newUrlBuilder.toString();
        }
        return url;
    }

    /**
     * Requires setupViews to have inflated a stub and set hasItemImg, because the views used here
     * come from that stub.
     */
    private void bindPage() {
        pageNumLayout.setVisibility(View.VISIBLE);
        pageNumberNew.setText(position + 1 + "/" + listUrl.size());

        if(hasItemImg) {
            if (imgBlur != null) {
                // Only the part after the first '=' is passed on, e.g. "blur=10" gives "10"; a
                // value with no '=' sets no blur.
                int index = imgBlur.indexOf("=");
                if (index != -1) {
                    String cloudBlur = imgBlur.substring(index + 1);
                    itemImg.setCloudBlur(cloudBlur);
                }
            }
            itemImg.load(imageInfo.itemImg);
            updatePrice();
        }else{
            // The text-only card hides the save icon, and shows the "go to item" link only when
            // the item has an id.
            itemArea.setVisibility(View.VISIBLE);
            saveIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(imageInfo.itemId)) {
                goToItem.setVisibility(View.VISIBLE);
            }else{
                goToItem.setVisibility(View.GONE);
            }
            itemName.setText(imageInfo.itemName);
            updatePrice();
        }
    }

    /**
     * Exceptions from price formatting are caught so that bad price data does not stop the rest of
     * the page from binding.
     */
    private void updatePrice() {
        try {
            PriceUtil.setMinPrice(itemPrice,imageInfo.itemPrice,
                    imageInfo.itemOriginalPrice,imageInfo.itemPointPrice,
                    getResources().getString(R.string.wdb_rmb));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns without doing anything when there is no itemId; otherwise it records a click event
     * under utKey, opens the product detail page and closes the preview.
     */
    public void goToItemDetail() {
        String itemId = imageInfo.itemId;
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        Map<String,String> clickEvent=new NullMap<String,String>(3);
        clickEvent.put("shopId",shopId);
        clickEvent.put("itemId",itemId);
        clickEvent.put("adsk",imageInfo.adsk);
        WDUT.commitClickEvent(utKey,clickEvent);
        Map<String,String> args=new NullMap<String,String>(3);
        args.put("product_id",itemId);
        args.put("spoor",spoor);
        args.put("adsk",imageInfo.adsk);
        WDBRoute.goodsDetail(getContext(), args);
        ((Activity) getContext()).finish();
    }


    /**
     * The QR scan starts before the sheet is shown, and its result is added only if the sheet is
     * showing when the result arrives.
     */
    @Override
    public void showSaveMenu(SimpleDraweeView item) {
        actionSheet = new ActionSheetDialog(getContext());
        List<ActionSheetDialog.ActionItem> items = new ArrayList<>();
        items.add(new ActionSheetDialog.ActionItem("保存图片", new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
                actionSheet.dismiss();
            }
        }));

        actionSheet.setItems(items);
        scanQrCode(item);
        if(!((Activity)getContext()).isFinishing()) {
            actionSheet.show();
        }
    }

    /**
     * The bounds check keeps listUrl.get(position) valid; the download itself runs only after the
     * storage permission is granted.
     */
    private void saveImage(){
        if(listUrl==null || position>=listUrl.size()){
            return;
        }
        WDPermissionCompat.requestFloatTipPermissions((Activity)getContext(),
                getResources().getString(R.string.wdb_permission_tip_write_extetnal_storage),
                new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean all, List<String> granted) {

                ImageSaveUtil.downloadImageAsyncWithToast(getContext(), listUrl.get(position),true);
            }

            @Override
            public void onDenied(List<String> denied) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "您已拒绝授权，无法保存图片");
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

    }

    /**
     * Uses the view's drawing cache as the bitmap to scan, and frees both the cache and the bitmap
     * in onComplete, so the parser must be finished with the bitmap before onComplete runs.
     */
    private void scanQrCode(final SimpleDraweeView item){
        item.setDrawingCacheEnabled(true);
        Bitmap itemblt = null;
        try {
            itemblt = item.getDrawingCache();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(itemblt!=null && !itemblt.isRecycled()) {
            final Bitmap cachedBitmap=itemblt;
            QrParseCodeUtil.parseCode(itemblt, new QrParseCodeUtil.OnParseCodeCallBack() {
                @Override
                public void onParseSuccess(final String result) {
                    // The result can arrive after the Activity has started finishing, and in that
                    // case the sheet is left alone.
                    if (((Activity) getContext()).isFinishing()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(result)) {
                        if (actionSheet!=null && actionSheet.isShowing()) {
                            actionSheet.addItem(new ActionSheetDialog.ActionItem("识别图片中二维码", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, Object> args = new NullMap<>(1);
                                    args.put("scanResult", result);
                                    WDUT.trackClickEvent("qr_time", args);
                                    // If Nav can handle the decoded text as a URI the preview
                                    // closes; otherwise the text is copied to the clipboard and
                                    // shown in a toast.
                                    if (Nav.from(AppUtil.getAppContext()).toUri(result)) {
                                        ((Activity) getContext()).finish();
                                    } else {
                                        //自己处理
                                        AppUtil.copyToClipboard(result);
                                        ToastManager.appDefaultToast(AppUtil.getAppContext(), result + "  已复制到剪贴板");
                                    }

                                }
                            }));
                        }

                    }
                }

                @Override
                public void onParseFail() {

                }

                @Override
                public void onComplete() {
                    item.destroyDrawingCache();
                    if(cachedBitmap!=null && !cachedBitmap.isRecycled()){
                        cachedBitmap.recycle();
                    }
                }
            });
        }
    }

    /**
     * The counter is refreshed only while its layout is visible; listUrl must already have been
     * set by parseIntent.
     */
    @Override
    public void setPosition(int position) {
        this.position = position;
        if (pageNumLayout.getVisibility() == View.VISIBLE) {
            pageNumberNew.setText(position + 1 + "/" + listUrl.size());
        }
    }

    private String getImageExtension(String url,String defaultExten) {
        String exten=defaultExten;
        if(url.endsWith(".jpg") || url.endsWith(".JPG")){
            exten="jpg";
        }else if(url.endsWith(".jpeg") || url.endsWith(".JPEG")){
            exten="jpeg";
        }else if(url.endsWith(".png") || url.endsWith(".PNG")){
            exten="png";
        }else if(url.endsWith(".webp") || url.endsWith(".WEBP")){
            exten="webp";
        }else if(url.endsWith(".gif") || url.endsWith(".GIF")){
            exten="gif";
        }
        return exten;
    }

    @Override
    public List<String> getListUrl() {
        return listUrl;
    }

    @Override
    public ImagePreviewInfo getImageInfo() {
        return imageInfo;
    }

    /**
     * 当前页
     */
    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public List<Rect> getRects() {
        return rects;
    }
    @Override
    public Rect getOnlyOneRect(){
        return onlyOneRect;
    }
    public boolean isCover() {
        return coverMode;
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
    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    /**
     * Dismissing opens the product detail page when the item has an id, and does nothing
     * otherwise.
     */
    @Override
    public void dismiss() {
        goToItemDetail();
    }
}

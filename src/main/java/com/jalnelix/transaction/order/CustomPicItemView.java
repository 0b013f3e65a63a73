/*
 * Shows one custom order field that takes pictures: a title with the limit, an optional hint
 * dialog, and a row of thumbnails that ends in an add button. bindData must be called first,
 * because every click handler reads the customInfo, infoReq and infoReqMap it sets. Tapping the
 * add button opens the media picker, and each chosen path goes to uploadPic, whose callback
 * updates that picture's PicItem. After every add, removal or upload result, syncInfoReq rewrites
 * the request value. picItems and the flow's children stay in the same order, so list index i is
 * layout child i, with the add button, when present, after them.
 */
package com.jalnelix.transaction.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.ui.CommonDialog;
import com.jalnelix.transaction.vap.buy.model.CustomInfo;
import com.jalnelix.transaction.vap.buy.model.CustomInfoReq;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义图片
 */
public class CustomPicItemView extends LinearLayout {

    public static final int REQUEST_CODE = 2000;

    public static final String MESSAGE_ROUTE_SELECT_PHOTO = "messager_route_select_photo";

    private TextView keyView;
    private View keyIconView;
    private FlowLayout flowLayout;
    private TextView requiredView;

    /**
     * Each entry matches the flow child at the same index. An entry is added before its upload
     * finishes and is removed on delete or on upload failure.
     */
    private List<PicItem> picItems = new ArrayList<>();
    private CustomInfo customInfo;
    private CustomInfoReq infoReq;
    /**
     * The map passed in by bindData; syncInfoReq stores infoReq in it under infoReq.name.
     */
    private Map<String, CustomInfoReq> infoReqMap;

    /**
     * A single instance, so it can be taken out when the limit is reached and put back at the end
     * of the flow later.
     */
    private View addPicView;
    private CommonDialog alertDialog;

    public CustomPicItemView(Context context) {
        this(context, null);
    }

    public CustomPicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_shop_custom_pic_item, this, true);
        initViews();
    }

    private void initViews() {
        keyView = findViewById(R.id.custom_key);
        keyIconView = findViewById(R.id.custom_key_icon);
        flowLayout = findViewById(R.id.flow_layout);
        requiredView = findViewById(R.id.required_tv);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissed here so the dialog does not stay on screen after the view leaves its window.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    //展示对话框
    private void showAlertDialog(CustomInfo customInfo) {
        // The dialog is built once per bind, with the texts of the CustomInfo from the first call.
        // Later calls show that same dialog again; bindData drops it so new texts are used.
        if (this.alertDialog == null) {
            this.alertDialog = CommonDialog.newInstance();
            this.alertDialog.setTitleText(customInfo.alert_text_head)
                    .setBodyText(customInfo.alert_text)
                    .setCanQuitClickOut(true)
                    .setCommonButtonText("我知道了").setCommonListener(new OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    alertDialog.dismiss();
                }
            }).showDialog(getContext());
        } else {
            alertDialog.showDialog(getContext());
        }
    }

    //绑定数据
    public void bindData(final CustomInfoReq infoReq, Map<String, CustomInfoReq> infoReqMap, final CustomInfo customInfo) {

        this.infoReq = infoReq;
        this.infoReqMap = infoReqMap;
        this.customInfo = customInfo;
        // The layout and the list are cleared together so their indexes stay aligned for the new
        // field.
        flowLayout.removeAllViews();
        picItems.clear();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (customInfo.required == 1) {//0:不必填 1:必填
            requiredView.setVisibility(VISIBLE);
        } else {
            requiredView.setVisibility(GONE);
        }

        //提示
        if (TextUtils.isEmpty(customInfo.alert_text) || TextUtils.isEmpty(customInfo.alert_text_head)) {
            // The hint icon appears only when both the head and the body text are non-empty, since
            // the dialog shows both.
            keyIconView.setVisibility(GONE);
        } else {
            keyIconView.setVisibility(VISIBLE);
            keyIconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog(customInfo);
                }
            });
        }

        // For example, name X with max_pics 3 reads "X(仅限3张)".
        keyView.setText(customInfo.name + "(仅限" + customInfo.max_pics + "张)");//自定义信息name

        if (customInfo.required == 1) {//0:不必填 1:必填
            requiredView.setVisibility(VISIBLE);
        } else {
            requiredView.setVisibility(GONE);
        }

        //上传图片的view
        addPicView = createPicItemView(customInfo.max_pics, true);
        // With max_pics 0 there is never room, so the add button is not shown.
        if (canAddMore()) {
            flowLayout.addView(addPicView);
        }
    }

    //创建添加按钮或图片的View
    private View createPicItemView(final int position, final boolean isAdd) {
        //上传图片的布局
        final View picView = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_pic_item, null);
        WDImageView photoView = picView.findViewById(R.id.wdiv_photo);
        ImageView close = picView.findViewById(R.id.iv_close);

        if (isAdd) {
            photoView.load(R.drawable.lib_transaction_photo);
            close.setVisibility(GONE);
        } else {
            // An item that is still uploading has no url yet; applyUploadResult loads the picture
            // once the upload succeeds.
            if (picItems.get(position).state != PicItem.STATE_UPLOADING) {
                photoView.load(picItems.get(position).url);
            }
            close.setVisibility(VISIBLE);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The child index equals the list index, so this removes the matching PicItem
                    // even after earlier items were deleted.
                    picItems.remove(flowLayout.indexOfChild(picView));
                    flowLayout.removeView(picView);
                    //删除前已达上限，重新放回添加按钮
                    if (picItems.size() == customInfo.max_pics - 1) {
                        // removeView does nothing when the button is detached, and re-adding puts
                        // it after the last picture. With max_pics 3, deleting one of three
                        // pictures leaves 2, which equals 3 - 1.
                        flowLayout.removeView(addPicView);
                        flowLayout.addView(addPicView);
                    }
                    syncInfoReq();
                }
            });
        }

        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isAdd) {

                    // Picking stops with a toast when external storage is not mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "外部存储不可用");
                        return;
                    }

                    Map<String, Object> extraParams = new HashMap<>();

                    ExtraCropModeParams extraCropModeParams = new ExtraCropModeParams();

                    extraCropModeParams.setSingleTabIndex(1);
                    extraCropModeParams.setCircleCrop(false);
                    extraCropModeParams.setHasCrop(false);
                    // The crop settings go to the picker as a JSON string under "extraCrop", with
                    // cropping turned off.
                    extraParams.put("extraCrop", JSON.toJSONString(extraCropModeParams));

                    // Any earlier create flow is finished before a new one starts, and each
                    // callback below finishes this one again.
                    CreativeFacade.getInstance().finishCreateFlow();

                    CreativeFacade creativeFacade = CreativeFacade.getInstance();

                    // Selection is capped at the free slots: with max_pics 5 and two pictures
                    // held, at most 3 images.
                    creativeFacade.startCreateFlow(creativeFacade.createBusinessConfig().setSelectMode(2)
                            .setMediaAssetType(WDMediaAssetType.IMAGE)
                            .setMaxTotalCount(customInfo.max_pics - picItems.size())
                            .setMaxImageCount(customInfo.max_pics - picItems.size())
                            .setScope("addorder"));

                    creativeFacade.addAssets(v.getContext(), WDMediaAssetType.IMAGE, extraParams, new AssetsCallback() {
                        @Override
                        public void onResult(List<AssetInterface> list) {
                            List<String> imagePaths = new ArrayList<>();
                            for (AssetInterface assetInterface : list) {
                                // Each asset is cast to EditPhotoAsset. The path taken is the
                                // edited local path, else the crop path, else the raw path, and an
                                // asset with none of these is skipped.
                                EditPhotoAsset photoAsset = (EditPhotoAsset) assetInterface;
                                if (!TextUtils.isEmpty(photoAsset.getNewLocalPath())) {
                                    imagePaths.add(photoAsset.getNewLocalPath());
                                } else if (!TextUtils.isEmpty(photoAsset.getCropPath())) {
                                    imagePaths.add(photoAsset.getCropPath());
                                } else if (!TextUtils.isEmpty(photoAsset.getRawPath())) {
                                    imagePaths.add(photoAsset.getRawPath());
                                }
                            }
                            if (imagePaths.size() > 0 && !CollectionUtil.isEmpty(imagePaths)) {
                                for (String picPath : imagePaths) {
                                    if (null != picPath) {
                                        // Each path starts its own upload, so thumbnails appear in
                                        // the order chosen while the uploads finish independently.
                                        uploadPic(picPath);
                                    }
                                }
                            }
                            CreativeFacade.getInstance().finishCreateFlow();
                        }

                        @Override
                        public void onFailed(int i, String s) {
                            CreativeFacade.getInstance().finishCreateFlow();
                        }

                        @Override
                        public void onCancel() {
                            CreativeFacade.getInstance().finishCreateFlow();
                        }
                    });
                } else {//进入大图预览界面
                    Bundle bundle = new Bundle();
                    // The preview gets every item's url, including null for items still uploading,
                    // and opens at this picture's current index.
                    bundle.putInt("position", flowLayout.indexOfChild(picView));
                    bundle.putStringArrayList("listUrl", extractUrls(picItems));
                    WDBRoute.dynamicImagePreview(getContext(), bundle);
                }
            }
        });
        return picView;
    }


    private ArrayList<String> extractUrls(List<PicItem> picItems) {
        ArrayList<String> urls = new ArrayList<>();
        for (PicItem item : picItems) {
            urls.add(item.url);
        }
        return urls;
    }

    /**
     * Joins the upload keys into value and the display urls into originalUrl with "|", in list
     * order: keys a and b give "a|b". It also runs while items are still uploading, before they
     * have a key or url. It then puts infoReq back into infoReqMap under its name.
     */
    private void syncInfoReq() {

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder display = new StringBuilder();
        for (int i = 0; i < picItems.size(); i++) {
            if (i != 0) {
                stringBuilder.append("|");
                display.append("|");
            }
            stringBuilder.append(picItems.get(i).uploadKey); //下单值
            display.append(picItems.get(i).url); //展示值
        }
        infoReq.value = stringBuilder.toString();
        infoReq.originalUrl = display.toString();
        infoReqMap.put(infoReq.name, infoReq);//自定义name
    }


    /**
     * The item is shown at once in the uploading state and appended to picItems, so its index is
     * size - 1.
     */
    private void uploadPic(String path) {
        final PicItem item = new PicItem();
        item.state = PicItem.STATE_UPLOADING;
        picItems.add(item); //添加图片

        item.itemView = createPicItemView(picItems.size() - 1, false);

        insertPicView(item.itemView);
        syncInfoReq();

        File file = new File(path);
        // A path that is not an existing file is read as a file URI instead.
        if (!file.exists()) {
            file = new File(URI.create(path));
        }

        WDBUploadAgent.uploadImage(AppUtil.getAppContext(), "addorder", file, new WDBUploadAgent.Callback() {

            @Override
            public void onSuccess(Object o, Map map) {
                handleUploadResult((String) o, map);
            }

            public void handleUploadResult(String url, Map<String, String> map) {
                // An item deleted with its close button before its upload ends is no longer in
                // picItems, so its result is dropped.
                if (!picItems.contains(item)) {
                    return;
                }

                String key = null;
                if (map != null) {
                    key = map.get("key");
                }
                // Both the url and the map's "key" entry must pass isValidValue; otherwise the
                // result is handled as a failure.
                if (CustomInfoViews.isValidValue(key) && CustomInfoViews.isValidValue(url)) {
                    applyUploadResult(item, url, key);
                } else {
                    onError(-1, "图片上传失败");
                }
            }

            @Override
            public void onError(int i, String s) {

                // remove returns false for an item that was already deleted, so a failure after
                // deletion does nothing.
                if (!picItems.remove(item)) {
                    return;
                }

                flowLayout.removeView(item.itemView);
                syncInfoReq();
                // The add button comes back only if it had been taken out at the limit and a slot
                // is now free.
                if (canAddMore() && addPicView.getParent() == null) {
                    flowLayout.addView(addPicView);
                }

                ToastManager.appDefaultToast(AppUtil.getAppContext(), "图片上传失败");
            }
        }, null);
    }

    /**
     * Stores the key and url, marks the item uploaded, and loads the picture into the item's own
     * view. The view is found through itemView rather than by index, so shifts from other
     * deletions do not matter.
     */
    private void applyUploadResult(PicItem item, String url, String uploadKey) {
        item.uploadKey = uploadKey;
        item.url = url;
        item.state = PicItem.STATE_UPLOADED;

        WDImageView photoView = item.itemView.findViewById(R.id.wdiv_photo);
        photoView.load(item.url);
        //同步 pic Url
        syncInfoReq();
    }

    /**
     * Called after the item is added to picItems. While room remains, the view goes in at index
     * size - 1, just before the add button. When this picture fills the last slot, the button is
     * removed and the view is appended. With max_pics 3 and two pictures, the third makes size 3,
     * which is not below 3, so the button is replaced.
     */
    private void insertPicView(View view) {
        if (canAddMore()) {
            flowLayout.addView(view, picItems.size() - 1);
        } else {
            flowLayout.removeView(addPicView);
            flowLayout.addView(view);
        }
    }

    // 是否允许添加
    private boolean canAddMore() {
        // True while fewer than max_pics pictures are held, counting those still uploading.
        return customInfo.max_pics > picItems.size();
    }

    /**
     * Holds one picture's upload key, display url, thumbnail view and upload state. url and
     * uploadKey stay null until the upload succeeds.
     */
    public static class PicItem {
        public static int STATE_UPLOADED = 0;
        public static int STATE_UPLOADING = 1; //正在上传
        public static int STATE_FAILED = 2;

        public String url;
        public String uploadKey;

        public View itemView;

        public int state = STATE_UPLOADING;
    }

}

/*
 * Scans QR codes with the live camera or from one album image, and routes each decoded string.
 * Each onStart asks for the camera permission; a grant starts the scan view and stamps startTime,
 * and a denial shows a toast and finishes. Camera decodes arrive through the QRCodeView delegate
 * and album decodes through QrParseCodeUtil, and both end in onScanQRCodeSuccess. That method logs
 * the timing, then shows a not-found toast or passes a non-empty result to handleScanResult.
 * handleScanResult returns the result to a caller that asked for it, or else opens it as a
 * navigation URI or offers a copy dialog, saving both of those to history.
 */
package com.jalnelix.android.wdb.qrcode.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.dialog.WDBCommonDialog;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.params.ExtraCropModeParams;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.qrcode.R;
import com.jalnelix.android.wdb.qrcode.cache.QrHistoryCacheCenter;
import com.jalnelix.android.wdb.qrcode.util.QrParseCodeUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WdbQrCodeActivity extends DefaultActivity implements View.OnClickListener, QRCodeView.Delegate {

    public static final String TAG = "WdbQrCodeActivity";
    public static final int REQUEST_WDB_QR_CODE = 1002;// 本页面请求码
    /**
     * 是否已经提示过环境亮度低
     */
    private boolean ambientTipShown = false;
    /**
     * 闪光灯图标
     */
    private View flashLightIcon;
    /**
     * 二维码扫码区域
     */
    private ZXingView zxingView;

    /**
     * 标识是否需要返回结果
     */
    private boolean needResult;

    /**
     * 进度背景
     */
    private View progressBg;
    /**
     * 开始扫描时间点
     */
    private long startTime;

    /**
     * 扫描结束时间点
     */
    private long endTime;


    /**
     * Only inflates and wires the views here; scanning does not start until onStart gets the
     * camera permission.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_qrcode_activity_qrcode);
        initViews();
    }

    /**
     * Runs from every onStart, so coming back to this screen asks again and, once granted, runs
     * startScanning again; the `all` flag and the granted list are not looked at.
     */
    private void requestCameraPermission() {
        String tip = getResources().getString(R.string.wdb_qrcode_request_photo_permission_tip);
        WDPermissionCompat.requestFloatTipPermissions(this, tip, new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean all, List<String> granted) {
                startScanning();
            }

            @Override
            public void onDenied(List<String> list) {
                onCameraPermissionDenied();
            }
        }, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * After the two calls on the scan view, startTime becomes the baseline that
     * onScanQRCodeSuccess subtracts to report qr_time.
     */
    private void startScanning() {
        zxingView.d();
        zxingView.i();

        startTime = System.currentTimeMillis();
    }

    /**
     * 相机权限拒绝后
     */
    private void onCameraPermissionDenied() {
        // The activity finishes right after the toast, so the screen never stays open without
        // camera access.
        ToastManager.appDefaultToast(AppUtil.getAppContext(), "您已拒绝相机权限，无法使用扫一扫功能");
        this.finish();
    }

    private void initViews() {
        flashLightIcon = findViewById(R.id.flash_light_icon);
        progressBg = (View) findView(R.id.progressbg);
        // The extra defaults to false when it is missing, so only callers that set "needResult"
        // get the scan back through setResult.
        needResult = getIntent().getBooleanExtra("needResult", false);
        zxingView = findViewById(R.id.zxingview);
       // Without a flash-capable camera the icon is hidden but, being INVISIBLE rather than GONE,
       // it keeps its place in the layout.
       if (hasFlashlight()) {
            flashLightIcon.setVisibility(View.VISIBLE);
        } else {
            flashLightIcon.setVisibility(View.INVISIBLE);
        }

        // The hints limit decoding to QR_CODE only, turn on TRY_HARDER and read the payload as
        // UTF-8; they are handed to the scan view together with BarcodeType.HIGH_FREQUENCY.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> barcodeFormats = new ArrayList<>();
        barcodeFormats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, barcodeFormats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        zxingView.setType(BarcodeType.HIGH_FREQUENCY, hints);
        // The activity is its own delegate, so decodes and brightness changes from the scan view
        // come back to onScanQRCodeSuccess and onCameraAmbientBrightnessChanged.
        zxingView.setDelegate(this);
    }

    /**
     * Dispatches on the clicked view's id; any id that is not listed is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            finish();
        } else if (id == R.id.history_icon) {
            WDUT.commitClickEvent("qr_history");
            WDBRoute.qrHistory(this);
        } else if (id == R.id.select_photo_icon) {
            WDUT.commitClickEvent("qr_img_file");
            pickImageFromAlbum();
        } else if (id == R.id.flash_light_icon) {
            toggleFlashlight();
        }
    }

    /**
     * The icon's selected state is the only record of whether the flash is on. When it is
     * selected, the code logs qr_close_flash and calls k(); otherwise it logs qr_open_flash and
     * calls j(). The state is then flipped.
     */
    private void toggleFlashlight() {

        boolean flashLightIconSelect = flashLightIcon.isSelected();
        if (flashLightIconSelect) {
            WDUT.commitClickEvent("qr_close_flash");
            zxingView.k();
        } else {
            WDUT.commitClickEvent("qr_open_flash");
            zxingView.j();
        }

        flashLightIcon.setSelected(!flashLightIconSelect);

    }

    /**
     * 调用相册选取图片
     */
    private void pickImageFromAlbum() {
        // The picker runs only when external storage reports MEDIA_MOUNTED; otherwise only a toast
        // is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Map<String, String> extraParam = new HashMap<>();
            // The crop options select tab index 1 and turn off both circle crop and cropping; they
            // travel as JSON under the "extraCrop" key.
            ExtraCropModeParams extraCropModeParams = new ExtraCropModeParams();
            extraCropModeParams.setSingleTabIndex(1);
            extraCropModeParams.setCircleCrop(false);
            extraCropModeParams.setHasCrop(false);
            extraParam.put("extraCrop", JSON.toJSONString(extraCropModeParams));
            CreativeFacade.getInstance().finishCreateFlow();//先关闭上一个业务的flow
            // The flow uses select mode 2, images only, at most one item in total and one image,
            // and the scope "qrcode". Each callback below ends the flow again, so it is closed
            // whether the user picks, fails or cancels.
            CreativeFacade.getInstance().startCreateFlow(CreativeFacade.getInstance().createBusinessConfig()
                .setSelectMode(2)
                    .setMediaAssetType(WDMediaAssetType.IMAGE)
                    .setMaxTotalCount(1)
                    .setMaxImageCount(1)
                    .setScope("qrcode"));
            CreativeFacade.getInstance().addAssets(WdbQrCodeActivity.this, WDMediaAssetType.IMAGE, extraParam, new AssetsCallback() {
                @Override
                public void onResult(List<AssetInterface> list) {
                    List<String> results = new ArrayList<>();
                    // Each asset is cast to EditPhotoAsset and gives at most one path, preferring
                    // the new local path, then the crop path, then the raw path. For example, an
                    // asset with an empty new path and a non-empty crop path adds its crop path,
                    // and an asset with all three empty adds nothing.
                    for (AssetInterface image : list) {
                        EditPhotoAsset editPhoto = (EditPhotoAsset) image;
                        if (!TextUtils.isEmpty(editPhoto.getNewLocalPath())) {
                            results.add(editPhoto.getNewLocalPath());
                        } else if (!TextUtils.isEmpty(editPhoto.getCropPath())) {
                            results.add(editPhoto.getCropPath());
                        } else if (!TextUtils.isEmpty(editPhoto.getRawPath())) {
                            results.add(editPhoto.getRawPath());
                        }
                    }
                    // Only the first path is parsed; when the list ends up empty, the "read
                    // failed" toast is shown instead.
                    if (results.size() > 0) {
                        String picturePath = results.get(0);
                        parseImage(picturePath);

                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "读取文件失败");
                    }
                    CreativeFacade.getInstance().finishCreateFlow();
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }

                @Override
                public void onCancel() {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            });
        } else {
            ToastManager.appDefaultToast(this, "外部存储不可用");
        }
    }

    /**
     * The progress overlay covers the parse. A failed parse is passed on as an empty string, so it
     * takes the same not-found toast path as an empty camera result. onComplete hides the overlay
     * again.
     */
    private void parseImage(String picturePath) {
        progressBg.setVisibility(View.VISIBLE);
        QrParseCodeUtil.parseCode(picturePath, new QrParseCodeUtil.OnParseCodeCallBack() {
            @Override
            public void onParseSuccess(String data) {
                onScanQRCodeSuccess(data);
            }

            @Override
            public void onParseFail() {
                onScanQRCodeSuccess("");
            }

            @Override
            public void onComplete() {
                progressBg.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asking for the permission again on every start is what restarts scanning after the
        // activity has been stopped.
        requestCameraPermission();
    }

    @Override
    protected void onStop() {
        // The scan view is called before super.onStop, the mirror of onStart, where scanning is
        // set up again.
        zxingView.e();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // The scan view is released before the activity's own teardown in super.onDestroy.
        zxingView.l();
        super.onDestroy();
    }

    /**
     * Both camera decodes and album parses come here, so the result may be empty when an image
     * held no code.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {

        endTime = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        // qr_time is the number of milliseconds since the last baseline; for example, a startTime
        // of 1000 and an endTime of 3500 log "2500". The raw result is logged too, even when it is
        // empty.
        map.put("qr_time", ((endTime - startTime) + ""));
        map.put("scanResult", result);
        WDUT.commitClickEvent("qr_time", map);

        // Moving the baseline to now makes the next qr_time count from this result and not from
        // the first start.
        startTime = endTime;


        // Hiding the overlay here covers camera results as well, where onComplete never runs.
        progressBg.setVisibility(View.GONE);

        // An empty or null result shows the toast and calls f() on the scan view; the activity
        // stays open.
        if (TextUtils.isEmpty(result)) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "未找到二维码");
            zxingView.f();
        } else {
            handleScanResult(result);
        }


    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The tip appears at most once for each activity instance, and only when hasFlashlight
        // finds a flash; each call queries the camera service again.
        if (isDark && !ambientTipShown && hasFlashlight()) {
            ambientTipShown = true;
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "太暗了，打开闪光灯试试吧");
        }
    }

    private void handleScanResult(final String result) {

        // A caller that asked for the result gets it under "qr_code_result" with RESULT_OK; this
        // path saves no history and sends no qr_scan_success event.
        if (getIntent() != null && needResult) {
            Intent a = new Intent();
            a.putExtra("qr_code_result", result);
            setResult(RESULT_OK, a);
            finish();
        } else {

            QrHistoryCacheCenter.QrCacheBean qrCacheBean = new QrHistoryCacheCenter.QrCacheBean();
            qrCacheBean.scanTime = System.currentTimeMillis();
            qrCacheBean.scanResult = result;

            Map<String, String> map = new HashMap<>();
            map.put("scanResult", result);

            // Only the navigation string is trimmed and stripped of newlines; for example, "
            // abc\ndef " becomes "abcdef". History and the dialog keep the raw result.
            String uri = result.trim().replace("\n", "");
            boolean isUri = Nav.from(this).toUri(uri);
            // When Nav accepts the string, the entry is stored with dataType 1 but logged with
            // dataType "0", so the stored codes and the logged codes are opposites.
            if (isUri) {
                qrCacheBean.dataType = 1;
                QrHistoryCacheCenter.addToHistory(this, qrCacheBean);
                map.put("dataType", "0");
                WDUT.commitClickEvent("qr_scan_success", map);
                finish();
            } else {

                // Anything Nav does not accept is treated as text and logged with dataType "1".
                map.put("dataType", "1");
                WDUT.commitClickEvent("qr_scan_success", map);

                WDBCommonDialog.Builder builder = new WDBCommonDialog.Builder(this);
                builder.title("复制到粘贴板").content(result)
                        .leftButtonText("取消").rightButtonText("确定").rightButtonTextColorBlue()
                        .onClickListener(new WDBCommonDialog.OnDialogItemClickListener() {
                            @Override
                            public boolean onClick(int itemIndex) {
                                // Only a click index equal to DialogInterface.BUTTON_NEGATIVE
                                // copies, shows a toast and calls f(); every index returns true.
                                if (itemIndex == DialogInterface.BUTTON_NEGATIVE) {
                                    AppUtil.copyToClipboard(result);
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(),
                                            "复制成功");
                                    zxingView.f();
                                }
                                return true;
                            }
                        });
                builder.build().show();
                // The text entry is saved as soon as the dialog is shown, before the user presses
                // any button.
                qrCacheBean.dataType = 0;
                QrHistoryCacheCenter.addToHistory(this, qrCacheBean);
            }
        }

    }
    /**
     * 判断当前使用的手机是否具有闪光灯，低于 API 21 时默认返回true。
     *
     * @return 如果手机闪存设备可用，则返回true，否则返回false。
     */
    private boolean hasFlashlight() {
        // Starts as true for releases below Lollipop, which have no camera2 API. From Lollipop on,
        // the code checks every camera id and returns at the first one whose FLASH_INFO_AVAILABLE
        // is true; a null value counts as no flash. For example, with ids "0" (no flash) and "1"
        // (flash), the result is true on the second id. Any Throwable is printed and leaves false.
        boolean hasFlash = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasFlash = false;
            CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraIdList = cm.getCameraIdList();
                for (String id : cameraIdList) {
                    CameraCharacteristics chars = cm.getCameraCharacteristics(id);
                    Boolean flashAvailable = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (flashAvailable != null && flashAvailable) {
                        hasFlash = true;
                    }
                    if (hasFlash) {
                        return true;
                    }
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
        return hasFlash;
    }

    @Override
    public void finish() {
        // The activity is reported to ActivityStore before the normal finish.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // This and the next override record the next start after calling super.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult( intent, requestCode,options);
        ActivityStore.recordStartNext(this);
    }


    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record comes first, because super's boolean result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}

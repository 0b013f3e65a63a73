/*
 * Runs a QR scanner screen and handles each result in onScanQRCodeSuccess, whether it comes from
 * the live QRCodeView or from a gallery image decoded by QrCodeDecoder. That method reports scan
 * duration and content to WDUT. If Nav accepts the text as a route, the screen finishes; otherwise
 * it offers a copy-to-clipboard dialog and keeps scanning. Both outcomes are saved through
 * QrHistoryCacheCenter with a dataType flag that the history screen reads. scanStartTime is shared
 * state: it is set in onStart and reset after every result, so each report covers a single scan.
 * Image picking starts with REQUEST_WDB_QR_CODE and returns through onActivityResult.
 */
package com.fenvolin.qualator.buyer.wdbzxing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ImageChooseUtil;
import com.fenvolin.qualator.buyer.wdbzxing.cache.QrHistoryCacheCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tortaro.lib.vidian.com.qrcode.QrCodeDecoder;

public class WdbQrCodeActivity extends DefaultActivity implements View.OnClickListener, QRCodeView.Delegate {
    public static final String TAG = WdbQrCodeActivity.class.getSimpleName();
    private View backIcon;
    private View historyIcon;
    private View selectPhotoIcon;
    private View flashLightIcon;
    private QRCodeView zxingView;
    private View progressBg;

    /**
     * Request code for the image picker; onActivityResult acts only when this code arrives
     * together with result code 1004.
     */
    public static final int REQUEST_WDB_QR_CODE = 1002;
    /**
     * scanStartTime opens the current timing window in milliseconds; scanEndTime holds the moment
     * the latest result arrived.
     */
    private long scanStartTime, scanEndTime;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wdb_qrcode);
        backIcon = findViewById(R.id.back_icon);
        historyIcon = findViewById(R.id.history_icon);
        selectPhotoIcon = findViewById(R.id.select_photo_icon);
        flashLightIcon = findViewById(R.id.flash_light_icon);
        zxingView = (QRCodeView) findViewById(R.id.zxingview);
        // Registers this activity as the delegate, so scan results and camera errors arrive in
        // onScanQRCodeSuccess and onScanQRCodeOpenCameraError.
        zxingView.setDelegate(this);
        progressBg = findView(R.id.progressbg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.flash_light_icon:
                toggleFlash();
                break;
            case R.id.select_photo_icon:
                //点击选择二维码图片
                WDUT.commitClickEvent("qr_img_file");
                openImageChooser();
                break;
            case R.id.history_icon:
                //查看二维码浏览历史
                WDUT.commitClickEvent("qr_history");
                WDBRoute.qrHistory(this);
                break;
            default:
                break;
        }
    }

    //切换闪光灯
    private void toggleFlash() {
        // The icon's selected flag is the only record of the light state: selected leads to i(),
        // unselected to h(), and the flag is inverted afterwards so the next tap takes the other
        // branch.
        boolean lightOpen = flashLightIcon.isSelected();
        if (lightOpen) {
            WDUT.commitClickEvent("qr_close_flash");
            zxingView.i();
        } else {
            WDUT.commitClickEvent("qr_open_flash");
            zxingView.h();
        }
        flashLightIcon.setSelected(!lightOpen);
    }

    //选择二维码相册图片
    private void openImageChooser() {
        if (ToastUtils2.isExternalStorageAvailable()) {
            // Prepares the chooser through ImageChooseUtil before ImageGridActivity is launched;
            // the picked items come back in onActivityResult.
            ImageChooseUtil.singleCropChoose();
            Intent intent = new Intent();
            intent.setClass(this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_WDB_QR_CODE);
        } else {
            ToastManager.appDefaultToast(this, "外部存储不可用");
        }
    }

    private void decodeImage(final String imagePath) {
        // The overlay stays visible until onScanQRCodeSuccess hides it, which both decode
        // callbacks reach.
        progressBg.setVisibility(View.VISIBLE);
        // Runs the decode 100 ms later through the scanner view's message queue rather than
        // directly inside onActivityResult.
        zxingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A failed decode is reported as an empty string, so the shared handler shows the
                // not-found toast and calls e() again, the same path as an empty camera result.
                QrCodeDecoder.decodeQRCode(imagePath, new QrCodeDecoder.DecodeCallback() {
                    @Override
                    public void onDecodeSuccess(String result) {
                        onScanQRCodeSuccess(result);
                    }

                    @Override
                    public void onDecodeFailed() {
                        onScanQRCodeSuccess("");
                    }
                }, 1200, 1200);
            }
        }, 100);
    }


    @Override
    protected void onStart() {
        super.onStart();
        zxingView.c();
        zxingView.a();
        zxingView.e();
        // The first reported qr_time is measured from this moment; later reports are measured from
        // the previous result.
        scanStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        zxingView.d();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zxingView.j();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        //上报扫出来二维码耗时时长
        scanEndTime = System.currentTimeMillis();
        HashMap<String, String> propertiesMap = new HashMap<String, String>();
        // Elapsed milliseconds as text; for example, a start of 10000 and an end of 12500 give
        // "2500".
        propertiesMap.put("qr_time", scanEndTime - scanStartTime + "");
        propertiesMap.put("scanResult",result);
        WDUT.commitClickEvent("qr_time", propertiesMap);

        // Resetting the start makes the next report measure from this result, since onStart does
        // not rerun while the screen stays in front.
        scanStartTime = scanEndTime;

        progressBg.setVisibility(View.GONE);
        // An empty string covers both a failed gallery decode and an empty scan; e() is called
        // again, as in onStart, so the screen stays on the scanner.
        if (TextUtils.isEmpty(result)) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "未找到二维码");
            zxingView.e();
        } else {
            Map<String, String> utParams = new HashMap<>();
            utParams.put("scanResult", result);
            final QrHistoryCacheCenter.QrCacheBean qrCacheBean = new QrHistoryCacheCenter.QrCacheBean();
            qrCacheBean.scanTime = System.currentTimeMillis();
            qrCacheBean.scanResult = result;
            // The boolean from toUri picks the branch: when Nav handles the text, the entry is
            // cached as type 1 and the screen closes; otherwise it is cached as type 0 behind a
            // copy dialog. The analytics dataType is the inverse of the cached one, "0" for type 1
            // and "1" for type 0.
            if (Nav.from(this).toUri(result)) {
                qrCacheBean.dataType = 1;
                QrHistoryCacheCenter.addHistory(this, qrCacheBean);
                utParams.put("dataType", "0");
                WDUT.commitClickEvent("qr_scan_success", utParams);
                finish();
            } else {
                utParams.put("dataType", "1");
                WDUT.commitClickEvent("qr_scan_success", utParams);
                CommonDialog.newInstance()
                        .setTitleText("复制到粘贴板")
                        .setBodyText(result)
                        .setLeftButtonText("取消")
                        .setCommonButtonText("确定")
                        .setCommonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // result can be used inside this listener because the parameter is
                                // effectively final.
                                AppUtil.copyToClipboard(result);
                            }
                        }).showDialog(this);
                qrCacheBean.dataType = 0;
                QrHistoryCacheCenter.addHistory(this, qrCacheBean);
                // Showing the copy dialog does not end the scan session; e() runs right after the
                // dialog is shown.
                zxingView.e();
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code is ignored here.
        if (requestCode == REQUEST_WDB_QR_CODE && resultCode == 1004) {
            // The picker returns its selection as a serialized list under extra_result_items; only
            // the first item's path is decoded.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && images.size() != 0) {
                decodeImage(images.get(0).path);
            } else {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "读取文件失败");
            }
        }
    }
}

/*
 * Runs an ID-card photo capture for the JS bridge and uploads the result. handle stores the
 * callback and the request fields, writes the card side and optional quality settings into
 * IdCardConfig, and requests camera permission. startGetLicense then opens IDCardDetectActivity,
 * either at once or after a license fetch on a background thread. onActivityResult takes the
 * captured image bytes, writes them to a cache file and uploads the file through UploadAgent.
 * handleResult answers the stored callback on the main thread with a code, a message and the
 * uploaded image URL. Since the callback and request fields are instance state, a new handle call
 * replaces those of a request still in progress.
 */
package com.qualator.lib.face;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.megvii.ocr.activity.IDCardDetectActivity;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.qualator.lib.face.permission.PermissionManager;
import com.qualator.lib.face.permission.PermissionRequest;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;
import melrelor.idcard.IdCardConfig;
import melrelor.license.LicenseFetcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@JSBridgeInject
public class OCRPlugin extends AbsPlugin implements IActivityPlugin {
    private static Logger logger = LoggerFactory.getDefaultLogger();

    /**
     * Request code that ties the scan activity's result back to onActivityResult.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    private static final String KEY_MEG_OCR = "UNISDKMegIDCardQualityService";
    private static final String KEY_SERVICE = "service";
    private FragmentActivity activity;
    private com.megvii.idcardquality.b mIdCardLicenseManager;
    /**
     * Set on each handle call and used by every later handleResult, including those that come from
     * the activity result.
     */
    private ICallback callback;
    private String idCardSide;
    private String scope;
    /**
     * Upload scope. It is null when the request has no vimgScope, and the upload then uses
     * calicenter.
     */
    private String vimgScope;
    private String scene;
    private String id;

    public OCRPlugin(Context context, FragmentActivity activity) {
        super(context);
        this.activity = activity;
    }

    public OCRPlugin(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public OCRPlugin(Context context) {
        super(context);
        try {
            this.activity = (FragmentActivity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> identifiers() {
        List<String> jsBridgeMethodList = new ArrayList<>();
        jsBridgeMethodList.add(KEY_MEG_OCR);
        return jsBridgeMethodList;
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        logger.d("identifier:" + identifier + " param:" + param);
        // Stored before the identifier check, so even a call with another identifier replaces the
        // callback of a pending request.
        this.callback = callback;
        if (KEY_MEG_OCR.equals(identifier)) {
            id = param.optString("id");
            scope = param.optString("scope");
            scene = param.optString("scene");
            idCardSide = param.optString("idCardSide");
            // Any value other than back, including a missing side, selects card side 1.
            if ("back".equals(idCardSide))
                IdCardConfig.setCardSide(activity, 2);//反面
            else
                IdCardConfig.setCardSide(activity, 1);//正面
            if (param.has("vimgScope")) {
                vimgScope = param.optString("vimgScope");
            } else {
                vimgScope = null;
            }
            // Each quality option is written only when its key is present; a missing key leaves
            // IdCardConfig untouched by this request.
            if (param.has("inIDCard")) {
                // optDouble gives NaN for a value that is not a number, and that value is cast to
                // float as it is.
                double ratio = param.optDouble("inIDCard");
                IdCardConfig.setInIdCardRatio(activity, (float) ratio);
            }
            if (param.has("inBound")) {
                double ratio = param.optDouble("inBound");
                IdCardConfig.setInBoundRatio(activity, (float) ratio);
            }
            if (param.has("inClear")) {
                double ratio = param.optDouble("inClear");
                IdCardConfig.setInClearRatio(activity, (float) ratio);
            }
            if (param.has("isIgnoreHighlight")) {
                boolean isIgnoreHighlight = param.optBoolean("isIgnoreHighlight");
                IdCardConfig.setIgnoreHighlight(activity, isIgnoreHighlight);
            }
            if (param.has("isIgnoreShadow")) {
                boolean isIgnoreShadow = param.optBoolean("isIgnoreShadow");
                IdCardConfig.setIgnoreShadow(activity, isIgnoreShadow);
            }
            String[] reqPermissions = new String[]{Manifest.permission.CAMERA};
            PermissionManager.from(activity).request(reqPermissions, new PermissionRequest.PermissionListener() {
                @Override
                public void onPermissionResult(boolean allGranted) {
                    // A granted and a refused permission both lead here; only a failure of the
                    // request itself reports 5000.
                    startGetLicense();
                }

                @Override
                public void onError(Throwable e) {
                    handleResult(5000, "系统错误", null);
                }
            });
        }
    }

    public void startGetLicense() {
        mIdCardLicenseManager = new com.megvii.idcardquality.b(activity);
        // leftTime stays 0 if the read throws, which sends control to the background license
        // fetch.
        long leftTime = 0;
        try {
            leftTime = mIdCardLicenseManager.a();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // A positive value opens the scan page at once. Otherwise the license is fetched on a new
        // thread, which keeps the fetch off the calling thread.
        if (leftTime > 0) {
            Intent intent = new Intent(activity, IDCardDetectActivity.class);
            activity.startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
        } else {
            Thread getLicense = ShadowThread.setThreadName(ShadowThread.newThread(new Runnable() {
                public void run() {
                    try {
                        getLicense();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, "\u200bcom.qualator.lib.face.OCRPlugin"), "\u200bcom.qualator.lib.face.OCRPlugin");
            getLicense.start();
        }

    }

    /**
     * Runs on the background thread. It gives the fetcher the license manager and data built from
     * the stored session id, then reads the manager's value again and, if it is positive, opens
     * the scan page. When the value is not positive, nothing is reported to the callback.
     */
    private void getLicense() {
        LicenseFetcher licenseFetcher = new LicenseFetcher(activity, true);
        licenseFetcher.setLicenseManager(mIdCardLicenseManager);
        String sessionId = IdCardConfig.getSessionId(activity);
        licenseFetcher.setLicenseData(mIdCardLicenseManager.a(sessionId));
        boolean result = (mIdCardLicenseManager.a() > 0);
        if (result) {
            // startActivityForResult is called from the worker thread through runOnUiThread, so it
            // runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(activity, IDCardDetectActivity.class);
                    activity.startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.i("onActivityResult " + resultCode + " " + data);
        // Results with other request codes are ignored.
        if (requestCode == INTO_IDCARDSCAN_PAGE) {
            if (resultCode == Activity.RESULT_OK) {

                // The scan activity returns the captured image as a byte array under
                // idcardimg_bitmap.
                byte[] bytes = data.getByteArrayExtra("idcardimg_bitmap");
                try {
                    File file = writeBytesToFile(bytes);

                    UploadAgent.uploadImagePrivately(activity,
                            TextUtils.isEmpty(vimgScope) ? "calicenter" : vimgScope, file,
                            new UploadAgent.Callback() {
                                @Override
                                public void onSuccess(Object result, Map attrs) {
                                    onUploadResult((String) result, attrs);
                                }

                                // Success reports code 0, with the uploaded image URL as
                                // imgPrivacyUrl.
                                public void onUploadResult(String picUrl, Map<String, String> resp) {
                                    String errorMsg = "成功";
                                    handleResult(0, errorMsg, picUrl);
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    logger.e("upload error code:" + errorCode + " message:" + errorMsg);
                                    handleResult(errorCode, errorMsg, null);
                                }
                            },
                            new UploadAgent.Progress() {
                                @Override
                                public void onProgress(long current, long total, float percent) {
                                    logger.i("upload percent:" + percent);
                                }
                            });
                } catch (Exception e) {
                    // A failure while writing the image file reports code 5000 with a fixed
                    // system-error message.
                    logger.e("写入照片文件失败");
                    handleResult(5000, "系统错误", null);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, the scan activity can pass its own code and message, and the code
                // defaults to 0 when that extra is missing. Without data the result is 5000; other
                // result codes report nothing.
                if (data != null) {
                    int code = data.getIntExtra("code", 0);
                    String errorMsg = data.getStringExtra("message");
                    handleResult(code, errorMsg, null);
                } else {
                    handleResult(5000, "系统错误", null);
                }
            }
        }
    }

    public File writeBytesToFile(final byte[] bytes) throws IOException {
        // The file name is the current time in milliseconds inside the activity's cache directory;
        // for example, a time of 1234 gives <cache>/1234.jpg.
        String imgPath = activity.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        OutputStream output = new FileOutputStream(imgPath);
        InputStream input = new ByteArrayInputStream(bytes);
        // Both streams are closed even when writing fails, and the IOException still reaches the
        // caller.
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } finally {
            input.close();
            output.close();
        }
        return new File(imgPath);
    }

    /**
     * Posts to the main looper, so the stored bridge callback is answered on the UI thread
     * whatever thread the result came from. imgUrl is null on every failure path.
     */
    private void handleResult(final int code, final String errorMessage, final String imgUrl) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("message", errorMessage);

                    JSONObject result = new JSONObject();
                    result.put("imgPrivacyUrl", imgUrl);
                    jsonObject.put("result", result);
                    logger.i("face++ detect handle " + jsonObject.toString());
                    OCRPlugin.this.callback.onSuccess(jsonObject);

                } catch (Exception e) {
                    // A JSON error is answered with onFail and the fixed message instead.
                    OCRPlugin.this.callback.onFail("系统错误");
                }
            }
        });
    }

    @Override
    public String module() {
        return KEY_SERVICE;
    }
}

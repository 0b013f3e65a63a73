package com.fenvolin.qualator.buyer.activity.feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.fenvolin.lib.utils.FileUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.activity.GalleryActivity;
import com.jalnelix.swipeback.util.SwipeBackUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 选择本地图片对话框界面
 */
public class SelectPictureDialogActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which of the three launched screens is returning.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;
    private static final String SRC_PIC_DIR = "wdbuyer" + File.separator + "temp" + File.separator + "srcpic";
    private static final String TEMP_PIC_PATH = "wdbuyer" + File.separator + "temp" + File.separator + "pic.jpg";
    /**
     * Target file for the camera shot. It is needed again in onActivityResult, so
     * onSaveInstanceState keeps its path across recreation of the activity.
     */
    private File captureFile;
    private boolean returnToFeeds;
    /**
     * When true, cropImage produces a fixed small square instead of the configured upload size.
     */
    private boolean changeAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with zero resources so the dialog opens with no transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_select_picture);
        
        Intent intent = getIntent();
        returnToFeeds = intent.getBooleanExtra("returnFeeds", false);
        changeAvatar = intent.getBooleanExtra("changeAvatar", false);
        // Restores the capture path if the activity was recreated while the camera app was in
        // front; otherwise the camera result could not be located.
        if (savedInstanceState != null) {
            String capturePath = savedInstanceState.getString("captureFile");
            if (capturePath != null) {
                captureFile = new File(capturePath);
            }
        }
        
        findViewById(R.id.gallery).setOnClickListener(this);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        SwipeBackUtil.attach(this, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getPath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery:
                // The gallery opens only after storage read permission is granted. On denial
                // nothing happens and the dialog stays open.
                WDPermissions.init(SelectPictureDialogActivity.this)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                openGallery();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        })
                        .request();

                break;
            case R.id.camera:
                WDPermissions.init(SelectPictureDialogActivity.this)
                        .withPermission(Manifest.permission.CAMERA)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                launchCamera();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        })
                        .request();
                break;
            case R.id.cancel:
            case R.id.close:
                // finish() already sets no animation; this later call replaces it, so the dialog
                // slides down as it closes.
                finish();
                overridePendingTransition(0, R.anim.wdb_dialog_push_bottom_out);
                break;
        }
    }

    /**
     * 显示照相界面
     */
    private void launchCamera() {
        //没有摄像头
        PackageManager pm = getPackageManager();
        // Devices without a camera get a toast pointing to the album, and no intent is sent.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "好像出了点问题,试试相册吧~");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // If no app handles the capture intent, nothing is started. The click event below is still
        // logged.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            //获取文件路径
            if (AppUtil.isSdcardReady()) {
                captureFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
            } else {
                captureFile = Environment.getDataDirectory();
            }
            // The directory chosen above is turned into a timestamped file inside it.
            captureFile = createImageFile(captureFile, "IMG_", ".jpg");
            //获取文件Uri
            if (captureFile != null) {
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    try {
                        Uri fileURI = FileProvider.getUriForFile(this, getPackageName() + ".provider",
                                captureFile);
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager
                                .MATCH_DEFAULT_ONLY);
                        // Every activity that can handle the capture intent gets read and write
                        // access to the URI, so whichever camera app the user picks can write the
                        // photo.
                        for(ResolveInfo resolveInfo : resInfoList) {
                            String packageName1 = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName1, fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent
                                    .FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI);
                    } catch (Exception e) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                    }


                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                }
            }
            // The request is started only when a camera app resolves the intent.
            startActivityForResult(intent, REQUEST_CAMERA);
        }
        // Logged whether or not the camera was actually launched.
        WDUT.commitClickEvent("DT_fb_tupian_xiangji");//拍照
    }

    /**
     * 创建原图文件
     */
    public static File createImageFile(File pictureDir, String filePrefix, String fileSuffix) {
        // create pic dir
        if (!pictureDir.exists() || !pictureDir.isDirectory()) {
            // The result of mkdirs is not checked; a failure shows up only when the photo is
            // written.
            pictureDir.mkdirs();
        }
        // Create an image file name yyyyMMdd_HHmmss
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
        String imageFileName = filePrefix + timeStamp + fileSuffix;
        return new File(pictureDir, imageFileName);
    }

    /**
     * 打开图库
     */
    private void openGallery() {
        //没有sdcard
        if (AppUtil.isSdcardReady()) {
            // The gallery's chosen path comes back in onActivityResult under REQUEST_GALLERY.
            WDBRoute.gallery(this, REQUEST_GALLERY);
        } else {
            ToastManager.appDefaultToast(this, "外部存储不可用");
        }
        WDUT.commitClickEvent("DT_fb_tupian_xiangce");//相册
    }

    /**
     * 裁剪操作
     */
    private void cropImage(Uri uri) {
        int outputWidth;
        int outputQuality;
        float aspectRatio;
        //如果是更换头像，输出为固定大小
        if (changeAvatar) {
            // Avatar mode: full quality, a 1:1 aspect ratio and a width of 128.
            outputQuality = 100;
            aspectRatio = 1.0f;
            outputWidth = 128;
        } else {
            //默认值
            outputWidth = 0;
            outputQuality = 0;

            JSONObject config = null;
            try {
                config = ConfigUtil.getConfig("upload_image");
                if (config != null && config.has("android")) {
                    JSONObject android = config.getJSONObject("android");
                    // precision is a fraction, so 0.8 gives 80. If the key is missing, optDouble
                    // yields NaN, which casts to 0, and the range check below then sets 75.
                    outputQuality = (int) (android.optDouble("precision") * 100);
                    // A missing width yields 0, which the check below replaces with 960.
                    outputWidth = android.optInt("width");
                }
            } catch (Exception e) {
                // Only the width is reset here; any quality already parsed is kept and then
                // range-checked.
                outputWidth = 0;
            }
            if (outputWidth <= 0) {
                //输出图宽度，默认960
                outputWidth = 960;

            }

            // Quality is kept only within 1–100.
            if (outputQuality <= 0 || outputQuality > 100) {
                //输出品质
                outputQuality = 75;
            }
            //默认按原始比例裁剪图
            aspectRatio = 0.0f;
        }

        //裁剪后图片的保存路径
        String picPath = resolveSdcardPath(TEMP_PIC_PATH);
        // With no usable external storage, resolveSdcardPath has already shown a toast. The crop
        // is then not started and the dialog stays open.
        if (!TextUtils.isEmpty(picPath)) {
            File cutFile = new File(picPath);
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", uri);
            bundle.putInt("outputWidth", outputWidth);
            bundle.putInt("outputQuality", outputQuality);
            bundle.putFloat("aspectRatio", aspectRatio);
            bundle.putParcelable("output", Uri.fromFile(cutFile));
            //裁剪结果在onActivityResult中接收
            WDBRoute.cropImage(this, bundle, REQUEST_CROP);
        }
    }

    /**
     * 获取sdcard上的可用路径，sdcard不可用时返回null
     */
    private String resolveSdcardPath(String path) {
        // Resolves the relative path under the storage root and creates missing parent
        // directories. It returns the absolute path, or null after a toast when no root is
        // available.
        String picPath = null;
        String sdCardPath = FileUtil.getSdcardRoot();
        if (TextUtils.isEmpty(sdCardPath)) {
            ToastManager.appDefaultToast(this, "外部存储不可用");
            return picPath;
        }
        File picFile = new File(sdCardPath, path);
        File picDir = picFile.getParentFile();
        if (picDir != null && !picDir.exists()) {
            picDir.mkdirs();
        }
        picPath = picFile.getAbsolutePath();
        return picPath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                //拍照文件可用时进行裁剪
                if (FileUtils.isFileExist(captureFile.getPath())) {
                    cropImage(Uri.fromFile(captureFile));
                }

            } else if (requestCode == REQUEST_GALLERY) {
                // GalleryActivity returns the chosen local path under CHOOSE_IAMGE_URL.
                String path = data.getStringExtra(GalleryActivity.CHOOSE_IAMGE_URL);
                // An empty path or a file that no longer exists skips cropping and leaves the
                // dialog open.
                if (!TextUtils.isEmpty(path)) {
                    File srcFile = new File(path);
                    if (srcFile.exists()) {
                        cropImage(Uri.fromFile(srcFile));
                    }
                }
            } else if (requestCode == REQUEST_CROP) {
                // The path is recomputed, and it matches the output URI given to the crop screen.
                String picPath = resolveSdcardPath(TEMP_PIC_PATH);
                if (!TextUtils.isEmpty(picPath)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(new File(picPath)));
                    setResult(Activity.RESULT_OK, intent);
                }
                // Closes even when no path could be resolved. In that case no result was set, so
                // the caller sees a cancellation.
                finish();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with no key repeat, closes the dialog with the slide-down
        // animation. Repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.wdb_dialog_push_bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish defaults to no animation. The close paths above override it afterwards with
        // the slide-down.
        overridePendingTransition(0, 0);
    }

    @Keep
    public boolean supportSlideBack() {
        return false;
    }
}

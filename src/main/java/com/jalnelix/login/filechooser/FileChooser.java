/*
 * Lets a web page's file input be answered with either a camera photo or one gallery image, sent
 * back as a single Uri. openFileChooser or onShowFileChooser stores the pending callback and shows
 * a two-item dialog. The camera branch checks permissions and starts an image-capture activity
 * whose result returns through onActivityResult. The gallery branch runs a media-library create
 * flow that answers through its own AssetsCallback. The fields chosen, tempImagePath,
 * cameraImagePath and cameraImageUri carry state from the dialog to the result, and deliverResult
 * answers and clears whichever callback is pending.
 */
package com.jalnelix.login.filechooser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.lib.wdaccount.media.ACIFileChooser;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.qualator.lib.webview.external.BaseFileChooser;
import com.qualator.lib.webview.util.WDWebUtils;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileChooser extends BaseFileChooser implements ACIFileChooser {
    /**
     * Position of the gallery item in the chooser dialog; the camera item sits at position 0.
     */
    public static final int TYPE_GALLERY = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_GALLERY = 3;
    private static final int REQUEST_CODE_PERMISSION = 100;
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 200;
    private final String logTag = "FileChooser";
    /**
     * Pending callback for the single-Uri path; while it is set, openFileChooser ignores new
     * requests, and deliverResult clears it after answering.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;
    private AlertDialog chooserDialog;
    protected Context context;
    /**
     * File the capture activity writes to, with cameraImageUri as its shareable form; launchCamera
     * sets both before the capture starts.
     */
    private String cameraImagePath;
    private Uri cameraImageUri;
    /**
     * Destination of compressed copies made from camera or gallery picks, reset each time a dialog
     * item is chosen.
     */
    private String tempImagePath;
    /**
     * Becomes true when a dialog item is tapped, so the dismiss listener does not also answer the
     * page with null.
     */
    private boolean chosen;
    private WebChromeClient.FileChooserParams fileChooserParams;
    private WDPermission permissionRequester;

    public FileChooser(Context context) {
        super(context);
        this.context = context;
        // Because of this cast, the constructor requires a FragmentActivity context; any other
        // context throws ClassCastException here.
        permissionRequester = new WDPermission((FragmentActivity) context);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // A second request while one is pending is dropped rather than replacing the callback that
        // is still owed an answer.
        if (uploadCallback != null) {
            return;
        }
        uploadCallback = uploadMsg;
        showChooserDialog();
    }

    @Override
    public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The base chooser gets the first chance to handle the request; this class shows its own
        // dialog only when the base declines.
        if (super.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
            return true;
        }
        if (filePathCallback != null) {
            uploadCallbackArray = filePathCallback;
        }
        this.fileChooserParams = fileChooserParams;
        showChooserDialog();
        // Returning true reports the request as handled, so the stored callback is expected to be
        // answered later through deliverResult.
        return true;
    }

    /**
     * Launches a caller-supplied intent after camera and storage permissions are granted; on
     * denial it shows a toast and answers the page with null.
     */
    public void takePhotoVideoForResult(final Intent intent, final int requestCode) {
        if (context instanceof Activity) {
            permissionRequester.request(new VDCommonPDefaultListener() {
                @Override
                public void onPermissionGranted() {
                    launchIntent(intent, requestCode);
                }

                @Override
                public void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedList) {
                    Toast.makeText(context, "没有打开相机权限，请在App设置中打开", Toast.LENGTH_LONG).show();
                    deliverResult(null);
                }
            }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            launchIntent(intent, requestCode);
        }
    }

    /**
     * Starts the intent from an Activity, either the context itself or the base of a
     * MutableContextWrapper; any other context launches nothing.
     */
    private void launchIntent(Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else if (context instanceof MutableContextWrapper) {
            Context actualContext = ((MutableContextWrapper) context).getBaseContext();
            if (actualContext instanceof Activity)
                ((Activity) actualContext).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (super.onActivityResultForBaseFileChooser(requestCode, resultCode, intent)) {
            return true;
        }
        chosen = false;
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            // With no pending callback there is nothing to answer, so deliverResult is a no-op
            // here and false is returned.
            if (uploadCallback == null && uploadCallbackArray == null) {
                deliverResult(null);
                return false;
            }

            if (requestCode == REQUEST_CODE_CAMERA) {
                handleCameraResult();
                // The delivered Uri is the capture file itself, not the compressed copy written to
                // tempImagePath.
                result = cameraImageUri;
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                result = getPathFromIntent(intent);
            }

            // Any other request code arrives here with result still null, which the page receives
            // the same way as a cancelled pick.
            deliverResult(result);
            return true;
        }
        deliverResult(null);
        return false;
    }

    private void showChooserDialog() {
        chosen = false;
        // Order matters: index 0 is the camera and index 1 must match TYPE_GALLERY for the switch
        // below.
        String[] items = {context.getString(R.string.js_camera), context.getString(R.string.js_gallery)};
        chooserDialog = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        switch (position) {
                            case 0:
                                ensureCameraPermission();
                                break;
                            case TYPE_GALLERY:
                                launchGalleryPicker();
                                break;
                        }
                        // Set before the dialog dismisses itself after the click, so the dismiss
                        // listener sees it and stays quiet.
                        chosen = true;
                        // This runs after the switch, so when the cache dir exists it replaces the
                        // tempImagePath that launchGalleryPicker just set; no file is created
                        // here.
                        File cacheImageDir = ImageFileUtil.getCacheImageDir(context);
                        if (cacheImageDir != null) {
                            File tempImage = new File(cacheImageDir, System.currentTimeMillis() + ".jpg");
                            tempImagePath = tempImage.getPath();
                        }
                    }
                }).show();
        // Dismissing without a choice, such as a back press or an outside tap, answers the page
        // with null.
        chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!chosen) {
                    deliverResult(null);
                }
            }
        });
    }

    /**
     * Answers whichever callbacks are pending and clears them, so a repeat call does nothing; the
     * array callback gets a Uri u as the one-element array {u}, and null stays null.
     */
    public void deliverResult(Uri uri) {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
        if (uploadCallbackArray != null) {
            if (uri == null) {
                uploadCallbackArray.onReceiveValue(null);
            } else {
                uploadCallbackArray.onReceiveValue(new Uri[]{uri});
            }
            uploadCallbackArray = null;
        }
    }

    /**
     * Asks for camera and storage permissions only when the context is an Activity; other contexts
     * go straight to launchCamera, which rechecks both.
     */
    private void ensureCameraPermission() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                permissionRequester.request(new VDCommonPDefaultListener() {
                    @Override
                    public void onPermissionGranted() {
                        launchCamera();
                    }

                    @Override
                    public void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedList) {
                        Toast.makeText(context, "没有打开相机权限，请在App设置中打开", Toast.LENGTH_LONG).show();
                        deliverResult(null);
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            launchCamera();
        }
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Up to API 23 a plain file Uri is used; from API 24 on, the file is shared through a
     * FileProvider whose authority is the package name plus ".chooser.provider".
     */
    public static Uri getFileUri(Context applicationContext, File photoFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { //6.0
            uri = Uri.fromFile(photoFile);
        } else {
            String authority = applicationContext.getPackageName() + ".chooser.provider";
            uri = FileProvider.getUriForFile(applicationContext, authority, photoFile);
        }
        return uri;
    }

    /**
     * Both permissions are rechecked here because non-Activity contexts reach this method without
     * any request being made.
     */
    private void launchCamera() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showToast(context.getString(R.string.have_no_camera_permission));
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showToast(context.getString(R.string.have_no_camera_permission));
            return;
        }
        File dir = ImageFileUtil.getCacheImageDir(context);
        // A timestamped name such as 1700000000000.jpg keeps each capture in its own file.
        cameraImagePath = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        File photoFile = new File(cameraImagePath);
        // A missing file gets its parent directory created; an existing one is deleted so the
        // camera writes a fresh image.
        if (!photoFile.exists()) {
            photoFile.getParentFile().mkdir();
        } else if (photoFile.exists()) {
            photoFile.delete();
        }
        cameraImageUri = getFileUri(context, photoFile);
        startCapture(cameraImageUri, REQUEST_CODE_CAMERA);
    }


    /**
     * Builds an image-capture intent that writes to the given Uri; the intent is started only when
     * the context is an Activity.
     */
    void startCapture(Uri destination, int photoRequestCode) {
        Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// 24或以上版本需要添加FLAG_GRANT_READ_URI_PERMISSION标记
            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(imageCaptureIntent, photoRequestCode);
        }
    }

    /**
     * If the camera wrote no file, nothing happens here; otherwise the photo is added to the media
     * store and a compressed copy is written to tempImagePath.
     */
    private void handleCameraResult() {
        File file = new File(cameraImagePath);
        if (!file.exists()) {
            return;
        }
        insertIntoGallery(file);
        ImageFileUtil.compressImageToFile(context, file.getPath(), tempImagePath);
    }

    private void insertIntoGallery(File file) {
        // The insert is skipped unless external storage is mounted and write permission is held;
        // exceptions are printed and swallowed, so the camera result is still delivered.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one image through the media library's create flow rather than through an activity
     * result, so the answer arrives through the AssetsCallback below.
     */
    private void launchGalleryPicker() {
        File cacheImageDir = getTempImageDir();
        File tempImage = new File(cacheImageDir, System.currentTimeMillis() + ".jpg");
        tempImagePath = tempImage.getPath();

        // params carries the crop options: extraCrop as a JSON string, plus hasCrop, which is
        // added before addAssets.
        HashMap<String, Object> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("singleTabIndex", 1);
            jsonObject.put("filter", false);
            params.put("extraCrop", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        // Read before startCreateFlow, so it reflects the state before this flow; when true, every
        // callback below ends the flow after answering.
        final boolean shouldFinish = CreativeStateManager.getInstance().getCreativeState().stateInt() != 1;
        creativeFacade.startCreateFlow(creativeFacade.createBusinessConfig()
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE)
                .setMaxTotalCount(1)
                .setMaxImageCount(1)
                .setScope("filechooser")
        );
        new HashMap<>();
        params.put("hasCrop", true);
        creativeFacade.addAssets(context, WDMediaAssetType.IMAGE, params, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assetList) {
                // Each asset is cast to EditPhotoAsset and gives its edited path, else its crop
                // path, else its raw path; only the first collected path is delivered.
                List<String> fileUrls = new ArrayList<>();
                for (AssetInterface asset : assetList) {
                    EditPhotoAsset photoAsset = (EditPhotoAsset) asset;
                    if (!TextUtils.isEmpty(photoAsset.getNewLocalPath())) {
                        fileUrls.add(toFileUrl(photoAsset.getNewLocalPath()));
                    } else if (!TextUtils.isEmpty(photoAsset.getCropPath())) {
                        fileUrls.add(toFileUrl(photoAsset.getCropPath()));
                    } else if (!TextUtils.isEmpty(photoAsset.getRawPath())) {
                        fileUrls.add(toFileUrl(photoAsset.getRawPath()));
                    }
                }
                if (fileUrls.size() > 0) {
                    deliverResult(Uri.parse(fileUrls.get(0)));
                } else {
                    deliverResult(null);
                }
                if (shouldFinish) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                deliverResult(null);
                if (shouldFinish) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onCancel() {
                deliverResult(null);
                if (shouldFinish) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }
        });
    }

    private String toFileUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (!path.startsWith("file://")) {
            path = "file://" + path;
        }
        return path;
    }

    public static File getTempImageDir() {
        return getTempImageDir(null);
    }

    /**
     * Returns a kd_image_temp folder under the external cache dir, creating each level with mkdir
     * when it is missing; a null context falls back to Globals.getApplication().
     */
    public static File getTempImageDir(Context context) {
        Context application = context != null ? context : Globals.getApplication();
        File sdCardDir = application.getExternalCacheDir();
        if (sdCardDir != null && !sdCardDir.exists()) {
            sdCardDir.mkdir();
        }

        File imageDir = new File(sdCardDir, "kd_image_temp");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        return imageDir;
    }

    /**
     * Resolves a picked Uri to a local image path and returns a file Uri for it. It returns null,
     * usually after a toast, when no path is found or the file is not an image.
     */
    private Uri getPathFromIntent(final Intent data) {
        Cursor cursor = null;
        if (data == null || data.getData() == null) {
            return null;
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        String filePath = null;
        Uri uri = data.getData();
        if (uri != null && !TextUtils.isEmpty(uri.toString()) && uri.toString().startsWith("file")) {
            filePath = Uri.decode(uri.toString()).replace("file://", "");
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            cursor = PrivacyProxyResolver.Proxy.query(activity.getContentResolver(), data.getData(), proj, null, null, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Document Uris need their id mapped to a media-store row; other Uris are queried for
            // the DATA column directly.
            if (DocumentsContract.isDocumentUri(activity, uri)) {
                cursor = queryDocumentCursor(proj, uri);
            } else {
                cursor = PrivacyProxyResolver.Proxy.query(activity.getContentResolver(), data.getData(), proj, null, null, null);
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            if (cursor == null) {
                Toast.makeText(context, R.string.js_check_file, Toast.LENGTH_SHORT).show();
                return null;
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            } else {
                Toast.makeText(context, "这款手机暂不支持哦", Toast.LENGTH_SHORT).show();
            }
        }
        // Rejects a path that is still null or that WDWebUtils.isImage refuses, closing the cursor
        // before returning.
        if (filePath == null || !WDWebUtils.isImage(filePath)) {
            Toast.makeText(context, context.getString(R.string.js_check_file), Toast.LENGTH_SHORT).show();
            Log.e(logTag, "upload file path:" + filePath);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File file;
        // The picked image is compressed into tempImagePath unless it already is that file, which
        // avoids compressing a file onto itself.
        if (!TextUtils.equals(filePath, tempImagePath)) {
            file = ImageFileUtil.compressImageToFile(context, filePath, tempImagePath);
        } else {
            file = new File(filePath);
        }
        if (file == null) {
            Toast.makeText(context, context.getString(R.string.jsbridge_file_read_fail), Toast.LENGTH_SHORT).show();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Looks up a document Uri in the media store by id: a document id such as image:1234 splits so
     * that ids[1] is 1234, which is matched against _ID. An id without a colon, or any exception,
     * gives a null cursor.
     */
    private Cursor queryDocumentCursor(String[] proj, Uri uri) {
        Cursor cursor = null;
        try {
            String wholeID = DocumentsContract.getDocumentId(uri);
            if (!TextUtils.isEmpty(wholeID)) {
                // 使用':'分割
                String[] ids = wholeID.split(":");
                if (ids != null && ids.length > 1) {
                    String id = ids[1];
                    String selection = MediaStore.Images.Media._ID + "=?";
                    cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, new String[]{id}, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

}

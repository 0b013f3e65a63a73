/*
 * Handles WebView file-chooser requests by showing a two-item dialog, camera or gallery, and
 * returning one image Uri to whichever WebView callback is pending. The camera path asks for
 * camera and storage permission and writes to a timestamped file, shared through a FileProvider
 * Uri on newer API levels. On RESULT_OK that photo is registered in MediaStore and copied to
 * cropOutputPath, and the capture Uri is returned. The gallery choice opens CreativeFacade's media
 * picker, which answers asynchronously through its callback; resolveResultUri handles
 * REQUEST_GALLERY results that come back through onActivityResult. deliverResult is the common
 * exit: it answers and clears both callbacks, and the dialog's dismiss listener calls it with null
 * when no item was picked.
 */
package com.jalnelix.login.filechooser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 文件选择器：弹窗选择拍照或从相册选取图片
 */
public class CameraGalleryFileChooser extends BaseFileChooser implements ACIFileChooser {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_GALLERY = 3;
    public static final int REQUEST_FILE_CHOOSER = 1;
    /**
     * Context the chooser was built with. The constructor casts it to FragmentActivity, so any
     * other context throws ClassCastException at construction.
     */
    protected Context hostContext;
    /**
     * Destination for the copied image, named by the current millisecond time. It is set in
     * launchMediaPicker and again after each dialog pick.
     */
    private String cropOutputPath;
    private WebChromeClient.FileChooserParams chooserParams;
    private ValueCallback<Uri[]> multiUriCallback;
    /**
     * Pending callbacks from the two WebView entry points; deliverResult answers and nulls
     * whichever ones are set.
     */
    private ValueCallback<Uri> singleUriCallback;
    private WDPermission permissionRequester;
    /**
     * Set when a dialog item is clicked, so the dismiss listener knows not to cancel the request.
     */
    private boolean isChooserItemPicked;
    private AlertDialog chooserDialog;
    private final String logTag = "FileChooser";


    public CameraGalleryFileChooser(Context context) {
        super(context);
        hostContext = context;
        permissionRequester = new WDPermission((FragmentActivity) context);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        // While a single-Uri request is pending, new ones are ignored until deliverResult clears
        // it.
        if (this.singleUriCallback != null) {
            return;
        }
        this.singleUriCallback = filePathCallback;
        showChooserDialog();
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The base chooser gets the first chance; when it handles the request, this class does
        // nothing more.
        if (super.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
            return true;
        }

        // set callback
        if (filePathCallback != null) {
            // A null callback leaves any earlier multi-Uri callback in place.
            this.multiUriCallback = filePathCallback;
        }

        // set chooser params
        this.chooserParams = fileChooserParams;

        // show chooser dialog
        showChooserDialog();
        // Returning true tells the WebView that the answer will arrive through the callback.
        return true;
    }

    @Override
    public void takePhotoVideoForResult(final Intent intent, final int requestCode) {
        if (hostContext instanceof Activity) {
            // Camera and storage permissions are requested before launching. A denial shows a
            // toast and cancels the pending request with null.
            permissionRequester.request(new VDCommonPDefaultListener() {
                @Override
                public void onPermissionGranted() {
                    launchIntentForResult(intent, requestCode);
                }

                @Override
                public void onPermissionDenied(WDPermission permission, List<Permission> permissionList) {
                    Toast.makeText(hostContext, "没有打开相机权限，请在App设置中打开", Toast.LENGTH_LONG).show();
                    deliverResult(null);
                }
            }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            launchIntentForResult(intent, requestCode);
        }
    }

    /**
     * Launches from the Activity itself or from an Activity wrapped in a MutableContextWrapper;
     * for any other context the intent is not started and nothing is reported.
     */
    private void launchIntentForResult(Intent intent, int requestCode) {
        if (hostContext instanceof Activity) {
            ((Activity) hostContext).startActivityForResult(intent, requestCode);
        } else if (hostContext instanceof MutableContextWrapper) {
            Context baseContext = ((MutableContextWrapper) hostContext).getBaseContext();
            if (baseContext instanceof Activity) {
                ((Activity) baseContext).startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class may consume the result first, in which case the pending callbacks are
        // left untouched.
        if (super.onActivityResultForBaseFileChooser(requestCode, resultCode, intent)) {
            return true;
        }
        // Reset so the next dialog starts from an unpicked state.
        isChooserItemPicked = false;
        if (resultCode == Activity.RESULT_OK) {
            Uri result = null;
            if (singleUriCallback != null || multiUriCallback != null) {
                // The camera result is read from captureUri, set in startCameraCapture, rather
                // than from the intent, because EXTRA_OUTPUT told the camera where to write.
                if (requestCode == REQUEST_CAMERA) {
                    saveCapturedPhoto();
                    result = captureUri;
                } else if (requestCode == REQUEST_GALLERY) {
                    result = resolveResultUri(intent);
                }
                // Any other request code reaches this call with result still null, which cancels
                // the request while still returning true.
                deliverResult(result);
                return true;
            } else {
                // With no callback pending, this call does nothing and false is returned.
                deliverResult(null);
            }
        } else {
            deliverResult(null);
        }
        return false;
    }

    /**
     * Uri handed to the camera for the current capture and later returned to the page.
     */
    private Uri captureUri;

    /**
     * show chooser dialog
     */
    private void showChooserDialog() {
        isChooserItemPicked = false;
        // Index 0 is camera and index 1 is gallery, matching the switch cases in the click
        // handler.
        String[] items = new String[]{hostContext.getString(R.string.js_camera),
                hostContext.getString(R.string.js_gallery)};
        chooserDialog = new AlertDialog.Builder(hostContext).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        //camera
                        openCamera();
                        break;
                    case 1:
                        // gallery
                        launchMediaPicker();
                        break;
                    default:
                        break;
                }
                // Marked before the dialog closes itself after the item click, so the dismiss
                // listener does not cancel; the outcome now comes from the camera or the picker.
                isChooserItemPicked = true;
                // Runs after openCamera or launchMediaPicker returns, so it overwrites the path
                // launchMediaPicker just set. If the directory is null, the previous path stays.
                final File cacheImageFolder = ItemSpacingDecoration.getCacheImageDir(hostContext);
                if (cacheImageFolder != null) {
                    final File tmpFile = new File(cacheImageFolder, System.currentTimeMillis() + ".jpg");
                    cropOutputPath = tmpFile.getPath();
                }
            }
        }).show();
        // Attached after show(), so it covers back presses and outside taps as well as the close
        // that follows an item click.
        chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isChooserItemPicked) {
                    deliverResult(null);
                }
            }
        });
    }

    /**
     * Answers both callbacks, then nulls them so each is answered at most once; a second call with
     * nothing pending does nothing. The multi-Uri callback receives null for a cancel, not an
     * empty array, and otherwise a one-element array.
     */
    public void deliverResult(Uri uri) {
        if (singleUriCallback != null) {
            singleUriCallback.onReceiveValue(uri);
            singleUriCallback = null;
        }
        if (multiUriCallback != null) {
            if (uri == null) {
                multiUriCallback.onReceiveValue(null);
            } else {
                multiUriCallback.onReceiveValue(new Uri[]{uri});
            }
            multiUriCallback = null;
        }
    }

    private void openCamera() {
        if (hostContext == null) {
            return;
        }

        if (hostContext instanceof Activity) {
            // If both permissions are already held, capture starts at once. Otherwise they are
            // requested, and capture starts only when they are granted.
            if (ContextCompat.checkSelfPermission(hostContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(hostContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startCameraCapture();
            } else {
                permissionRequester.request(new VDCommonPDefaultListener() {
                    @Override
                    public void onPermissionGranted() {
                        startCameraCapture();
                    }

                    @Override
                    public void onPermissionDenied(WDPermission permission, List<Permission> permissionList) {
                        Toast.makeText(hostContext, "没有打开相机权限，请在App设置中打开", Toast.LENGTH_LONG).show();
                        deliverResult(null);
                    }
                }, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            //否则要降级
            startCameraCapture();
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int ALBUM_REQUEST_CODE = 200;

    private void showToast(String message) {
        Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
    }

    private String capturePath;

    /**
     * Above API 23, returns a content Uri from the FileProvider registered under the package name
     * plus .chooser.provider, because file Uris cannot be shared with other apps there. Older
     * levels use a plain file Uri.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT > 23) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".chooser.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private void startCameraCapture() {
        // Both permissions are checked again because openCamera's non-Activity branch calls this
        // without asking for them.
        if (ContextCompat.checkSelfPermission(hostContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showToast(hostContext.getString(R.string.have_no_camera_permission));
            return;
        }
        if (ContextCompat.checkSelfPermission(hostContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showToast(hostContext.getString(R.string.have_no_camera_permission));
            return;
        }
        File dir = ItemSpacingDecoration.getCacheImageDir(hostContext);
        capturePath = dir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(capturePath);
        // For a missing file, its parent directory is created; an existing file is deleted so the
        // camera writes a fresh image.
        if (!file.exists()) {
            file.getParentFile().mkdir();
        } else if (file.exists()) {
            file.delete();
        }
        Uri fileUri = getFileUri(hostContext, file);
        // Kept in captureUri so onActivityResult can return it when the REQUEST_CAMERA result
        // arrives.
        this.captureUri = fileUri;
        startCaptureIntent(captureUri, REQUEST_CAMERA);
    }

    void startCaptureIntent(Uri fileUri, int cameraCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Specify file so that large image is captured and returned
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Grants the camera app read and write access on the same API levels where getFileUri
        // returns a FileProvider Uri.
        if (Build.VERSION.SDK_INT > 23) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Unlike launchIntentForResult, only a direct Activity host starts the camera; other hosts
        // get no intent.
        if (hostContext instanceof Activity) {
            ((Activity) hostContext).startActivityForResult(cameraIntent, cameraCode);
        }
    }


    private void saveCapturedPhoto() {
        // Uses the path chosen in startCameraCapture. If the camera wrote nothing, nothing is
        // registered or copied, and onActivityResult still returns captureUri.
        final File contentFile = new File(capturePath);
        if (!contentFile.exists()) {
            return;
        }
        insertIntoMediaStore(contentFile);
        // The returned copy is ignored here, so the page receives captureUri rather than the file
        // at cropOutputPath.
        ItemSpacingDecoration.copyImageToTemp(hostContext, contentFile.getPath(), cropOutputPath);
    }

    /**
     * 保存图片到系统媒体中心，便于相册可以选择
     *
     * @param file 拍摄的图片
     */
    private void insertIntoMediaStore(File file) {
        try {
            // Runs only when external storage is mounted and write permission is held. Any
            // exception is caught and printed, so a failed insert does not stop the photo from
            // being delivered.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                    ContextCompat.checkSelfPermission(hostContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                PrivacyProxyResolver.Proxy.insert(hostContext.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void launchMediaPicker() {
        // Uses the kd_image_temp folder under the application's external cache directory.
        File croppedFile = getDefaultImageDir();
        String cropPath = new File(croppedFile, System.currentTimeMillis() + ".jpg").getPath();
        cropOutputPath = cropPath;
        Map<String, Object> extroParams = new HashMap<>();
        try {
            JSONObject cropInfo = new JSONObject();
            //singleTabIndex 为0时编弹窗不带选择，为1时弹窗带选择模式；默认为0，可选值：{0, 1}
            cropInfo.put("singleTabIndex", 1);
            cropInfo.put("filter", false);
            // The crop settings travel as a JSON string under extraCrop; a JSONException leaves
            // extroParams without that entry.
            extroParams.put("extraCrop", cropInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CreativeFacade creativeFacade = CreativeFacade.getInstance();
        // Captured before this call starts a flow. If the state already reads 1, the callbacks
        // below leave the flow running; otherwise they finish it.
        boolean inOtherFlow = (CreativeStateManager.getInstance().getCreativeState().stateInt() == 1);
        // Configures the picker for at most one image in total.
        creativeFacade.startCreateFlow(creativeFacade.createBusinessConfig().
                setSelectMode(2).
                setMediaAssetType(WDMediaAssetType.IMAGE).
                setMaxTotalCount(1).
                setMaxImageCount(1).
                setScope("filechooser"));
        Map<String, Object> params = new HashMap<>();
        // hasCrop is added after the JSON step, so it is present even when extraCrop is missing.
        extroParams.put("hasCrop", true);
        creativeFacade.addAssets(hostContext, WDMediaAssetType.IMAGE, extroParams, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> list) {
                List<String> localFileList = new ArrayList<>();
                // Each asset is cast to EditPhotoAsset, and one path is taken in order of
                // preference: new local path, then crop path, then raw path. Assets with none of
                // them are skipped.
                for (AssetInterface asset : list) {
                    EditPhotoAsset photoAsset = (EditPhotoAsset) asset;
                    if (!TextUtils.isEmpty(photoAsset.getNewLocalPath())) {
                        localFileList.add(toFileUrl(photoAsset.getNewLocalPath()));
                    } else if (!TextUtils.isEmpty(photoAsset.getCropPath())) {
                        localFileList.add(toFileUrl(photoAsset.getCropPath()));
                    } else if (!TextUtils.isEmpty(photoAsset.getRawPath())) {
                        localFileList.add(toFileUrl(photoAsset.getRawPath()));
                    }
                }
                if (localFileList.size() > 0) {
                    Uri uri = Uri.parse(localFileList.get(0));
                    deliverResult(uri);
                } else {
                    deliverResult(null);
                }
                if (!inOtherFlow) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onFailed(int i, String s) {
                deliverResult(null);
                if (!inOtherFlow) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onCancel() {
                deliverResult(null);
                if (!inOtherFlow) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }
        });
    }

    private String toFileUrl(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        if (!filePath.startsWith("file://")) {
            filePath = "file://" + filePath;
        }
        return filePath;
    }

    public static File getDefaultImageDir() {
        return getImageTempDir(null);
    }

    public static File getImageTempDir(Context context) {
        // A null context falls back to the application from Globals.
        context = context != null ? context : Globals.getApplication();
        File imageFolder;
        //使用外部缓存目录
        File cacheDir = context.getExternalCacheDir();
        // When getExternalCacheDir returns null, new File(null, name) yields a relative
        // kd_image_temp path.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdir();
        }
        imageFolder = new File(cacheDir, "kd_image_temp");
        if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }
        return imageFolder;
    }

    /**
     * 选择相册图片回调
     */
    private Uri resolveResultUri(Intent intent) {
        // No intent or no data means nothing was picked.
        if (intent == null || intent.getData() == null) {
            return null;
        }

        String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String filePath = null;
        final Uri intentData = intent.getData();
        if (intentData != null) {
            Uri resultUri = intentData;
            String uriStr = resultUri.toString();
            // A file: Uri gives the path directly after decoding; the cursor is read only when
            // this leaves filePath empty.
            if (!TextUtils.isEmpty(uriStr) && uriStr.startsWith("file")) {
                filePath = Uri.decode(uriStr).replace("file://", "");
            }
        }
        // A non-Activity host gets null here, and onActivityResult then cancels the request.
        if (!(hostContext instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) hostContext;
        // Document Uris from the system picker are resolved through their document id; other
        // content Uris are queried directly for the DATA column.
        if (Build.VERSION.SDK_INT < 19) {
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = intent.getData();
            cursor = PrivacyProxyResolver.Proxy.query(resolver, uri, filePathColumn, null, null, null);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Uri uri = intentData;
            if (DocumentsContract.isDocumentUri(activity, uri)) {
                cursor = queryDocumentCursor(filePathColumn, uri);
            } else {
                ContentResolver resolver = activity.getContentResolver();
                Uri destUri = intent.getData();
                cursor = PrivacyProxyResolver.Proxy.query(resolver, destUri, filePathColumn, null, null, null);
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            if (cursor == null) {
                Toast.makeText(hostContext, R.string.js_check_file, Toast.LENGTH_SHORT).show();
                return null;
            }
            // Throws IllegalArgumentException if the provider returned no DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            } else {
                // An empty cursor leaves filePath null, which the next check rejects with a second
                // toast.
                Toast.makeText(hostContext, "这款手机暂不支持哦", Toast.LENGTH_SHORT).show();
            }
        }
        // Rejects a missing path or one that WDWebUtils.isImage refuses, closing the cursor before
        // returning null.
        if (filePath == null || !WDWebUtils.isImage(filePath)) {
            Toast.makeText(hostContext, hostContext.getString(R.string.js_check_file), Toast.LENGTH_SHORT).show();
            Log.e(logTag, "upload file path:" + filePath);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception cursorException) {
                    cursorException.printStackTrace();
                }
            }
            return null;
        }

        if (cursor != null) {
            cursor.close();
        }
        File tempFile;
        // Copies into cropOutputPath unless the picked file already is that path. A null result
        // from the copy is reported as a read failure.
        if (!TextUtils.equals(filePath, cropOutputPath)) {
            tempFile = ItemSpacingDecoration.copyImageToTemp(hostContext, filePath, cropOutputPath);
        } else {
            tempFile = new File(filePath);
        }

        if (tempFile == null) {
            Toast.makeText(hostContext, hostContext.getString(R.string.jsbridge_file_read_fail), Toast.LENGTH_SHORT).show();
            return null;
        }

        // The page receives a file Uri pointing at the copy, not the Uri the picker returned.
        return Uri.fromFile(tempFile);
    }

    private Cursor queryDocumentCursor(String[] filePathColumn, Uri uri) {
        Cursor cursor = null;
        try {
            // For example, a document id of image:42 splits into image and 42, and 42 is looked up
            // as the MediaStore _ID. An id without a colon yields a null cursor, and exceptions
            // are printed rather than thrown.
            String wholeID = DocumentsContract.getDocumentId(uri);
            if (!TextUtils.isEmpty(wholeID)) {
                String[] ids = wholeID.split(":");
                if (ids != null && ids.length > 1) {
                    String id = ids[1];
                    ContentResolver resolver = hostContext.getContentResolver();
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{id};
                    cursor = PrivacyProxyResolver.Proxy.query(resolver, contentUri, filePathColumn, selection, selectionArgs, null);
                }
            }
        } catch (Exception queryException) {
            queryException.printStackTrace();
        }
        return cursor;
    }

}

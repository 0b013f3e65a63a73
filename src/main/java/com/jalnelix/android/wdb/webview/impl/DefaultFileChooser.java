package com.jalnelix.android.wdb.webview.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.wdb.webview.util.ImageUtils;
import com.qualator.lib.webview.R;
import com.qualator.lib.webview.external.BaseFileChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFileChooser extends BaseFileChooser {
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Used for permission checks, toasts and launching activities. If no fragment is set and this
     * is neither an Activity nor a MutableContextWrapper around one, no activity is launched.
     */
    protected Context mContext;

    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;

    private final String TAG = "FileChooser";

    /**
     * Pending callback from openFileChooser; callBack invokes it once and then sets it back to
     * null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser. While it is set, selectImage allows multi-select up
     * to mImageLimitCount images instead of a single image.
     */
    private ValueCallback<Uri[]> mUploadCallbacks;
    private String compressFilePath;

    /**
     * When set, activities are started from this fragment, so results are delivered to the
     * fragment rather than to the activity.
     */
    private Fragment mFragment;

    /**
     * Remaining image allowance for the picker. The result handler lowers it by the number of
     * images returned; for example, 9 minus 3 picked images leaves 6.
     */
    private int mImageLimitCount = 9;
    private static final int MAX_IMAGES_COUNT = 9;

    private WebChromeClient.FileChooserParams mFileChooserParams;

    public DefaultFileChooser(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Passes the fragment's context to the Context constructor; the fragment is then preferred
     * when launching activities.
     */
    public DefaultFileChooser(Fragment fragment) {
        this(fragment.getContext());
        this.mFragment = fragment;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // While an earlier single-Uri request is still unanswered, the new callback is dropped
        // without being called and no picker opens.
        if (mUploadMessage != null) {
            return;
        }
        mUploadMessage = valueCallback;
        selectImage();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        // The base chooser handles the request first; if it accepts it, this class does nothing
        // more.
        boolean b = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        if (b) {
            return true;
        }

        // A null callback leaves any previously stored array callback in place.
        if (filePathCallback != null) {
            mUploadCallbacks = filePathCallback;
        }
        mFileChooserParams = fileChooserParams;
        selectImage();

        // Returning true tells the WebView the chooser is handled here, so the stored callback
        // must be answered later through callBack or callBackMulti.
        return true;
    }

    @Override
    public void takePhotoVideoForResult(final Intent intent, final int resultCode) {
        // Permissions are only requested through an Activity; for any other context the intent is
        // launched without a check.
        if (mContext instanceof Activity) {
            // If camera and storage-write permission are both granted, the intent starts at once.
            // Otherwise camera, write and read storage permissions are requested together.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityWithPermissionChecked(intent, resultCode);
            } else {
                WDPermissions.init((Activity) mContext).withPermission(Manifest.permission.CAMERA)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                //权限通过
                                startActivityWithPermissionChecked(intent, resultCode);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // 权限不通过
                                toast(mContext.getString(R.string.have_no_camera_permission));
                                // On denial the page gets a null result, so the WebView callback
                                // does not stay pending.
                                callBack(null);
                            }
                        }).request();
            }
        } else {
            startActivityWithPermissionChecked(intent, resultCode);
        }
    }

    @Override
    public void pickPhotoVideoForResult(final Intent intent, final int resultCode) {
        // Picking needs only storage-write permission and follows the same Activity-only rule as
        // takePhotoVideoForResult.
        if (mContext instanceof Activity) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivityWithPermissionChecked(intent,
                        resultCode);
            } else {
                WDPermissions.init((Activity) mContext).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                //权限通过
                                startActivityWithPermissionChecked(intent, resultCode);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // 权限不通过
                                toast(mContext.getString(R.string.have_no_sd_permission));
                                callBack(null);
                            }
                        }).request();
            }
        } else {
            startActivityWithPermissionChecked(intent,
                    resultCode);
        }
    }

    /**
     * Chooses the launcher so the result reaches the right owner: first the fragment, then an
     * Activity context, then an Activity inside a MutableContextWrapper. If none of these applies,
     * the intent is not started and nothing reports this.
     */
    private void startActivityWithPermissionChecked(Intent intent, int resultCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, resultCode);
        } else {
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(intent, resultCode);
            } else if (mContext instanceof MutableContextWrapper) {
                Context baseContext = ((MutableContextWrapper) mContext).getBaseContext();
                if (baseContext instanceof Activity) {
                    ((Activity) baseContext).startActivityForResult(intent, resultCode);
                }
            }
        }
    }

    private void callBack(String path) {
        Uri uri = null;
        if (!TextUtils.isEmpty(path)) {
            uri = Uri.parse(path);
        }

        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }

        if (mUploadCallbacks != null) {
            // When nothing was chosen, the array callback gets null rather than an empty array.
            if (uri == null) {
                mUploadCallbacks.onReceiveValue(null);
            } else {
                mUploadCallbacks.onReceiveValue(new Uri[]{uri});
            }
            mUploadCallbacks = null;
        }
    }

    /**
     * Delivers only to the array callback and leaves the single-Uri callback untouched. A null
     * list produces an empty array, not null.
     */
    private void callBackMulti(List<String> paths) {
        List<Uri> list = new ArrayList<>();
        if (paths != null) {
            for (String p : paths) {
                list.add(Uri.parse(p));
            }
        }

        if (mUploadCallbacks != null) {
            mUploadCallbacks.onReceiveValue(list.toArray(new Uri[0]));
            mUploadCallbacks = null;
        }
    }

    /**
     * Opens the image picker for the current request. The maximum is mImageLimitCount (9) when an
     * array callback is pending, and 1 for a single-Uri request.
     */
    private void selectImage() {
        File file = ImageUtils.getTempImageDir();
        File f = new File(file, System.currentTimeMillis() + ".jpg");
        // The path is named after the current time in milliseconds under the temp image directory.
        compressFilePath = f.getPath();
        mImageLimitCount = MAX_IMAGES_COUNT;

        Map<String, String> params = new HashMap<>();
        try {
            JSONObject extraCrop = new JSONObject();
            extraCrop.put("singleTabIndex", 1);
            params.put("extraCrop", extraCrop.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CreativeFacade facade = CreativeFacade.getInstance();
        // Read before the flow starts. If the state manager's int state is not 1, the flow started
        // here is finished in each of the three callback outcomes.
        boolean shouldFinishFlow = CreativeStateManager.getInstance().getCreativeState().stateInt() != 1;
        facade.startCreateFlow(facade.createBusinessConfig()
                .setSelectMode(2)
                .setMediaAssetType(WDMediaAssetType.IMAGE)
                .setMaxTotalCount(mUploadCallbacks != null ? mImageLimitCount : 1)
                .setMaxImageCount(mUploadCallbacks != null ? mImageLimitCount : 1)
                .setScope("filechooser"));
        // Called after startCreateFlow, so the picker uses the config just set. Each of onResult,
        // onFailed and onCancel answers the pending WebView callback.
        facade.addAssets(mContext, WDMediaAssetType.IMAGE, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assets) {
                List<String> paths = new ArrayList<>();
                for (AssetInterface i : assets) {
                    EditPhotoAsset assetInterface = (EditPhotoAsset) i;
                    // Uses the edited path first, then the crop path, then the raw path. An asset
                    // with all three empty is skipped, so paths can be shorter than assets.
                    if (!TextUtils.isEmpty(assetInterface.getNewLocalPath())) {
                        paths.add(wrapFileScheme(assetInterface.getNewLocalPath()));
                    } else if (!TextUtils.isEmpty(assetInterface.getCropPath())) {
                        paths.add(wrapFileScheme(assetInterface.getCropPath()));
                    } else if (!TextUtils.isEmpty(assetInterface.getRawPath())) {
                        paths.add(wrapFileScheme(assetInterface.getRawPath()));
                    }
                }

                // An empty result, including the case where every asset was skipped, is reported
                // as no selection.
                if (paths.size() > 0) {
                    if (mUploadCallbacks != null) {
                        callBackMulti(paths);
                        // The limit shrinks after a pick, and selectImage restores it to
                        // MAX_IMAGES_COUNT before the next chooser opens.
                        mImageLimitCount -= paths.size();
                    } else {
                        // A single-Uri callback receives only the first path; any other paths are
                        // dropped.
                        callBack(paths.get(0));
                        mImageLimitCount--;
                    }
                } else {
                    callBack(null);
                }

                if (shouldFinishFlow) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onFailed(int i, String s) {
                callBack(null);
                if (shouldFinishFlow) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }

            @Override
            public void onCancel() {
                callBack(null);
                if (shouldFinishFlow) {
                    CreativeFacade.getInstance().finishCreateFlow();
                }
            }
        });
    }

    private String wrapFileScheme(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        if (!path.startsWith("file://")) {
            path = "file://" + path;
        }

        return path;
    }

    private void toast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The host must forward its activity results here. Results the base class handles stop at that
     * point. Of the rest, only a cancelled result answers the pending callback, with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean b = super.onActivityResultForBaseFileChooser(requestCode, resultCode, data);
        if (b) {
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            callBack(null);
        }
    }
}

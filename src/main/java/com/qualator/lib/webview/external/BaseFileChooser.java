/*
 * Bridges the web view's file-upload requests to Android camera, recorder and picker activities,
 * and routes their results back to the page's callback. openFileChooser (single-Uri path) and
 * onShowFileChooser (Uri-array path) store the page callback and classify the first accept type
 * with parse. They then either build a capture intent through buildTakeIntent and setOutput, or
 * start a content picker. The capture target is kept in mTakeCaptureFile, so setOutput must run
 * before the capture starts, and onActivityResultForBaseFileChooser reads it afterwards. A
 * subclass supplies takePhotoVideoForResult and must forward its activity results to
 * onActivityResultForBaseFileChooser, which delivers the value and clears the stored callback.
 */
package com.qualator.lib.webview.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.listener.IFileChooser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * adds take photo and video capture logic to the default implementation of IFileChooser
 */
public abstract class BaseFileChooser implements IFileChooser {

    /**
     * Request codes that let onActivityResultForBaseFileChooser tell a capture-app result from a
     * picker result; a host forwarding results must keep them apart from its own codes.
     */
    private static final int REQ_CAMERA_CAPTURE = 0x270F;
    private static final int REQ_MEDIA_PICK = 0x270E;
    /**
     * The single-Uri callback is set by openFileChooser and the array callback by
     * onShowFileChooser; each is nulled after it receives a value, so it fires at most once.
     */
    private ValueCallback<Uri> mCaptureUploadCallback;
    private ValueCallback<Uri[]> mCaptureUploadCallbacks;

    private Context mContext;
    /**
     * Path handed to the capture app as EXTRA_OUTPUT; it is replaced on each setOutput call that
     * resolves an activity, and is checked on disk after the capture.
     */
    protected File mTakeCaptureFile;
    private Set<CaptureMode> captureModeSet;

    /**
     * All three modes start enabled; parse tries only the modes in this set.
     */
    public BaseFileChooser(Context context) {
        captureModeSet = new HashSet<>();
        this.mContext = context;
        captureModeSet.add(CaptureMode.IMAGE);
        captureModeSet.add(CaptureMode.VIDEO);
        captureModeSet.add(CaptureMode.AUDIO);
    }

    /**
     * A non-empty capture attribute and accept type send the request to handleCapture; otherwise,
     * or when handleCapture returns false, it falls through to the one-argument overload, which
     * does nothing here.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        boolean handle = false;
        if (!TextUtils.isEmpty(capture)) {
            if (!TextUtils.isEmpty(acceptType) && !TextUtils.isEmpty(capture)) {
                this.mCaptureUploadCallback = uploadMessage;
                // Passing a null intent makes handleCapture fall back to ensureIntent's generic
                // picker when the accept type names no capture mode.
                handle = handleCapture(mContext, new String[]{acceptType}, null);
            }
        }
        if (!handle) {
            openFileChooser(uploadMessage);
        }
    }


    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMessage) {
        // do nothing here, use openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture)
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning false without storing the callback reports the request as not handled.
        if (fileChooserParams == null) {
            return false;
        }

        // Stored before branching, so onActivityResultForBaseFileChooser can deliver to it
        // whichever activity gets started.
        this.mCaptureUploadCallbacks = filePathCallback;

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        fileChooserParams.createIntent();
        // With capture enabled, the web view's own intent is passed in as the picker for accept
        // types parse cannot classify; without capture, only a video accept type is handled here,
        // by starting the web view's picker intent if some activity accepts it.
        if (fileChooserParams.isCaptureEnabled()) {
            return handleCapture(mContext, acceptTypes, fileChooserParams.createIntent());
        } else if (parse(acceptTypes) == CaptureMode.VIDEO) {
            Intent pickVideoIntent = fileChooserParams.createIntent();
            if (mContext == null) {
                return false;
            }
            // MATCH_DEFAULT_ONLY limits the check to activities that accept implicit intents; with
            // none, false is returned and nothing is started.
            ResolveInfo resolveActivity = mContext.getPackageManager().resolveActivity(pickVideoIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveActivity != null) {
                pickPhotoVideoForResult(pickVideoIntent, REQ_MEDIA_PICK);
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean handleCapture(Context context, String[] acceptTypes, Intent intent) {
        if (acceptTypes != null && acceptTypes.length != 0) {
            CaptureMode captureMode = parse(acceptTypes);
            Intent takeIntent;
            if (captureMode == null) {
                takeIntent = ensureIntent(intent);
                pickPhotoVideoForResult(takeIntent, REQ_MEDIA_PICK);
                return true;
            } else {
                takeIntent = buildTakeIntent(context, captureMode);
            }
            // A capture intent that no activity can handle returns false, so the caller can fall
            // back to another path.
            if (takeIntent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            takePhotoVideoForResult(takeIntent, REQ_CAMERA_CAPTURE);
            return true;
        } else {
            return false;
        }
    }

    private CaptureMode parse(String[] acceptTypes) {
        if (acceptTypes != null && acceptTypes.length != 0) {
            String acceptType = acceptTypes[0];
            for (CaptureMode mode : captureModeSet) {
                Pattern pattern = Pattern.compile(mode.getPattern());
                Matcher matcher = pattern.matcher(acceptType);
                if (matcher.find()) {
                    return mode;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Used when no intent was supplied: a GET_CONTENT picker over any openable MIME type.
     */
    private Intent ensureIntent(Intent intent) {
        if (intent != null) {
            return intent;
        } else {
            Intent defIntent = new Intent(Intent.ACTION_GET_CONTENT);
            defIntent.addCategory(Intent.CATEGORY_OPENABLE);
            defIntent.setType("*/*");
            return defIntent;
        }
    }

    /**
     * a pick photo/video intent must start from activity,
     * subclasses can override this method to pick photo in fragment
     */
    public void pickPhotoVideoForResult(Intent intent, int requestCode) {
        // Without a context, or with a non-Activity context, nothing is started and the stored
        // callback stays pending.
        if (mContext == null) {
            return;
        }
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * a take photo/video intent must start from activity,
     * subclasses implement this method to take photo/video
     */
    public abstract void takePhotoVideoForResult(Intent intent, int requestCode);

    /**
     * onActivityResult logic for this file chooser
     *
     * @return true if handled
     */
    protected boolean onActivityResultForBaseFileChooser(int requestCode, int resultCode, Intent data) {
        // For capture results, RESULT_OK prefers the file this class asked the app to write; if
        // that file does not exist, the Uri the app returned in data is used instead. Capture
        // result codes other than OK and CANCELED fall through and return false.
        if (requestCode == REQ_CAMERA_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (this.mCaptureUploadCallback == null && this.mCaptureUploadCallbacks == null) {
                    callbackForCapture(null);
                    return true;
                }
                if (mTakeCaptureFile == null) {
                    callbackForCapture(null);
                    return true;
                }
                String path = mTakeCaptureFile.getPath();
                File cameraFile = new File(path);
                if (!cameraFile.exists()) {
                    callbackForCapture(data == null ? null : data.getData());
                    return true;
                }
                Uri result = Uri.fromFile(cameraFile);
                callbackForCapture(result);
                return true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callbackForCapture(null);
                return true;
            }
        } else if (requestCode == REQ_MEDIA_PICK) {
            // Picker results are always reported as handled; the single-Uri callback gets data's
            // Uri, while the array callback gets FileChooserParams.parseResult of the same result.
            if (resultCode == Activity.RESULT_OK) {
                if (this.mCaptureUploadCallback != null) {
                    mCaptureUploadCallback.onReceiveValue(data == null ? null : data.getData());
                    this.mCaptureUploadCallback = null;
                }
                if (this.mCaptureUploadCallbacks != null) {
                    mCaptureUploadCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    this.mCaptureUploadCallbacks = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (this.mCaptureUploadCallback != null) {
                    mCaptureUploadCallback.onReceiveValue(null);
                    this.mCaptureUploadCallback = null;
                }
                if (this.mCaptureUploadCallbacks != null) {
                    mCaptureUploadCallbacks.onReceiveValue(null);
                    this.mCaptureUploadCallbacks = null;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * callback for take photo/video
     */
    private void callbackForCapture(Uri result) {
        // A capture yields at most one file, so the array callback receives a one-element array,
        // or null for no result; both callbacks are cleared so a repeated result cannot reach an
        // old page callback.
        if (this.mCaptureUploadCallback != null) {
            mCaptureUploadCallback.onReceiveValue(result);
            mCaptureUploadCallback = null;
        }
        if (this.mCaptureUploadCallbacks != null) {
            if (result == null) {
                mCaptureUploadCallbacks.onReceiveValue(null);
            } else {
                mCaptureUploadCallbacks.onReceiveValue(new Uri[]{result});
            }
            mCaptureUploadCallbacks = null;
        }
    }

    /**
     * VIDEO and AUDIO get their own actions; IMAGE and any other value use image capture, and
     * setOutput then attaches the output target.
     */
    public Intent buildTakeIntent(Context context, CaptureMode captureMode) {
        Intent result = new Intent();
        result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (captureMode == CaptureMode.VIDEO) {
            result.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        } else if (captureMode == CaptureMode.AUDIO) {
            result.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        } else {
            result.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        setOutput(context, result, captureMode);
        return result;
    }

    /**
     * The output file is chosen only when some activity resolves the intent; otherwise the intent
     * is returned without EXTRA_OUTPUT.
     */
    public Intent setOutput(Context context, Intent intent, CaptureMode captureMode) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {

            // The folder is DCIM/camera under the app's external files directory when external
            // storage is mounted, otherwise camera under the internal files directory; createFile
            // adds a name such as IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg.
            if (existSDCard()) {
                mTakeCaptureFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "camera");
            } else {
                mTakeCaptureFile = new File(context.getFilesDir(), "camera");
            }
            if (captureMode == CaptureMode.VIDEO) {
                mTakeCaptureFile = createFile(mTakeCaptureFile, "VIDEO_", ".mp4");
            } else if (captureMode == CaptureMode.IMAGE) {
                mTakeCaptureFile = createFile(mTakeCaptureFile, "IMG_", ".jpg");
            } else if (captureMode == CaptureMode.AUDIO) {
                mTakeCaptureFile = createFile(mTakeCaptureFile, "AUDIO_", ".amr");
            } else {
                mTakeCaptureFile = createFile(mTakeCaptureFile, "", "");
            }

            // Above API 23, a content Uri from the authority <package name>.webview.provider is
            // used, and read and write access is granted to each activity that resolves the intent
            // so the capture app can write to it; any exception here falls back to a file Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // change Uri.fromFile() to FileProvider.getUriForFile()

                try {
                    //申请临时访问权限
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".webview.provider", mTakeCaptureFile);
                    List<ResolveInfo> resInfoList = context.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } catch (Exception e) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakeCaptureFile));
                }

            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakeCaptureFile));
            }
        }
        return intent;
    }


    /**
     * Mounted external storage decides between the external and the internal folder in setOutput.
     */
    public static boolean existSDCard() {

        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the folder when it is missing but only returns a File object; the file itself is
     * written by the capture app.
     */
    public static File createFile(File folder, String prefix, String suffix) {
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }

        // A fixed locale keeps the timestamp format independent of the device's default locale.
        String filename = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis())) + suffix;
        return new File(folder, filename);
    }

    /**
     * Each pattern is applied with find to an accept type, so it only has to match the type's
     * prefix.
     */
    public enum CaptureMode {
        IMAGE("^image/*"),
        VIDEO("^video/*"),
        AUDIO("^audio/*");
        String pattern;

        CaptureMode(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

}

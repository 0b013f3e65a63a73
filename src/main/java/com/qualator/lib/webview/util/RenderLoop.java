package com.qualator.lib.webview.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.Locale;

/**
 * Records a video for a page's file input that asks for one (accept "video/*" with capture),
 * and tells which camera requests come from the face verification page. The recording result
 * comes back to a headless fragment, which answers the waiting upload callback; a cancel or a
 * denied camera answers it with nothing so the page can ask again.
 */
public class RenderLoop {
    private static final RenderLoop INSTANCE = new RenderLoop();
    private static final String FRAGMENT_TAG = "wd_web_record_video";
    static final int REQUEST_RECORD_VIDEO = 0x5201;
    private static final String FACE_VERIFY_HOST = "faceid.qq.com";

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    public static RenderLoop getInstance() {
        return INSTANCE;
    }

    /**
     * True when the input asks for a video: the accept types (or the params' ones) name video.
     */
    public boolean isRecordVideoRequest(WebChromeClient.FileChooserParams params, String[] acceptTypes, String acceptType) {
        if (!TextUtils.isEmpty(acceptType) && acceptType.toLowerCase(Locale.US).contains("video")) {
            return true;
        }
        String[] types = acceptTypes != null ? acceptTypes : params != null ? params.getAcceptTypes() : null;
        if (types != null) {
            for (String type : types) {
                if (type != null && type.toLowerCase(Locale.US).contains("video")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isTencentH5FaceVerify(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return false;
        }
        String host = Uri.parse(origin).getHost();
        return host != null && (host.equals(FACE_VERIFY_HOST) || host.endsWith("." + FACE_VERIFY_HOST));
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.mUploadMessage = uploadMessage;
    }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.mUploadMessageAboveL = uploadMessageAboveL;
    }

    public void recordVideo(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            deliver(null);
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RecordFragment fragment = (RecordFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RecordFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.record();
    }

    public void onCameraPermissionDenied() {
        deliver(null);
    }

    void deliver(Uri uri) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
        if (mUploadMessageAboveL != null) {
            mUploadMessageAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
            mUploadMessageAboveL = null;
        }
    }

    /**
     * Starts the camera and hands its result to RenderLoop.
     */
    public static class RecordFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        void record() {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            try {
                startActivityForResult(intent, REQUEST_RECORD_VIDEO);
            } catch (Exception e) {
                RenderLoop.getInstance().deliver(null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_RECORD_VIDEO) {
                RenderLoop.getInstance().deliver(resultCode == android.app.Activity.RESULT_OK && data != null ? data.getData() : null);
            }
        }
    }
}

package com.fenvolin.payment.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Lets an H5 cashier page pick a picture from the device: opens the system picker from the
 * fragment and hands the chosen picture, or nothing when the buyer backs out, to the page.
 */
public class MediaChooser {

    public static final int REQUEST_CODE_PICK_IMAGE = 3;

    private final Fragment fragment;
    private ValueCallback<Uri> singleCallback;
    private ValueCallback<Uri[]> multiCallback;

    public MediaChooser(Fragment fragment) {
        this.fragment = fragment;
    }

    public void openFileChooser(ValueCallback<Uri> callback) {
        singleCallback = callback;
        pick();
    }

    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        multiCallback = callback;
        pick();
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /** True when the result was this chooser's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_IMAGE) {
            return false;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (singleCallback != null) {
            singleCallback.onReceiveValue(uri);
            singleCallback = null;
        }
        if (multiCallback != null) {
            multiCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            multiCallback = null;
        }
        return true;
    }
}

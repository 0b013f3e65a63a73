/*
 * Shows a context menu for images long-pressed in either the SDK WebView or a platform
 * android.webkit.WebView. onHandleLongClick checks that the page allows it and reads the hit-test
 * result. For an image hit it keeps the image reference in mExtraData and shows a dialog. The
 * dialog's items open the image in a preview route, copy its URL to the clipboard or save it, and
 * each item dismisses the dialog. mExtraData and mAlertDialog are shared between the long-press
 * and the later clicks, so each new long-press replaces them.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.webview.R;
import com.jalnelix.android.wdb.webview.util.CommonUtils;
import com.jalnelix.android.wdb.webview.util.ImageDownloadUtils;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.qualator.lib.webview.external.listener.ILongClickListener;

import java.util.ArrayList;

public class DefaultWebViewLongClickListener implements View.OnLongClickListener, ILongClickListener {
    /**
     * The dialog shown most recently; the click handlers dismiss this one.
     */
    private AlertDialog mAlertDialog;

    /**
     * Extra data from the latest hit test; the menu actions read it later.
     */
    private String mExtraData;

    @Override
    public boolean onLongClick(final View v) {
        return onHandleLongClick(v);
    }

    @Override
    public boolean onWebViewLongClicked(final View v) {
        return onHandleLongClick(v);
    }

    /**
     * Every path returns false, so the long press is never consumed and other handlers still run,
     * even when the menu is shown.
     */
    private boolean onHandleLongClick(final View v) {
        final Context context = v.getContext();

        // Stays 0 for views of neither WebView type, so no menu appears for them.
        int type = 0;

        if (v instanceof WebView) {
            // The page URL must pass allowPeek before any hit test is made.
            if (!WebViewUtil.allowPeek(((WebView) v).getUrl())) {
                return false;
            }

            WebView.HitTestResult result = null;
            // A failure in getHitTestResult is only logged; the null result then ends the
            // handling.
            try {
                result = ((WebView) v).getHitTestResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                return false;
            }

            if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                return false;
            }

            type = result.getType();
            mExtraData = result.getExtra();
        } else if (v instanceof android.webkit.WebView) {
            if (!WebViewUtil.allowPeek(((android.webkit.WebView) v).getUrl())) {
                return false;
            }

            android.webkit.WebView.HitTestResult result = null;
            try {
                result = ((android.webkit.WebView) v).getHitTestResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                return false;
            }

            if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                return false;
            }

            type = result.getType();
            mExtraData = result.getExtra();
        }

        // Only image hits open the menu. When isImageString is true for the extra data, only the
        // save item is offered.
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            popupAlertDialog(context, ImageDownloadUtils.isImageString(mExtraData));
        }

        return false;
    }

    /**
     * The dialog needs an Activity; if none can be found from the context, no menu is shown.
     */
    private void popupAlertDialog(Context context, boolean onlyShowSaveMenu) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.wdb_webview_image_long_click_menu, null);
        Activity activity = CommonUtils.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        mAlertDialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .create();
        // Size and dimming are set after show(), once the window and decor view exist. The window
        // is 300dp wide plus decor padding. It is 40dp tall for the save-only menu or 120dp for
        // all three items, plus padding.
        mAlertDialog.show();
        if (mAlertDialog.getWindow() != null && mAlertDialog.getWindow().getDecorView() != null) {
            View view = mAlertDialog.getWindow().getDecorView();
            int top = view.getPaddingTop();
            int bottom = view.getPaddingBottom();
            int left = view.getPaddingLeft();
            int right = view.getPaddingRight();
            mAlertDialog.getWindow().setLayout(left + right + AppUtil.DensityUtil.dip2px(context, 300.0F),
                    top + bottom + AppUtil.DensityUtil.dip2px(context, onlyShowSaveMenu ? 40.0F : 120.0F));
            WindowManager.LayoutParams windowParams = mAlertDialog.getWindow().getAttributes();
            // Dims the content behind the dialog to 0.4; FLAG_DIM_BEHIND must be set for dimAmount
            // to take effect.
            windowParams.dimAmount = 0.4f;
            mAlertDialog.getWindow().setAttributes(windowParams);
            mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        View showImageView = dialogView.findViewById(R.id.webview_show_image);
        View showImageUrlView = dialogView.findViewById(R.id.webview_show_image_url);
        View saveImageView = dialogView.findViewById(R.id.webview_save_image);

        /**
         * 协议形式的图片要求只显示保存图片菜单
         */
        if (onlyShowSaveMenu) {
            showImageView.setVisibility(View.GONE);
            showImageUrlView.setVisibility(View.GONE);
            saveImageView.setVisibility(View.VISIBLE);

        } else {
            showImageView.setVisibility(View.VISIBLE);
            showImageUrlView.setVisibility(View.VISIBLE);
            saveImageView.setVisibility(View.VISIBLE);
        }

        // Listeners for the preview and copy items are only attached in the full menu, where those
        // items are visible.
        if (!onlyShowSaveMenu) {
            showImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleShowImageEvent(v);
                }
            });

            showImageUrlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClipboardEvent(v);
                }
            });
        }

        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSaveImageEvent(v);
            }
        });
    }

    /**
     * Opens the preview route with a one-element list holding the long-pressed image, shown at
     * index 0.
     */
    private void handleShowImageEvent(View view) {
        ArrayList<String> images = new ArrayList<>(1);
        images.add(mExtraData);

        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("listUrl", images);
        bundle.putBoolean("conver", true);
        bundle.putInt("index", 0);
        bundle.putString("transparent", "1");
        bundle.putString("transitionType", "3");
        bundle.putBoolean("animated", false);

        Nav.from(view.getContext()).withExtras(bundle).toUri(
                "weidianbuyer://wdb/dynamic/max_image_preview?transparent=1&transitionType=3&animated=false");
        mAlertDialog.dismiss();
    }

    /**
     * Copies mExtraData as plain text labelled image_url. The toast appears only when a clipboard
     * service exists, but the dialog is dismissed either way.
     */
    private void handleClipboardEvent(View view) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            BuyerProxy.setPrimaryClip(clipboard, ClipData.newPlainText("image_url", mExtraData));
            Toast.makeText(view.getContext(), "已复制图片链接到剪贴板", Toast.LENGTH_LONG).show();
        }
        mAlertDialog.dismiss();
    }

    private void handleSaveImageEvent(View view) {
        ImageDownloadUtils.saveImageData(view.getContext(), mExtraData, null);
        mAlertDialog.dismiss();
    }
}

/*
 * Shows a QR-code bitmap as a rounded thumbnail in a bottom panel. Tapping the thumbnail zooms a
 * full-screen copy in, and tapping that copy zooms it out again. It also offers two share channels
 * (codes 10 and 11 to ShareHelper) and saving to storage. The lifecycle matches the poster dialog:
 * newInstance fills fields, onCreateView sizes the thumbnail or dismisses without a bitmap, and
 * onViewCreated sets images and listeners. The window differs: adjustWindow keeps it at
 * wrap-content height at the bottom, and animateZoom grows it to full height at the start of a
 * zoom in and shrinks it back at the start of a zoom out.
 */
package com.fenvolin.qualator.buyer.dialog.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.share.ShareHelper;
import com.qualator.share.channel.CopyLinkShare;

import java.util.HashMap;
import java.util.Map;

public class QRShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Values are kept in plain fields, not in the arguments Bundle, so they are set only through
     * this factory. A fragment the system recreates starts with bitmap null, which onCreateView
     * handles by dismissing.
     */
    public static QRShareDialog newInstance(Bitmap bitmap, String name, String shareTitle, String shareSource) {
        QRShareDialog QRShareDialog = new QRShareDialog();
        QRShareDialog.bitmap = bitmap;
        QRShareDialog.fileName = name;
        QRShareDialog.shareTitle = shareTitle;
        QRShareDialog.shareSource = shareSource;
        return QRShareDialog;
    }

    private ImageView fullscreenImage;
    private ImageView shareImage;
    private ViewGroup container;
    /**
     * Read by every action and by onViewCreated. It must be non-null before the view is created.
     */
    public Bitmap bitmap;
    /**
     * Passed to saveBitmap unchanged as the file name.
     */
    private String fileName;
    private String shareTitle;
    private String shareSource;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.QRShareDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (bitmap == null) {
            dismiss();
            return null;
        }
        // The view is inflated into the given container. No root click listener is set, so tapping
        // outside the controls does not dismiss through onClick.
        View rootView = inflater.inflate(R.layout.wdb_qrcode_share_dialog, container);

        fullscreenImage = rootView.findViewById(R.id.wdb_img_fullscreen);
        this.container = rootView.findViewById(R.id.container);
        shareImage = rootView.findViewById(R.id.wdb_img_share);
        ViewGroup.LayoutParams params = shareImage.getLayoutParams();
        int screenWidth = AppUtil.getScreenWidth(getContext());
        int screenHeight = AppUtil.getScreenHeight(getContext());

        // Multiplying before dividing keeps integer precision. For example, on 720x1280 the width
        // is 1440/5 = 288 and the height is 1280*288/720 = 512, which matches the screen's aspect
        // ratio.
        params.width =  screenWidth * 2/5;

        params.height = screenHeight * params.width / screenWidth;

        shareImage.setLayoutParams(params);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // The radius is 6% of the bitmap's pixel width. For example, 500 px gives 30.
        roundDrawable.setCornerRadius(bitmap.getWidth() * 0.06f);

        shareImage.setImageDrawable(roundDrawable);
        // Set as a background, the bitmap is stretched to the view's bounds instead of being
        // fitted by the ImageView's scale type.
        fullscreenImage.setBackgroundDrawable(new BitmapDrawable(bitmap));

        view.findViewById(R.id.wdb_img_wx_groups).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_save_file).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        view.findViewById(R.id.wdb_img_wx_friends).setOnClickListener(this);

        shareImage.setOnClickListener(this);
        fullscreenImage.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The window starts at the bottom, full width and wrap-content height.
        adjustWindow(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel: {
                dismiss();
                break;
            }

            case R.id.wdb_img_share: {
                animateZoom(true);
                break;
            }

            case R.id.wdb_img_wx_friends: {
                // The bitmap is shared under channel code 10 with shareSource as the source, a
                // null fourth argument, and the title.
                ShareHelper.shareBitmap(getContext(),
                        bitmap,
                        10,
                        shareSource,
                        null,shareTitle);
                dismiss();
                break;
            }

            case R.id.wdb_img_wx_groups: {
                ShareHelper.shareBitmap(getContext(),
                        bitmap,
                        11,
                        shareSource,
                        null,shareTitle);
                dismiss();
                break;
            }

            case R.id.wdb_img_save_file: {
                try {
                    // A failed save is only logged. The dialog still dismisses and the event below
                    // is still logged.
                    CopyLinkShare.saveBitmap(AppUtil.getAppContext(), bitmap, AppUtil.getAppContext().getString(R.string.wdb_app_name), shareTitle, fileName);
                } catch (Exception e) {
                    LogUtil.getLogger().w(e.getMessage(), e);
                }
                dismiss();
                Map<String, String> map = new HashMap<>();
                // This event carries the title as well as the source and channel.
                map.put(CopyLinkShare.KEY_TITLE, shareTitle);
                map.put(CopyLinkShare.KEY_SOURCE, shareSource);
                map.put(CopyLinkShare.KEY_CHANNEL, CopyLinkShare.CHANNEL_SAVE_IMAGE);
                WDUT.commitClickEvent(CopyLinkShare.EVENT_SHARE, map);
                break;
            }

            case R.id.wdb_img_fullscreen: {
                animateZoom(false);
                break;
            }
        }
    }

    /**
     * Zooming in scales fullscreenImage from 0 to 1, and zooming out scales it from 1 to 0. Both
     * axes run together for 300 ms, and the Y end value reduces to the same ys as X.
     */
    public void animateZoom(boolean isZoomIn) {
        // 动画
        AnimatorSet set = new AnimatorSet();
        float xs;
        float ys;

        xs = isZoomIn ? 0f : 1f;
        ys = isZoomIn ? 1f : 0f;
        Animator xAnimator = ObjectAnimator.ofFloat(fullscreenImage, "scaleX",
                xs, ys);
        xs = isZoomIn ? 0f : 1f;
        ys = isZoomIn ? 1f : 0f;
        Animator yAnimator = ObjectAnimator.ofFloat(fullscreenImage, "scaleY",
                xs, 0 == ys && isZoomIn ? 1f : ys);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(xAnimator).with(yAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The window is resized first, so a zoom in has the full screen to grow into. On
                // zoom out, the window returns to wrap-content height while the image is still
                // shrinking.
                adjustWindow(isZoomIn);
                container.setVisibility(isZoomIn ? View.GONE : View.VISIBLE);
                if (isZoomIn) {
                    fullscreenImage.setVisibility(View.VISIBLE);
                }
                // Both images ignore taps until the animation ends, which blocks a second zoom
                // from starting mid-run.
                fullscreenImage.setClickable(false);
                shareImage.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (!isZoomIn) {
                    fullscreenImage.setVisibility(View.GONE);
                }
                fullscreenImage.setClickable(true);
                shareImage.setClickable(true);
            }
        });
        set.start();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * 调整 window，使dialog 显示在 屏幕 最下方
     */
    private void adjustWindow(boolean isFullScreen) {
        // Called from onActivityCreated and at each zoom start, both after the dialog exists. The
        // width stays full and only the height changes.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, isFullScreen ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Shows a shared bitmap as a rounded thumbnail in a dialog at the bottom of the screen, with
 * share, save and cancel buttons, and lets the user tap the thumbnail to zoom a full-screen copy
 * in and out. newInstance stores the bitmap and ids in fields. onCreateView sizes the thumbnail,
 * onViewCreated fills both images and sends every click to onClick, and onActivityCreated sets the
 * window to its compact size. scaleIO animates the full-screen copy and, through switchScreen,
 * grows or shrinks the window as the animation starts. The share buttons pass the bitmap to
 * ShareJump, and saving writes it through ShareUtil and logs a click event.
 */
package com.jalnelix.android.wdb.business.common.share;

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
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.R;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.share.ShareJump;
import com.qualator.share.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

public class QRShareDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Public and not restored when the fragment is recreated; every view setup step and share call
     * reads it.
     */
    public Bitmap source;
    private String name;
    private String objId;
    /**
     * Sent to ShareJump.share and logged under the KEY_FROM key when saving.
     */
    private String shareType;
    private ImageView snapshotImg;
    private ImageView mFullScreenImg;
    private ViewGroup mViewGroup;

    /**
     * source must not be null, because onViewCreated reads its width and wraps it in drawables. It
     * is kept in a field, not in arguments, so a recreated fragment has it null and onCreateView
     * dismisses.
     */
    public static QRShareDialog newInstance(Bitmap bitmap, String objName, String objId, String shareType) {
        QRShareDialog scDialog = new QRShareDialog();
        scDialog.source = bitmap;
        scDialog.name = objName;
        scDialog.objId = objId;
        scDialog.shareType = shareType;
        return scDialog;
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.wdb_common_QRShareDialogStyle);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Returning null here also stops onViewCreated from running, since it is called only for a
        // non-null view.
        if (source == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.wdb_common_qrcode_share_dialog, container);
        mFullScreenImg = view.findViewById(R.id.wdb_img_fullscreen);
        mViewGroup = view.findViewById(com.jalnelix.android.wdb.business.ui.R.id.container);
        snapshotImg = view.findViewById(R.id.wdb_img_share);
        //调整快照比例

        ViewGroup.LayoutParams layoutParams = snapshotImg.getLayoutParams();
        int width = AppUtil.getScreenWidth(getContext());
        int height = AppUtil.getScreenHeight(getContext());

        // The thumbnail takes two fifths of the screen width and the screen's aspect ratio: on a
        // 1080x1920 screen, width is 2160/5 = 432 and height is 1920*432/1080 = 768. Multiplying
        // before dividing in each line limits integer rounding to one step.
        layoutParams.width = width* 2/5;
        layoutParams.height = height * layoutParams.width / width;
        snapshotImg.setLayoutParams(layoutParams);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), source);
        // The corner radius scales with the bitmap at 6% of its width, so a bitmap 1000 pixels
        // wide gets 60-pixel corners.
        roundedBitmap.setCornerRadius(source.getWidth() * .06f);
        snapshotImg.setImageDrawable(roundedBitmap);
        // The same bitmap, as a background, fills the full-screen view that scaleIO zooms.
        mFullScreenImg.setBackgroundDrawable(new BitmapDrawable(source));
        view.findViewById(R.id.wdb_img_wx_groups).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_save_file).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_wx_friends).setOnClickListener(this);
        snapshotImg.setOnClickListener(this);
        mFullScreenImg.setOnClickListener(this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in the compact state: full width at the bottom, only as tall as its content.
        switchScreen(false);
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wdb_img_wx_friends) {
            // 10 and 11 are the codes handed to ShareJump for the two share buttons, and the
            // dialog closes right after each call.
            ShareJump.share(getContext(), source, 10, shareType, null, objId);
            dismiss();
        } else if (id == R.id.wdb_img_wx_groups) {
            ShareJump.share(getContext(), source, 11, shareType, null, objId);
            dismiss();
        } else if (id == R.id.wdb_img_save_file) {
            // A failed save is only logged; the dialog still closes and the click event is still
            // committed.
            try {
            ShareUtil.savePictureBitmap(view.getContext(), source, view.getContext().getString(R.string.wdb_common_app_name),
                    objId,name);
            } catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
            }
            dismiss();
            Map<String, String> args = new HashMap<>();
            args.put(ShareUtil.APP_SHARE_LOG_KEY_ID, objId);
            args.put(ShareUtil.APP_SHARE_LOG_KEY_FROM, shareType);
            args.put(ShareUtil.APP_SHARE_LOG_KEY_CHANNEL, ShareUtil.QRCODE_LOG);
            WDUT.commitClickEvent(ShareUtil.APP_SHARE_LOG_VALUE, args);
        } else if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.wdb_img_share) {
            // Tapping the thumbnail grows the full-screen copy, and tapping that copy shrinks it
            // back.
            scaleIO(true);
        } else if (id == R.id.wdb_img_fullscreen) {
            scaleIO(false);
        }
    }

    /**
     * When scaleOut is true, the full-screen copy grows from scale 0 to 1 over 300 ms; when false,
     * it shrinks from 1 to 0. Both axes run together so the image keeps its proportions.
     */
    public void scaleIO(final boolean scaleOut) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mFullScreenImg,
                "scaleX", scaleOut ? 0 : 1, scaleOut ? 1 : 0);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mFullScreenImg,
                "scaleY", scaleOut ? 0 : 1, scaleOut ? 1 : 0);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(objectAnimatorX).with(objectAnimatorY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // At the start the window is resized and the button container hidden, or shown
                // again when shrinking, and the copy is made visible before it grows.
                switchScreen(scaleOut);
                mViewGroup.setVisibility(scaleOut ? View.GONE : View.VISIBLE);
                if (scaleOut) {
                    mFullScreenImg.setVisibility(View.VISIBLE);
                }
                // Both images ignore taps while the animation runs, so a second tap cannot start
                // the opposite animation midway.
                mFullScreenImg.setClickable(false);
                snapshotImg.setClickable(false);
            }

            @Override public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The copy is hidden only after shrinking ends, so it stays visible while it
                // shrinks.
                if (!scaleOut) {
                    mFullScreenImg.setVisibility(View.GONE);
                }
                mFullScreenImg.setClickable(true);
                snapshotImg.setClickable(true);
            }

        });
        set.start();
    }

    @Override public void show(FragmentManager manager, String tag) {
        try {
            // FragmentManager throws IllegalStateException when a dialog is shown after the host's
            // state is saved; that case is swallowed, and the dialog is simply not shown.
            super.show(manager, tag);
        }catch (IllegalStateException e){
            //ignore
        }
    }

    private void switchScreen (boolean fullScreen){
        // Width always fills the screen; only the height switches between full screen and the
        // content's size.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

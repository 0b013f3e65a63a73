/*
 * Shows a live-room poster in a full-screen dialog with a transparent background, a save button
 * and a close button. onCreate fetches the room state, and onCreateDialog, which runs after it,
 * inflates the layout and sets the poster and the button to three quarters of the screen width. It
 * loads the poster URL through a Fresco controller whose listener resets the view's aspect ratio
 * from each decoded image size. Saving first asks for storage write permission, then hands the URL
 * to ImageSaver and closes the dialog, while the close button only dismisses.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.PermissionHelper;
import com.jalnelix.android.wdb.melrelor.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.admin.ImageSaver;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;

public class LivePosterDialog extends DialogFragment {

    private WdImageView posterImage;
    private TextView saveButton;
    private ImageView closeButton;
    /**
     * Assigned in onCreate and read by onCreateDialog and the save click handler, so it must be
     * set before the dialog is built.
     */
    private LiveRoomState posterData;

    /**
     * Takes no arguments, because all poster data comes from LiveRoomState rather than fragment
     * arguments.
     */
    public static LivePosterDialog newInstance() {
        return new LivePosterDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        posterData = LiveRoomState.getInstance();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wdb_live_poster_window_layout, null);
        posterImage = view.findViewById(R.id.poster_img);
        saveButton = view.findViewById(R.id.poster_save);
        closeButton = view.findViewById(R.id.poster_close);
        ViewGroup.LayoutParams saveButtonParams = saveButton.getLayoutParams();
        // The width is the screen width times 0.75 cast down to int, so a 1080 px wide screen
        // gives 810 px; the height is left to the layout.
        saveButtonParams.width = (int) (AppUtil.getScreenWidth(getContext()) * 0.75);
        saveButton.setLayoutParams(saveButtonParams);

        // With an empty or null URL no exposure is tracked and the poster view is never loaded,
        // but the dialog and both buttons are still built.
        if (!TextUtils.isEmpty(posterData.getPosterUrl())) {
            LiveTracker.trackLiveModuleExposure(posterData, "poster");
            posterImage.load(posterData.getPosterUrl());
            // Only the width is fixed here, to the same 75 percent as the save button; the height
            // follows from the aspect ratio that the listener below sets.
            ViewGroup.LayoutParams params = posterImage.getLayoutParams();
            params.width = (int) (AppUtil.getScreenWidth(getContext()) * 0.75);
            posterImage.setLayoutParams(params);
            // The intermediate and final image callbacks both pass the decoded size to
            // adjustAspectRatio, so the view's shape tracks whichever image is currently shown.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(posterData.getPosterUrl())
                    .setControllerListener(new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                            applyFinalAspectRatio(id, (ImageInfo) imageInfo, animatable);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                            applyIntermediateAspectRatio(id, (ImageInfo) imageInfo);
                        }

                        public void applyIntermediateAspectRatio(String id, @Nullable ImageInfo imageInfo) {
                            adjustAspectRatio(imageInfo, posterImage);
                        }

                        public void applyFinalAspectRatio(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            adjustAspectRatio(imageInfo, posterImage);
                        }
                    }).build();
            posterImage.setController(controller);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The transparent window background and the MATCH_PARENT window size let the inflated
        // layout alone decide what is visible around the poster.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is checked again at click time because it is read from the shared state
                // object, not taken from what was loaded.
                if (TextUtils.isEmpty(posterData.getPosterUrl())) return;
                // Requests WRITE_EXTERNAL_STORAGE through PermissionHelper, which is given one tip
                // for denial and one for the never-ask-again case; the result arrives in one of
                // the three callbacks below.
                new PermissionHelper.Builder()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                        .neverAskTip(true, "请在设置中开启存储空间权限，以正常保存图片")
                        .build()
                        .prepare(getActivity(), new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                //已授权
                                if (PermissionHelper.getExternalPictureDir() == null) {
                                    // A null picture directory means there is nowhere to write, so
                                    // a toast is shown and the dialog stays open.
                                    ToastManager.appDefaultToast(getActivity(), "存储目前不可用，无法保存，请检查后重试");
                                    return;
                                }
                                // The download is started and the dialog dismissed at once,
                                // without waiting for the save to finish.
                                ImageSaver.downloadImage(getActivity(), posterData.getPosterUrl());
                                dismiss();
                            }

                            @Override
                            public void onDenied() {
                                // Denial and never-ask-again show the same toast as the
                                // missing-directory case and leave the dialog open.
                                ToastManager.appDefaultToast(getActivity(), "存储目前不可用，无法保存，请检查后重试");
                            }

                            @Override
                            public void onNeverAskAgain() {
                                ToastManager.appDefaultToast(getActivity(), "存储目前不可用，无法保存，请检查后重试");
                            }
                        });
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Sets the view's width-to-height ratio from the decoded image, so 1080 by 1920 gives 0.5625
     * and, with the fixed width, the height becomes the width divided by that ratio; null info
     * leaves the ratio unchanged.
     */
    private void adjustAspectRatio(@Nullable ImageInfo imageInfo, WdImageView draweeView) {
        if (imageInfo != null) {
            float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
            draweeView.setAspectRatio(ratio);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }
}

/*
 * Shows a bottom-anchored share sheet for a shop activity. A ShopActivityShareView renders the
 * activity at alpha 0, and once it reports ready its snapshot becomes shareBitmap, which is shown
 * as a scaled preview. Tapping the preview grows the rendered view to full screen, and tapping
 * that view shrinks it back; animateFullscreen swaps which of the two is visible. The two share
 * buttons pass shareBitmap to ShareHelper, and the save button writes it to storage and reports a
 * click event; each of these then closes the dialog. Instances come from newInstance, because the
 * bean is held in a field rather than in fragment arguments.
 */
package com.fenvolin.qualator.buyer.dialog.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.shop.ShopActivityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.view.share.ShopActivityShareView;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.share.ShareHelper;
import com.qualator.share.util.CopyLinkShare;

import java.util.HashMap;
import java.util.Map;

public class ShopActivityShareDialog extends DialogFragment implements View.OnClickListener {

    private ViewGroup container;
    public ShopActivityBean shopActivity;
    private String shareType;
    private String shopName;
    private String shareTitle;
    private ShopActivityShareView fullscreenView;
    private ImageView shareImageView;
    /**
     * Stays null until the view's ready callback fires, and the share cases in onClick test for
     * that.
     */
    public Bitmap shareBitmap;

    public static ShopActivityShareDialog newInstance(@NonNull ShopActivityBean shopActivity) {

        ShopActivityShareDialog dialog = new ShopActivityShareDialog();
        dialog.shopActivity = shopActivity;
        // Fixed to "item" and reused as the share type for ShareHelper and as the type value of
        // the save event.
        dialog.shareType = "item";
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builds a plain Dialog with the share style instead of the default one, so the style
        // controls the window's look.
        return new Dialog(getActivity(), R.style.QRShareDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A fragment that the system rebuilds is created without newInstance, so shopActivity is
        // null; the dialog closes itself and inflates nothing.
        if (shopActivity == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.wdb_shop_activity_share_dialog, container);

        fullscreenView = (ShopActivityShareView) view.findViewById(R.id.wdb_img_fullscreen);
        this.container = (ViewGroup) view.findViewById(R.id.container);
        // Alpha 0 keeps the view laid out and drawable for the snapshot while the user cannot see
        // it.
        fullscreenView.setAlpha(0);

        // The shop name serves both as the save title and as the name passed to sharing and
        // saving.
        shareTitle = shopActivity.shopName;
        shopName = shopActivity.shopName;
        shareImageView = (ImageView) view.findViewById(R.id.wdb_img_share);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order inside onReady: make the view opaque, snapshot it, size the preview to match, then
        // remove the view with GONE unless it is shown full screen. shareBitmap stays null until
        // this callback runs.
        fullscreenView.bind(shopActivity, new ShopActivityShareView.ReadyCallback() {
            @Override
            public void onReady() {

                fullscreenView.setAlpha(1);

                shareBitmap = fullscreenView.getFixedView();
                applyBitmapAspectRatio(shareBitmap);
                shareImageView.setImageBitmap(shareBitmap);
                if (container.getVisibility() == View.VISIBLE) {
                    fullscreenView.setVisibility(View.GONE);
                }
            }
        });

        // Every listener routes to onClick; container has no case there, so taps on the panel are
        // consumed and do not fall through to root_view, which would dismiss.
        view.findViewById(R.id.wdb_img_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_wx_groups).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_save_file).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.root_view).setOnClickListener(this);
        container.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        fullscreenView.setOnClickListener(this);
    }

    /**
     * Keeps the preview's width and derives its height from the bitmap, which needs lp.width to be
     * a fixed pixel size; for a 1080x1920 bitmap the ratio is 0.5625, so a 300 px width gives a
     * height of 533.
     */
    private void applyBitmapAspectRatio(Bitmap bitmap) {

        float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        ViewGroup.LayoutParams lp = shareImageView.getLayoutParams();
        lp.height = (int) (lp.width / aspectRatio);
        shareImageView.setLayoutParams(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Without a dialog, super.onActivityCreated must not try to place the view in one, so
        // dialog mode is switched off first.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        // Only called with true here, so the window fills the screen and its content sits at the
        // bottom.
        applyWindowLayout(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // root_view is the backdrop around the panel, so tapping outside closes the sheet just
            // as cancel does.
            case R.id.root_view:
            case R.id.cancel:
                dismiss();
                break;

            case R.id.wdb_img_share:
                animateFullscreen(true);
                break;

            case R.id.wdb_img_fullscreen:
                animateFullscreen(false);
                break;

            case R.id.wdb_img_wx_friend:
                // A tap before the snapshot exists does nothing and leaves the dialog open.
                if (shareBitmap == null) {
                    break;
                }
                // The two share buttons differ only in the numeric code passed to ShareHelper.
                ShareHelper.shareImage(getContext(), shareBitmap, 10, shareType, null, shopName);
                dismiss();
                break;

            case R.id.wdb_img_wx_groups:
                if (shareBitmap == null) {
                    break;
                }
                ShareHelper.shareImage(getContext(), shareBitmap, 11, shareType, null, shopName);
                dismiss();
                break;

            case R.id.wdb_img_save_file:
                try {
                    // The application context is used for saving, so the save does not depend on
                    // the dialog's host, which is about to go away.
                    CopyLinkShare.saveImage(AppUtil.getAppContext(), shareBitmap, AppUtil.getAppContext()
                            .getString(R.string.wdb_app_name), shopName, shareTitle);
                } catch (Exception e) {
                    LogUtil.getLogger().w(e.getMessage(), e);
                }
                // Runs even when saving threw, so the dialog always closes and the event is always
                // reported; allowing state loss lets the dismiss go through after the host's state
                // is saved.
                dismissAllowingStateLoss();
                Map<String, String> args = new HashMap<>();
                args.put(CopyLinkShare.KEY_TITLE, shopName);
                args.put(CopyLinkShare.KEY_TYPE, shareType);
                args.put(CopyLinkShare.KEY_CHANNEL, CopyLinkShare.CHANNEL_SAVE_IMAGE);
                WDUT.commitClickEvent(CopyLinkShare.EVENT_SHARE, args);
                break;
        }
    }

    /**
     * Scales the rendered view from 0 to 1 to open and from 1 to 0 to close, over 300 ms with
     * deceleration; the listener flips visibility at the right ends of the motion.
     */
    public void animateFullscreen(final boolean fullscreen) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator view0X = ObjectAnimator.ofFloat(fullscreenView, "scaleX", fullscreen ? 0 : 1, fullscreen ? 1 : 0);
        ObjectAnimator view0Y = ObjectAnimator.ofFloat(fullscreenView, "scaleY", fullscreen ? 0 : 1, fullscreen ? 1 : 0);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(view0X).with(view0Y);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Opening hides the panel at once so that only the growing view shows; closing
                // brings the panel back before the view shrinks.
                container.setVisibility(fullscreen ? View.GONE : View.VISIBLE);

                if (fullscreen) {
                    fullscreenView.setVisibility(View.VISIBLE);
                    fullscreenView.setAlpha(1);
                }
                // Both views ignore taps while the animation runs, so a second tap cannot start an
                // overlapping animation.
                fullscreenView.setClickable(false);
                shareImageView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After shrinking to scale 0 the view is also set to GONE, which matches the state
                // onReady leaves it in.
                if (!fullscreen) {
                    fullscreenView.setVisibility(View.GONE);
                }
                fullscreenView.setClickable(true);
                shareImageView.setClickable(true);
            }
        });
        animatorSet.start();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // FragmentManager throws IllegalStateException when a show is committed after the host's
        // state is saved; that call is dropped, so nothing is shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    private void applyWindowLayout(boolean initView) {
        // Without a dialog there is no window to size, so nothing happens.
        if (getDialog() != null) {
            Window win = getDialog().getWindow();
            win.setGravity(Gravity.BOTTOM);
            // A true value gives full height; a false value wraps the content, and both take the
            // full width.
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, initView ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

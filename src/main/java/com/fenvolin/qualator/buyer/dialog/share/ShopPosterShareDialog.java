/*
 * Shows a bottom-anchored share sheet for a poster image fetched from posterUrl. A ShopPosterView
 * loads the poster at alpha 0 and calls back when the image is set; its screen-sized snapshot then
 * becomes shareBitmap and fills the preview. The preview and the full-screen view toggle through
 * animateFullscreen. The two share buttons hand shareBitmap to ShareHelper and close the dialog,
 * and the save button stores it, closes the dialog and reports a click event. The URL is held in a
 * field set only by newInstance.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.share.ShareHelper;
import com.qualator.share.util.CopyLinkShare;

import java.util.HashMap;
import java.util.Map;

public class ShopPosterShareDialog extends DialogFragment implements View.OnClickListener {

    private ViewGroup container;
    public String posterUrl;
    private String shareType;
    private ShopPosterView posterView;
    private ImageView shareImageView;
    /**
     * Null until the poster view reports ready; before that, the share buttons do nothing.
     */
    public Bitmap shareBitmap;

    public static ShopPosterShareDialog newInstance(@NonNull String posterUrl) {

        ShopPosterShareDialog dialog = new ShopPosterShareDialog();
        dialog.posterUrl = posterUrl;
        // Fixed to "item"; it is both the share type and the type value of the save event.
        dialog.shareType = "item";
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new Dialog(getActivity(), R.style.QRShareDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A rebuilt fragment, or one given an empty URL, has nothing to load, so it closes itself
        // without a view.
        if (TextUtils.isEmpty(posterUrl)) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.wdb_shop_poster_share_dialog, container);

        shareImageView = view.findViewById(R.id.wdb_img_share);
        posterView = view.findViewById(R.id.wdb_img_fullscreen);
        this.container = view.findViewById(R.id.container);
        // Kept invisible but still laid out, so it can be drawn into a bitmap before the user sees
        // it.
        posterView.setAlpha(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unlike the activity dialog, the preview's size is left as the layout gives it, and the
        // snapshot is simply set into it.
        posterView.loadPoster(posterUrl, new ShopPosterView.ImageReadyCallback() {
            @Override
            public void onReady() {

                posterView.setAlpha(1);

                shareBitmap = posterView.getFixedView();
                shareImageView.setImageBitmap(shareBitmap);
                // Once the snapshot is taken, the full-screen view leaves the layout unless it is
                // already showing full screen.
                if (container.getVisibility() == View.VISIBLE) {
                    posterView.setVisibility(View.GONE);
                }
            }
        });

        view.findViewById(R.id.wdb_img_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_wx_groups).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_save_file).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.root_view).setOnClickListener(this);
        // container has no case in onClick, so its registered listener swallows taps on the panel
        // instead of letting root_view dismiss.
        container.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        posterView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called only with true, which stretches the window to full size with bottom gravity.
        applyWindowLayout(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Taps on the backdrop and on cancel both close the sheet.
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
                if (shareBitmap == null) {
                    break;
                }
                // An empty string goes where the activity dialog passes the shop name; the two
                // buttons differ only in the numeric code.
                ShareHelper.shareImage(getContext(), shareBitmap, 10, shareType, null, "");
                dismiss();
                break;

            case R.id.wdb_img_wx_groups:
                if (shareBitmap == null) {
                    break;
                }
                ShareHelper.shareImage(getContext(), shareBitmap, 11, shareType, null, "");
                dismiss();
                break;

            case R.id.wdb_img_save_file:
                try {
                    // Fixed strings supply the name and title of the saved image, since no shop
                    // data is available here.
                    CopyLinkShare.saveImage(AppUtil.getAppContext(), shareBitmap,
                            AppUtil.getAppContext().getString(R.string.wdb_app_name), "wd_buyer", "wd_buyer");
                } catch (Exception e) {
                    LogUtil.getLogger().w(e.getMessage(), e);
                }
                // Closes and reports even when saving failed, because the exception is only
                // logged.
                dismissAllowingStateLoss();
                Map<String, String> args = new HashMap<>();
                // The event carries only type and channel, with no title entry.
                args.put(CopyLinkShare.KEY_TYPE, shareType);
                args.put(CopyLinkShare.KEY_CHANNEL, CopyLinkShare.CHANNEL_SAVE_IMAGE);
                WDUT.commitClickEvent(CopyLinkShare.EVENT_SHARE, args);
                break;
        }
    }

    /**
     * Opening scales the poster view from 0 to 1 and closing from 1 to 0, over 300 ms; clicks on
     * both views are off between start and end, so taps during the motion are ignored.
     */
    public void animateFullscreen(final boolean fullscreen) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator view0X = ObjectAnimator.ofFloat(posterView, "scaleX", fullscreen ? 0 : 1, fullscreen ? 1 : 0);
        ObjectAnimator view0Y = ObjectAnimator.ofFloat(posterView, "scaleY", fullscreen ? 0 : 1, fullscreen ? 1 : 0);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(view0X).with(view0Y);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The panel is hidden as opening starts and shown again as closing starts.
                container.setVisibility(fullscreen ? View.GONE : View.VISIBLE);

                if (fullscreen) {
                    posterView.setVisibility(View.VISIBLE);
                    posterView.setAlpha(1);
                }

                posterView.setClickable(false);
                shareImageView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only closing sets the view to GONE, after it has shrunk to nothing.
                if (!fullscreen) {
                    posterView.setVisibility(View.GONE);
                }

                posterView.setClickable(true);
                shareImageView.setClickable(true);
            }
        });
        animatorSet.start();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // An IllegalStateException, raised when the commit comes after state is saved, is
            // swallowed, so the dialog simply does not appear.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    private void applyWindowLayout(boolean initView) {

        Window win = getDialog().getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, initView ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}

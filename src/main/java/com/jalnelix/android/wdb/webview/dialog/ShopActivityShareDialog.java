/*
 * Shows a share sheet for a shop activity. A ShopActivityShareView renders the bean while
 * transparent; once it reports ready, its fixed bitmap becomes the share image and a thumbnail of
 * it is shown. Tapping the thumbnail animates the full view in, and tapping the full view shrinks
 * it out again. Share buttons pass the bitmap to ShareJump with 10, 11 or 7 and then dismiss. Both
 * dismiss paths notify the optional DismissListener, which the wrapping activity uses to finish.
 */
package com.jalnelix.android.wdb.webview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.webview.R;
import com.fenvolin.qualator.buyer.model.shop.ShopActivityBean;
import com.jalnelix.android.wdb.webview.view.ShopActivityShareView;

/**
 * 店铺活动分享时使用的对话框
 */

public class ShopActivityShareDialog extends DialogFragment implements View.OnClickListener {

    private ShopActivityShareView mFullScreenImg;
    private ViewGroup       mViewGroup;

    /**
     * name and objId are both filled from shopName; shareFrom is always "item" when built through
     * newInstance.
     */
    private String name;
    private String objId;
    private String shareFrom;


    private DismissListener mListener;

    /**
     * Set only by newInstance and not stored in fragment arguments, so a fragment recreated by the
     * system has a null bean and dismisses itself.
     */
    public ShopActivityBean shopActivityBean;

    public static ShopActivityShareDialog newInstance (ShopActivityBean shopActivityBean) {
        ShopActivityShareDialog qrShareDialog = new ShopActivityShareDialog();
        qrShareDialog.shopActivityBean = shopActivityBean;
        qrShareDialog.shareFrom = "item";
        return qrShareDialog;
    }


    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.wdb_webview_ShareDialogStyle);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a bean there is nothing to render, so the dialog dismisses and returns no view.
        if (shopActivityBean == null) {
            //如果没有预先设置shopActivityBean，dialog dismiss
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.wdb_webview_shop_activity_share_dialog, container);
        mFullScreenImg = view.findViewById(R.id.wdb_img_fullscreen);
        mViewGroup = view.findViewById(R.id.container);
        // The full-size view starts transparent while its content loads.
        mFullScreenImg.setAlpha(0f);

        name = shopActivityBean.shopName;
        objId = shopActivityBean.shopName;
        snapshotImg = view.findViewById(R.id.wdb_img_share);
        return view;
    }

    /**
     * Stays null until onReady runs, so a share tapped before then passes a null bitmap.
     */
    public Bitmap source;

    private ImageView snapshotImg;

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On ready, the full view is made opaque, its bitmap is captured, the thumbnail is sized
        // to match, and the full view is hidden until the thumbnail is tapped.
        mFullScreenImg.bindData(shopActivityBean, new ShopActivityShareView.LoadCallback() {
            @Override
            public void onReady () {
                mFullScreenImg.setAlpha(1f);
                source = mFullScreenImg.getFixedView();
                resizeImageView(source);
                snapshotImg.setImageBitmap(source);
                mFullScreenImg.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.wdb_img_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_wx_groups).setOnClickListener(this);
        view.findViewById(R.id.wdb_img_save_file).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.root_view).setOnClickListener(this);
        // The container's id matches no branch in onClick, so tapping it does nothing.
        mViewGroup.setOnClickListener(this);
        snapshotImg.setOnClickListener(this);
        mFullScreenImg.setOnClickListener(this);
    }

    /**
     * Keeps the thumbnail width and sets its height to width divided by the bitmap's aspect ratio.
     * For example, a 600x1000 bitmap gives a ratio of 0.6, so a width of 300 becomes a height of
     * 500.
     */
    private void resizeImageView(Bitmap bitmap) {
        float ratio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        ViewGroup.LayoutParams layoutParams = snapshotImg.getLayoutParams();
        layoutParams.height = (int)(layoutParams.width / ratio);
        snapshotImg.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {

        // With no dialog, the fragment is told not to show one before super runs.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        // switchScreen is only called with true here, so the window always takes the full screen.
        switchScreen(true);
    }

    public void onClick (View v) {
        int id = v.getId();
        if (id == R.id.wdb_img_wx_friend) {
            //分享图片到微信
            ShareJump.share(getContext(), source, 10, shareFrom, null, objId);
            dismiss();
        } else if (id == R.id.wdb_img_wx_groups) {
            ShareJump.share(getContext(), source, 11, shareFrom, null, objId);
            dismiss();
        } else if (id == R.id.wdb_img_save_file) {
            // Saving uses 7 with a source of shareFrom and name joined by an underscore, such as
            // "item_Shop"; a failure is logged, and the dialog closes anyway.
            try {
                ShareJump.share(getContext(), source, 7, String.format("%s_%s", shareFrom, name), "", objId);
            } catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.cancel || id == R.id.root_view) {
            dismiss();
        } else if (id == R.id.wdb_img_share) {
            // The thumbnail expands the full view, and the full view collapses back.
            scaleIO(true);
        } else if (id == R.id.wdb_img_fullscreen) {
            scaleIO(false);
        }
    }

    @Override
    public void dismiss () {
        // The listener is told only after the fragment's own dismissal has run.
        super.dismiss();
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss () {
        super.dismissAllowingStateLoss();
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Scales the full view on both axes from 0 to 1 to expand, or from 1 to 0 to collapse, over
     * 300 ms. Both image views are unclickable while the animation runs, so a tap cannot start a
     * second one mid-way. The button container hides when expanding and shows again when
     * collapsing.
     */
    public void scaleIO(final boolean isExpand) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mFullScreenImg, "scaleX", isExpand ? 0 : 1, isExpand ? 1 : 0);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mFullScreenImg, "scaleY", isExpand ? 0 : 1, isExpand ? 1 : 0);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animatorScaleX).with(animatorScaleY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mViewGroup.setVisibility(isExpand ? View.GONE : View.VISIBLE);
                if (isExpand) {
                    mFullScreenImg.setVisibility(View.VISIBLE);
                    mFullScreenImg.setAlpha(1f);
                }
                mFullScreenImg.setClickable(false);
                snapshotImg.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After collapsing, the full view is removed from layout until the next expand.
                if (!isExpand) {
                    mFullScreenImg.setVisibility(View.GONE);
                }
                mFullScreenImg.setClickable(true);
                snapshotImg.setClickable(true);
            }
        });
        animatorSet.start();
    }

    @Override
    public void show (FragmentManager manager, String tag) {
        try {
            // An IllegalStateException from showing is swallowed, so the dialog may simply not
            // appear.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    private void switchScreen(boolean isFullScreen) {
        if (getDialog() == null) {
            return;
        }
        // Docks the window at the bottom at full width; the height is full screen when
        // isFullScreen is true and wraps content otherwise.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, isFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(DismissListener listener) {
        this.mListener = listener;
    }

    /**
     * Called after either dismiss path.
     */
    public interface DismissListener {
        void onDismiss();
    }
}

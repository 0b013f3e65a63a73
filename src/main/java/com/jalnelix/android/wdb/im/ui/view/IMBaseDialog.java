/*
 * A DialogFragment base whose public fields set how its window is sized, placed, dimmed and
 * animated. The fields are read on each onStart, so a change takes effect at the next start.
 * onStart can watch layout to cap the content height, then sets cancel behaviour and runs
 * configureWindow. When systemUiVisibility is non-zero, onStart also keeps the window unfocusable
 * until after super.onStart and then applies the UI flags. onStop removes any height listener that
 * is still attached, and show ignores an IllegalStateException from the fragment manager.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;

/**
 * base dialog
 *
 *
 */
public class IMBaseDialog extends DialogFragment {

    public float widthRatio = 1f; // (0,1]时为比例，否则为绝对值
    /**
     * The default -1 lies outside (0,1], so configureWindow leaves the window height unchanged.
     * Unlike widthRatio, no absolute value is taken here.
     */
    public float heightRatio = -1f;
    /**
     * Read as left, top, right and bottom padding on the decor view. When non-null it also forces
     * the window width to MATCH_PARENT, overriding widthRatio.
     */
    public int[] windowPadding;
    /**
     * A value of 0 or less disables the height cap.
     */
    public float maxHeightRatio; // 最大view高度与屏幕高度的比例
    /**
     * A value of 0 skips both the focus workaround and setSystemUiVisibility in onStart.
     */
    public int systemUiVisibility;
    public boolean cancelableOnTouchOutside = true;
    public boolean cancelable = true;
    public int gravity = Gravity.CENTER;
    public int offsetX;
    public int offsetY;
    public float dimAmount = 1.0f;
    public boolean dimBehind = true;
    /**
     * A value of 0 keeps the window's current animations.
     */
    public int windowAnimations = R.style.wdb_im_DialogStyle;
    private ViewTreeObserver.OnGlobalLayoutListener maxHeightListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment pick its default theme while the title area is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        // A new listener is added on every onStart and removed at onStop, or earlier by itself
        // once it has shrunk the view. Example: a 2000 px screen and ratio 0.6 cap the height at
        // 1200 px.
        if (getView() != null && maxHeightRatio > 0f) {
            maxHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // onGlobalLayout will also be called on many other cases.
                    int height = getView().getHeight();
                    int maxHeight = (int) (AppUtil.getScreenHeight(getContext()) * maxHeightRatio);
                    if (height > maxHeight) {
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The new params are FrameLayout params with MATCH_PARENT width and the
                        // capped height.
                        getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
                    }
                }
            };
            getView().getViewTreeObserver().addOnGlobalLayoutListener(maxHeightListener);
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.setCancelable(cancelable);
            configureWindow(dialog);
            if (systemUiVisibility != 0) {
                // 显示前暂时不可获焦，显示后再恢复
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        // super.onStart shows the dialog, which is why the decor flags and the focus restore come
        // after it.
        super.onStart();

        // must do this after super.onStart
        if (dialog != null) {
            if (systemUiVisibility != 0) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    @Override
    public void onStop() {
        if (getView() != null && maxHeightListener != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(maxHeightListener);
        }
        maxHeightListener = null;
        super.onStop();
    }

    /**
     * Example on a 1080 px wide screen: widthRatio 0.8 gives 864 px, 300 gives 300 px, and -1
     * gives -1, the value of MATCH_PARENT.
     */
    private void configureWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        // The transparent window background leaves only the inflated content visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();

        int w = AppUtil.getScreenWidth(getContext());
        int h = AppUtil.getScreenHeight(getContext());
        if (widthRatio > 0f && widthRatio <= 1f) {
            lp.width = (int) (w * widthRatio);
        } else {
            lp.width = (int) widthRatio;
        }
        if (heightRatio > 0f && heightRatio <= 1f) {
            lp.height = (int) (h * heightRatio);
        }
        lp.gravity = gravity;
        lp.x = offsetX;
        lp.y = offsetY;
        if (windowPadding != null) {
            //设置了padding时宽度写成match_parent
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(windowPadding[0], windowPadding[1], windowPadding[2], windowPadding[3]);
        } else {
            // Without windowPadding, the decor padding is reset to 0 each time the window is
            // configured.
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        window.setAttributes(lp);
        if(windowAnimations != 0) {
            window.setWindowAnimations(windowAnimations);
        }

        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If super.show throws IllegalStateException, it is swallowed and the dialog is not shown.
        try {
            super.show(manager, tag);
        } catch(IllegalStateException e) {


        }
    }
}

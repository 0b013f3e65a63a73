/*
 * ImageView that opens a confirmation popup when tapped, once a pop click listener has been set.
 * The popup is inflated once and reused. It opens above the view when the view sits in the lower
 * half of the screen and below it otherwise. While it is shown the host activity window is dimmed
 * to 0.5 alpha. Tapping the popup content dismisses it, restores the alpha and notifies the
 * listener. Any other dismissal only restores the alpha.
 */
package com.fenvolin.qualator.buyer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * StringDesc: feed删除按钮
 */
public class FeedDelView extends ImageView {

    public FeedDelView(Context context) {
        super(context);
    }

    public FeedDelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDelView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on the first showPopup and reused on later taps.
     */
    private PopupWindow popupWindow;
    private OnPopClickListener onPopClickListener;

    public OnPopClickListener getOnPopClickListener() {
        return onPopClickListener;
    }

    public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
        this.onPopClickListener = onPopClickListener;
        // Taps open the popup only after this setter has run; a view whose setter was never called
        // does not react to clicks this way.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(FeedDelView.this);
            }
        });
    }

    private void showPopup(View view) {
        View root;
        // On later shows the stored content view is reused rather than inflated again.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = layoutInflater.inflate(R.layout.wdb_feed_shop_del_pop_layout, null);
            popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            root = popupWindow.getContentView();
        }
        View root_view = root.findViewById(R.id.root_view);
        // Undone both by a content click and by the dismiss listener, so the window returns to
        // full alpha however the popup closes.
        setWindowAlpha(0.5f);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Used as the popup's height when placing it above the view.
        int popHeight = (int) getResources().getDimension(R.dimen.wdb_attention_cancel_collect_height);
        int screenHeight = AppUtil.getScreenHeight(getContext());
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        // locations[1] is the view's top on screen. For example, with a 1920px screen and a view
        // top of 1200, 1200 > 960, so the popup opens above at y 1200 minus popHeight with the up
        // background; a top of 400 drops it below instead.
        if (locations[1] > screenHeight / 2) {
            root_view.setBackgroundResource(R.drawable.cancel_collect_bg_up);
            // The 6dp padding sits on the side facing the view, matching the chosen background.
            root_view.setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(getContext(), 6f));
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, locations[0], locations[1] - popHeight);
        } else {
            root_view.setBackgroundResource(R.drawable.cancel_collect_bg_down);
            root_view.setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 6f), 0, 0);
            popupWindow.showAsDropDown(view, 0, 0);
        }
        popupWindow.setAnimationStyle(R.style.WDBPopupAnimationPreview);
        // Listeners are set again on each show and replace the previous ones.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                setWindowAlpha(1.0f);
                if (onPopClickListener != null) {
                    onPopClickListener.onClick(FeedDelView.this);
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Only acts when the context is an Activity; otherwise nothing happens. An alpha of exactly
     * 1.0 clears the dim-behind flag and any other value adds it.
     */
    public void setWindowAlpha(float alpha) {
        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = alpha;
            if (alpha == 1.0f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Called after the popup content is tapped, with this FeedDelView as the argument.
     */
    public interface OnPopClickListener {
        public void onClick(View view);
    }
}

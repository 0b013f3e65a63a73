package com.fenvolin.lib.im.ui.costomview.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A bar with a message and an action shown at the top of a chat's content. A duration above 0
 * hides it after that many milliseconds; 0 keeps it until dismiss (such as from its action).
 */
public class TopSnackBar extends LinearLayout {

    private final TextView mMessageView;
    private final TextView mActionView;
    private ViewGroup mParent;
    private int mDuration;
    private final Runnable mDismissRunnable = this::dismiss;

    public TopSnackBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(padding, dp(8), padding, dp(8));
        setBackgroundColor(Color.parseColor("#CC000000"));
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mMessageView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mActionView = new TextView(context);
        mActionView.setTextColor(Color.WHITE);
        mActionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mActionView.setVisibility(GONE);
        addView(mActionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A bar for the given content view (a ViewGroup, or the view whose parent holds it). */
    public static TopSnackBar make(View view, CharSequence text, int duration) {
        TopSnackBar bar = new TopSnackBar(view.getContext());
        bar.mParent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        bar.mDuration = duration;
        bar.mMessageView.setText(text);
        return bar;
    }

    public TopSnackBar setActionTextColor(int color) {
        mActionView.setTextColor(color);
        return this;
    }

    public TopSnackBar setBackGroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    public TextView getActionView() {
        return mActionView;
    }

    /** The action shows even with empty text, for an icon set on it. */
    public TopSnackBar setAction(CharSequence text, View.OnClickListener listener) {
        mActionView.setText(TextUtils.isEmpty(text) ? "" : text);
        mActionView.setVisibility(VISIBLE);
        mActionView.setOnClickListener(listener);
        return this;
    }

    public void show() {
        if (mParent == null || getParent() != null) {
            return;
        }
        ViewGroup.LayoutParams params;
        if (mParent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params = rl;
        } else if (mParent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mParent.addView(this, params);
        if (mDuration > 0) {
            postDelayed(mDismissRunnable, mDuration);
        }
    }

    public void dismiss() {
        removeCallbacks(mDismissRunnable);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

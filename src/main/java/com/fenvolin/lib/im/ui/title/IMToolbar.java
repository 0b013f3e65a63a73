/*
 * When IMChatConfig.mToolbarCenterTitle is set at construction time, this Toolbar inflates a
 * layout holding a centred title, a centred subtitle and a container for one custom view. Each
 * title and subtitle setter first calls the Toolbar implementation and then copies the same text,
 * colour or appearance onto the centred TextViews when they exist. addView(View) puts a view into
 * the custom container in centred mode and among the normal Toolbar children otherwise, reading
 * the flag again on every call.
 */
package com.fenvolin.lib.im.ui.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.others.DensityUtil;

public class IMToolbar extends Toolbar {

    /**
     * Centred title and subtitle views. They stay null when centre-title mode was off during
     * construction, which is why every setter checks them.
     */
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private ViewGroup customView;

    public IMToolbar(Context context) {
        this(context, null);
    }

    public IMToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (IMChatConfig.mToolbarCenterTitle) {
            initCustomView(context, attrs, 0);
        }
    }

    public IMToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (IMChatConfig.mToolbarCenterTitle) {
            initCustomView(context, attrs, defStyleAttr);
        }
    }

    /**
     * Runs only from the constructors in centre-title mode. Both text views are single-line and
     * cut long text with an ellipsis at the end instead of wrapping. The subtitle stays GONE until
     * setSubtitle receives non-empty text.
     */
    private void initCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.lib_im_common_toolbar, this);
        mTitleTextView = findViewById(R.id.im_common_toolbar_title);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setSingleLine();
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

        mSubTitleTextView = findViewById(R.id.im_common_toolbar_subtitle);
        mSubTitleTextView.setGravity(Gravity.CENTER);
        mSubTitleTextView.setSingleLine();
        mSubTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitleTextView.setVisibility(GONE);

        customView = findViewById(R.id.im_common_toolbar_custom_layout);

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // An empty or null title updates only the Toolbar's own title, and the centred view keeps
        // its previous text.
        if (!TextUtils.isEmpty(title)) {
            if (mTitleTextView != null) {
                mTitleTextView.setText(title);
            }
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        super.setTitleTextAppearance(context, resId);
        if (mTitleTextView != null) {
            mTitleTextView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle(subtitle);
        // Non-empty text shows the centred subtitle and empty or null text hides it, so the
        // subtitle row takes space only when there is text.
        if (!TextUtils.isEmpty(subtitle)) {
            if (mSubTitleTextView != null) {
                mSubTitleTextView.setText(subtitle);
                mSubTitleTextView.setVisibility(VISIBLE);
            }
        } else {
            if (mSubTitleTextView != null) {
                mSubTitleTextView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setSubtitleTextColor(int color) {
        super.setSubtitleTextColor(color);
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setTextColor(color);
        }
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        super.setSubtitleTextAppearance(context, resId);
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setTextAppearance(context, resId);
        }
    }

    @Override
    public void addView(View view) {
        // Any earlier custom view is removed first, so the container holds at most one view, 150
        // dp wide and wrap-content high. In centred mode without the container, the view is not
        // added anywhere.
        if (IMChatConfig.mToolbarCenterTitle) {
            if (customView != null) {
                customView.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(getContext(), 150.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                customView.addView(view, params);
            }
        } else {
            super.addView(view);
        }
    }

}

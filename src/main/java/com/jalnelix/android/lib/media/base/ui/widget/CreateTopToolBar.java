/*
 * Top toolbar for edit screens, built from an inflated layout. It has a close or back icon on the
 * left, a done text on the right, a download icon and a centre container for caller-supplied
 * views. The constructor reads left_button_style and right_button_visible from XML attributes,
 * then inflates, then applies the right-side visibility, so the views must exist before
 * setRightViewVisible runs. Click listeners go on both each button and its parent, so a tap on
 * either one fires the same listener.
 */
package com.jalnelix.android.lib.media.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.media.base.R;
import com.jalnelix.android.lib.vicon.VIcon;

/**
 * 编辑界面Toolbar
 *
 */
public class CreateTopToolBar extends FrameLayout {
    private static final int LEFT_BUTTON_STYLE_DEFAULT = 0;
    private static final int LEFT_BUTTON_STYLE_CLOSE = 1;

    private ImageView closeButton;
    private VIcon backIcon;
    private View leftButtonParent;
    private TextView doneView;
    private View rightButtonParent;
    private ViewGroup centerContainer;
    private VIcon downloadBtn = null;

    /**
     * Read from XML, defaulting to LEFT_BUTTON_STYLE_DEFAULT when the attribute is absent.
     */
    private int leftButtonStyle;

    public CreateTopToolBar(Context context) {
        this(context, null);
    }

    public CreateTopToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateTopToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CreateTopToolBar);
        leftButtonStyle = typedArray.getInt(R.styleable.CreateTopToolBar_left_button_style, LEFT_BUTTON_STYLE_DEFAULT);
        boolean rightViewVisible = typedArray.getBoolean(R.styleable.CreateTopToolBar_right_button_visible, true);
        // The array is recycled before inflating; the values needed afterwards have already been
        // copied out of it.
        typedArray.recycle();
        initViews(context);
        setRightViewVisible(rightViewVisible);
    }

    private void initViews(Context context) {
        // Inflates with this view as root and attaches the result, so the ids looked up below are
        // descendants of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.base_common_top_tool_bar, this);
        closeButton = findViewById(R.id.base_tool_bar_left_btn);
        backIcon = findViewById(R.id.toolbar_back);
        // The left button starts as the close icon; setLeftViewIcon replaces the image, and
        // showBackIcon hides it.
        closeButton.setImageResource(R.drawable.common_close_icon);
        leftButtonParent = findViewById(R.id.base_tool_bar_left_btn_parent);
        rightButtonParent = findViewById(R.id.base_tool_bar_done_parent);
        doneView = findViewById(R.id.base_tool_bar_done);
        centerContainer = findViewById(R.id.base_tool_bar_center);
        downloadBtn = findViewById(R.id.base_download);
    }

    /**
     * Swaps the close icon for a white back icon; a listener set through setLeftViewClickListener
     * already covers both.
     */
    public void showBackIcon() {
        closeButton.setVisibility(GONE);
        backIcon.setColor(Color.WHITE);
        backIcon.setVisibility(VISIBLE);
    }

    public TextView getDoneView() {
        return doneView;
    }

    public VIcon getDownloadBtn() {
        return downloadBtn;
    }

    public void setLeftViewIcon(int iconRes) {
        closeButton.setImageResource(iconRes);
    }

    /**
     * Uses the same listener on the close icon, its parent and the back icon, so whichever one is
     * showing responds.
     */
    public void setLeftViewClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
        leftButtonParent.setOnClickListener(listener);
        backIcon.setOnClickListener(listener);
    }

    public void setRightViewClickListener(OnClickListener listener) {
        // Sets the listener on both the parent and the done text, so a tap inside the text or on
        // the surrounding area acts the same.
        rightButtonParent.setOnClickListener(listener);
        doneView.setOnClickListener(listener);
    }

    public void setRightText(final String rightText) {
        doneView.setText(rightText);
    }

    public void addCenterView(View centerView) {
        // findViewById returns null when the layout lacks base_tool_bar_center, so the centre-view
        // methods do nothing in that case.
        if (centerContainer != null) {
            centerContainer.addView(centerView);
        }
    }

    public void showCenterView() {
        if (centerContainer != null) {
            centerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideCenterView() {
        if (centerContainer != null) {
            // INVISIBLE, unlike GONE, keeps the container's space in the layout.
            centerContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Disables the done text and makes both views unclickable; their listeners stay attached but
     * get no taps until this is called with true.
     */
    public void setRightViewClickable(boolean clickable) {
        doneView.setClickable(clickable);
        doneView.setEnabled(clickable);
        rightButtonParent.setClickable(clickable);
    }

    public void setRightViewVisible(boolean visible) {
        if (visible) {
            rightButtonParent.setVisibility(View.VISIBLE);
        } else {
            // Hiding uses INVISIBLE, so the right slot keeps its space.
            rightButtonParent.setVisibility(View.INVISIBLE);
        }
    }
}

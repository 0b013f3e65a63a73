/*
 * Placeholder view with an image, a label, a retry button and an optional spacer, inflated from
 * one layout. init fills the label and button with the configured network-error texts; initAttr
 * then applies the XML attributes for text, icon, button visibility and spacer. After construction
 * callers can replace each part through the setters or reach the child views through the getters
 * to style them.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.wdb.compat.R;

public class EmptyView extends LinearLayout {


    private ImageView imageView;

    private TextView labelText;

    private TextView buttonView;

    /**
     * Spacer that setEmptyArea either stretches to take up spare height or hides.
     */
    private View emptyArea;

    /**
     * This constructor skips initAttr, so the image, button visibility and spacer keep whatever
     * the layout file defines.
     */
    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttr(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initAttr(context, attrs);

    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        initAttr(context, attrs);
    }

    /**
     * Must run before initAttr and the setters, since they use the child views it looks up.
     */
    void init(Context context) {
        inflate(context, R.layout.wdb_ui_layout_empty_view, this);
        labelText = findViewById(R.id.error_text);
        imageView = findViewById(R.id.error_img);
        buttonView = findViewById(R.id.retry_button);
        emptyArea = findViewById(R.id.empty_area);
        // Default texts come from EmptyViewConfig, and initAttr can replace the label from XML.
        labelText.setText(EmptyViewConfig.getConfig().networkErrorText);
        buttonView.setText(EmptyViewConfig.getConfig().networkErrorButtonText);
    }

    /**
     * The TypedArray is recycled right after reading, before the values are applied.
     */
    void initAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_ui_empty_view);
        String text = a.getString(R.styleable.wdb_ui_empty_view_text);
        boolean showButton = a.getBoolean(R.styleable.wdb_ui_empty_view_showButton, false);
        // Defaults to true, which makes the spacer visible and stretched.
        boolean emptyAreaHide = a.getBoolean(R.styleable.wdb_ui_empty_view_emptyArea, true);
        // The icon is read as an integer resource id, defaulting to WDErrorIcon.empty, and passed
        // to setImageResource.
        int icon = a.getInteger(R.styleable.wdb_ui_empty_view_ui_empty_view_src, WDErrorIcon.empty);
        a.recycle();
        setImageResource(icon);
        // An absent or empty text attribute keeps the configured network-error label.
        if (!TextUtils.isEmpty(text)) {
            setLabelText(text);
        }
        setButtonVisibility(showButton ? View.VISIBLE : View.GONE);
        setEmptyArea(emptyAreaHide);

    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setLabelText(String text) {
        labelText.setText(text);
    }

    public void setButtonVisibility(int visibility) {
        buttonView.setVisibility(visibility);
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public TextView getLabelText() {
        return labelText;
    }

    public ImageView getImageView() {
        return imageView;
    }


    /**
     * A true argument makes the spacer visible with zero height and weight 1, so it takes the
     * spare height when its parent is a vertical LinearLayout. A false argument hides the spacer
     * and centers the content of layout_parent.
     */
    public void setEmptyArea(boolean isHide) {
        if (isHide) {
            LinearLayout.LayoutParams area = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            emptyArea.setVisibility(VISIBLE);
            area.weight = 1;
            emptyArea.setLayoutParams(area);
        } else {
            emptyArea.setVisibility(GONE);
            ((LinearLayout) findViewById(R.id.layout_parent)).setGravity(Gravity.CENTER);
        }

    }

    /**
     * Sets the retry button's click listener; the button must also be made visible for it to be
     * tapped.
     */
    public void setRetryOnClickListener(OnClickListener runnable) {
        buttonView.setOnClickListener(runnable);
    }
}

/*
 * Builds a settings row by inflating a layout into this frame and keeping references to its title,
 * count, hint, arrow and extra-container views. The constructor reads the styled attributes,
 * applies them through the public setters and starts with the count hidden. Callers then update
 * the row through those same setters or add their own views to the extra container.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class SettingEntryItemView extends FrameLayout {

    private TextView titleView;
    private TextView countView;
    private TextView hintView;
    private ImageView arrowView;
    private RelativeLayout extraContainer;

    public SettingEntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_setting_entry_item, this);
        titleView = findViewById(R.id.item_title);
        countView = findViewById(R.id.item_count);
        hintView = findViewById(R.id.item_hint);
        extraContainer = findViewById(R.id.extra);
        arrowView = findViewById(R.id.arrow);

        // Attributes are read by raw index 0, 1 and 2 of the styleable array, so those positions
        // must match the title, hint and arrow attributes. The arrow shows when its attribute is
        // absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingEntryItemView);
        String title = ta.getString(0);
        String hint = ta.getString(1);
        boolean arrowVisible = ta.getBoolean(2, true);
        ta.recycle();

        setTitle(title);
        setHint(hint);
        setArrowVisible(arrowVisible ? VISIBLE : GONE);
        setCount(-1);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCount(int count) {
        // Any count is written as text such as "(3)", but the view is shown only for counts above
        // zero, so 0 or the initial -1 hides it.
        countView.setText("(" + count + ")");
        countView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
    }

    public String getHint() {
        return hintView.getText().toString();
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, not a boolean.
     */
    public void setArrowVisible(int visible) {
        arrowView.setVisibility(visible);
    }

    public RelativeLayout getExtraContainer() {
        return extraContainer;
    }
}

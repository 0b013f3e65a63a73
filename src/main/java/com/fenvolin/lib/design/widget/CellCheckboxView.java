/*
 * A settings-style cell that shows a checkbox in the slot before the arrow, reading its initial
 * checked state and button drawable from styled attributes. The checked state lives only in the
 * inner checkbox, and setChecked, isChecked and toggle all pass through to it. The inner checkbox
 * takes no taps itself, so a tap on the row reaches performClick, which toggles it; the checkbox's
 * change callback then tells the registered listener.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.DensityUtils;

public class CellCheckboxView extends CellView implements Checkable {

    private CheckedChangeListener listener;
    private CheckBox checkBox;

    public CellCheckboxView(Context context) {
        this(context, null);
    }

    public CellCheckboxView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cellCheckboxView);
    }

    public CellCheckboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CellCheckboxView, defStyleAttr, 0);

        // If the attributes are absent, the cell starts unchecked and uses design_bg_checkbox as
        // its button.
        boolean check = ta.getBoolean(R.styleable.CellCheckboxView_ld_cellChecked, false);
        int drawabel = ta.getResourceId(R.styleable.CellCheckboxView_ld_cellButton, R.drawable.design_bg_checkbox);

        ta.recycle();


        checkBox = new AppCompatCheckBox(getContext()) {
            @Override
            public int getMinimumWidth() {
                return getMeasuredWidth();
            }
        };
        LayoutParams lp = generateDefaultLayoutParams();
        lp.weight = 1;
        // The 10dp gap is converted to pixels for the current screen density.
        lp.leftMargin = DensityUtils.dip2px(context, 10);
        lp.before = LayoutParams.Before.ARROW;
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(checkBox, lp);

        // This runs before the change callback is attached, so the initial state never reaches a
        // listener.
        setChecked(check);
        setButtonDrawable(drawabel);
        setArrow(null);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(isChecked);
                if (listener != null) {
                    listener.onCheckedChanged2(CellCheckboxView.this, isChecked);
                }
            }
        });

        // With the checkbox not clickable, touches fall through to the row, which owns the toggle
        // logic.
        checkBox.setClickable(false);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!handled) {
            // No click listener handled the click, so toggle the check state
            toggle();
        }
        return handled;
    }

    @Override
    public void setChecked(boolean checked) {
        // The guard keeps the callback's own setChecked(isChecked) call from setting the checkbox
        // again.
        if (checkBox.isChecked() != checked) {
            checkBox.setChecked(checked);
        }
    }

    public void setButtonDrawable(@DrawableRes int resId) {
        checkBox.setButtonDrawable(resId);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    public void setButtonDrawable(Drawable button) {
        checkBox.setButtonDrawable(button);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
        // The row is clickable only while a listener is set, so with none, taps never toggle the
        // checkbox.
        setClickable(listener != null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This keeps the checkbox's enabled state, and so its drawable state, matched to the row.
        checkBox.setEnabled(enabled);
    }

    public interface CheckedChangeListener {
        void onCheckedChanged2(CellCheckboxView v, boolean isChecked);
    }
}

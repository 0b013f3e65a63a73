/*
 * Extends the AppCompat edit text with a clear icon in the right compound-drawable slot, shown
 * only while the field has focus and holds text. A text watcher and the focus callback both call
 * updateClearIcon to add or remove the icon. A touch listener clears the text when a finger lifts
 * over the icon's area.
 */
package com.fenvolin.payment.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolin.payment.R;

public class ClearableEditText extends AppCompatEditText {

    /**
     * Loaded in a field initializer, which runs after the superclass constructor, so resources are
     * already available here.
     */
    final Drawable clearIcon = getResources().getDrawable(
            R.mipmap.pay_icon_clear);
    public String text = "";
    public ClearableEditText(Context context) {
        super(context);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){

        // setCompoundDrawables uses the drawable's own bounds, so without these the icon would
        // have empty bounds and not show.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),clearIcon.getIntrinsicHeight());
        updateClearIcon();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ClearableEditText edittext = ClearableEditText.this;
                // Index 2 is the right drawable; when that slot is empty the icon is hidden and
                // taps go to normal handling.
                if(edittext.getCompoundDrawables()[2] == null){
                    return false;
                }
                if(event.getAction() != MotionEvent.ACTION_UP){
                    return false;
                }
                // The hit area is the strip at the right edge the width of the icon, inside the
                // right padding. With width 600, padding 20 and an icon 48 wide, a lift at x
                // greater than 532 clears the field.
                if(event.getX() > edittext.getWidth() - edittext.getPaddingRight()
                        - clearIcon.getIntrinsicWidth()){
                    edittext.setText("");
                    hideClearIcon();
                }
                // Always returns false, so the edit text still handles the touch itself, for
                // example for focus and cursor placement.
                return false;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(focused){
            updateClearIcon();
        }
        else{
            updateClearIcon();
        }
    }


    void updateClearIcon(){
        // The icon shows only when both rules hold: the text is non-empty and the view has focus.
        // Either failing hides it.
        if(getText().toString().equals("") || !isFocused()){
             hideClearIcon();
        }else{
            showClearIcon();
        }
    }

    void showClearIcon(){
        // Replaces only the right slot and passes the other three current drawables back, so any
        // left, top or bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon,
                getCompoundDrawables()[3]);
    }

    void hideClearIcon(){
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                getCompoundDrawables()[3]);
    }

}

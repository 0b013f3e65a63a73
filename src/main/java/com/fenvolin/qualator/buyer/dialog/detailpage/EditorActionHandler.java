package com.fenvolin.qualator.buyer.dialog.detailpage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The count field's keyboard "done": the keyboard goes away and the field loses focus.
 */
class EditorActionHandler implements TextView.OnEditorActionListener {

    private final ProductSKUDialog dialog;

    EditorActionHandler(ProductSKUDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View root = dialog.getView();
                imm.hideSoftInputFromWindow((root != null ? root : view).getWindowToken(), 0);
            }
            view.clearFocus();
            return true;
        }
        return false;
    }
}

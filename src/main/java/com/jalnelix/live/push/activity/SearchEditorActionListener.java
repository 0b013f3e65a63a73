package com.jalnelix.live.push.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key searches, as the search word does.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final ChooseGoodsActivity activity;

    SearchEditorActionListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            new SearchClickListener(activity).onClick(v);
            return true;
        }
        return false;
    }
}

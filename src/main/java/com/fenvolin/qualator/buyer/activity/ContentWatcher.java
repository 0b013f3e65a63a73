package com.fenvolin.qualator.buyer.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Watches the feedback text: the send button is enabled only while both the feedback text and
 * the contact field hold something.
 */
class ContentWatcher implements TextWatcher {
    private final FeedBackActivity activity;

    ContentWatcher(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.sendButton != null) {
            activity.sendButton.setEnabled(!TextUtils.isEmpty(activity.contentEdit.getText().toString().trim())
                    && !TextUtils.isEmpty(activity.emailEdit.getText().toString().trim()));
        }
    }
}

package com.fenvolin.qualator.buyer.fragment;

import android.view.View;

/**
 * The delete button of the collected goods' confirm dialog: the removal goes ahead.
 */
final class DeleteConfirmListener implements View.OnClickListener {
    private final AbsFavFragment<?> fragment;

    DeleteConfirmListener(AbsFavFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onDeleteConfirmed();
    }
}

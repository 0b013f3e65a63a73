package com.jalnelix.android.wdb.business.ui.text;

import android.view.View;

/** Told of a tap on a text outside any of its clickable spans. */
public interface OnNoSpanTextClick {
    void onNoSpanClickListener(View v);
}

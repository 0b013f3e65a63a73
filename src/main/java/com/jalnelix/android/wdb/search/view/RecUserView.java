package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card of a user in the user results: the same card as a content author (head, name, counts
 * and follow button), bound to a found user.
 */
public class RecUserView extends RecShopItemView {

    public RecUserView(Context context) {
        super(context);
    }

    public RecUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

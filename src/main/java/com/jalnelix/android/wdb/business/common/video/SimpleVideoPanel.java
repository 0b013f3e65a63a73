package com.jalnelix.android.wdb.business.common.video;

import android.content.Context;

/** The play controls of a video in a feed list, under the name the home feed uses (a CommonListVideoPanel). */
public class SimpleVideoPanel extends CommonListVideoPanel {
    public SimpleVideoPanel(Context context) {
        super(context);
    }
}

/*
 * Popup window holding one list view, which ButterKnife fills through its view injector.
 */
package com.fenvolin.qualator.buyer.dialog;

import android.widget.ListView;
import android.widget.PopupWindow;

import butterknife.InjectView;

/**
 * popup window for manicure styles
 */
public class PopupManicureStyleWindow extends PopupWindow {

    @InjectView(2131296527)
    ListView listView;
}

package com.jalnelix.android.lib.media.base.ui.widget;

import com.fenvolin.payment.util.DebouncedClickListener;

/**
 * Click listener that lets one click through per second; onSingleClick gets it.
 */
public abstract class OnSingleClickListener extends DebouncedClickListener {
}

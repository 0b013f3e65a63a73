package com.fenvolin.qualator.buyer.activity.base;

import android.app.Activity;

import com.fenvolin.qualator.buyer.activity.BackClickListener;

/**
 * The base pages' back click: closes the page, as BackClickListener does.
 */
final class BaseClickListener extends BackClickListener {
    BaseClickListener(Activity target) {
        super(target);
    }
}

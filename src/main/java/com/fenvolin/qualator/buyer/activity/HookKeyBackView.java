package com.fenvolin.qualator.buyer.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * An invisible view laid over the one-tap login page while login is forced: once it holds the
 * focus it swallows the Back key, so the login page can't be left without logging in.
 */
final class HookKeyBackView extends View {

    HookKeyBackView(Context context) {
        super(context);
        setFocusable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

package com.fenvolin.qualator.buyer.fragment;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Started with each tap on the WeChat login button: after the fragment's timeout it lets the
 * button start a WeChat login again, so taps within that time start no second one.
 */
final class WxAuthRunnable implements Runnable {

    private final WeakReference<MainAccountSetFragment> fragmentRef;

    WxAuthRunnable(MainAccountSetFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
        MainAccountSetFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        SystemClock.sleep(fragment.timeout);
        fragment.wxLoginPending = true;
    }
}

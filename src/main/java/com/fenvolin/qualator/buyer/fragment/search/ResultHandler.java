package com.fenvolin.qualator.buyer.fragment.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The main-thread handler of {@link SearchProductResultFragment}: what is posted to it runs only while
 * the page is still added, and it does not keep a closed page alive.
 */
final class ResultHandler extends Handler {
    private final WeakReference<SearchProductResultFragment> fragment;

    ResultHandler(SearchProductResultFragment fragment, Looper looper) {
        super(looper);
        this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void dispatchMessage(Message msg) {
        SearchProductResultFragment page = fragment.get();
        if (page != null && page.isAdded()) {
            super.dispatchMessage(msg);
        }
    }
}

/*
 * Web-based trick view that adds bookkeeping on top of TrickBaseWebView: an activity id, a load
 * start time, flags for reload and for removal on config updates, a list of Long values and a hide
 * callback. Its hide override runs the inherited hide first and then notifies the
 * ViewHideListener. Both loadTrickUrl overloads end in the three-argument one, which stamps
 * startTime and clears isNew before delegating to the base class.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.lib.sybeza.view.impl.ViewHideListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * WEB + Load状态监听
 */
public class TrickWebView extends TrickBaseWebView {

    /**
     * Wall-clock time in milliseconds of the latest loadTrickUrl call, set even when the base load
     * returns false.
     */
    public long startTime;
    private boolean isNew = true;
    private boolean shouldReload = false;
    private boolean shouldRemoveWhenConfigUpdate = true;
    private ViewHideListener viewHideListener;
    /**
     * Starts as an empty list; setShowList swaps the reference, so callers holding the same list
     * see each other's changes.
     */
    private List<Long> showList = new ArrayList<>();
    private long actId;

    public TrickWebView(Context context) {
        super(context);
    }

    public TrickWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrickWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void hide() {
        // The callback runs only after the inherited hide has returned.
        super.hide();
        if (viewHideListener != null) {
            viewHideListener.hide(this);
        }
    }

    public ViewHideListener getWebViewHideListener() {
        return viewHideListener;
    }

    public void setViewHideListener(ViewHideListener viewHideListener) {
        this.viewHideListener = viewHideListener;
    }

    public List<Long> getShowList() {
        return showList;
    }

    public void setShowList(List<Long> showList) {
        this.showList = showList;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * actId is stored before delegating, so it is kept even when the load returns false.
     */
    public boolean loadTrickUrl(String originUrl, Map<String, String> extraParams, boolean isDebug, long actId) {
       this.actId = actId;
       return loadTrickUrl(originUrl, extraParams, isDebug);
    }

    @Override
    public boolean loadTrickUrl(String originUrl, Map<String, String> extraParams, boolean isDebug) {
        startTime = System.currentTimeMillis();
        isNew = false;
        return super.loadTrickUrl(originUrl, extraParams, isDebug);
    }

    public boolean isShouldRemoveWhenConfigUpdate() {
        return shouldRemoveWhenConfigUpdate;
    }

    public void setShouldRemoveWhenConfigUpdate(boolean shouldRemoveWhenConfigUpdate) {
        this.shouldRemoveWhenConfigUpdate = shouldRemoveWhenConfigUpdate;
    }

    public boolean isShouldReload() {
        return shouldReload;
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }
}

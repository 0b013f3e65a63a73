/*
 * Buffers H5Listener events that arrive before a real listener is attached and replays them on
 * attach. While no listener is set, it remembers a finish request, the latest title, the latest
 * scroll position and a share-info signal. Page start, progress, post and URL-load events are
 * dropped meanwhile. setH5Listener replays the stored state, and onStop detaches the listener and
 * clears the buffer.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.text.TextUtils;

import com.jalnelix.android.wdb.webview.interfaces.H5Listener;

public class H5ListenerSnapshot implements H5Listener {

    private H5Listener mH5Listener;
    private boolean close;
    private String title;
    /**
     * -1 means no pending scroll. Replay needs both coordinates to differ from -1.
     */
    private int yPosition = -1;
    private int xPosition = -1;
    private boolean gotShareInfo;

    public void setH5Listener(H5Listener listener) {
        this.mH5Listener = listener;
        // Replay does not clear the buffered fields. Attaching another listener before onStop
        // replays the same state again.
        actionTempData(listener);
    }

    public void onStop() {
        mH5Listener = null;
        close = false;
        title = null;
        yPosition = xPosition  = -1;
        gotShareInfo = false;
    }

    private void actionTempData(H5Listener listener) {
        if (listener == null) {
            return;
        }
        // A pending finish wins: the new listener gets only onFinishRequest, and the buffered
        // title, scroll and share signal are skipped.
        if (close) {
            listener.onFinishRequest();
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            listener.onModifyTitleReq(title);
        }

        if (yPosition != -1 && xPosition != -1) {
            listener.scroll(xPosition,yPosition);
        }

        if (gotShareInfo) {
            listener.shareInfoGotCallback();
        }


    }

    @Override
    public void onFinishRequest() {
        if (mH5Listener != null) {
            mH5Listener.onFinishRequest();
        } else {
            close = true;
        }
    }

    @Override
    public void onModifyTitleReq(String newTitle) {

        // "about:blank" is dropped both when forwarding and when buffering, so the placeholder
        // title never replaces a real one.
        if ("about:blank".equals(newTitle)) {
            return;
        }

        if (mH5Listener != null) {
            mH5Listener.onModifyTitleReq(newTitle);
        } else {
            // Only the most recent title is kept; earlier buffered titles are overwritten.
            title = newTitle;
        }
    }

    @Override
    public void onPageStarted() {
        if (mH5Listener != null) {
            mH5Listener.onPageStarted();
        }
    }

    @Override
    public void onProgress(int newProgress) {
        if (mH5Listener != null) {
            mH5Listener.onProgress(newProgress);
        }
    }

    @Override
    public void scroll(int x, int y) {
        if (mH5Listener != null) {
            mH5Listener.scroll(x, y);
        } else {
            // Only the last scroll position is kept, not a sequence of scrolls.
            xPosition = x;
            yPosition = y;
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (mH5Listener != null) {
            mH5Listener.postUrl(url, postData);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (mH5Listener != null) {
            mH5Listener.loadUrl(url);
        }
    }

    @Override
    public void shareInfoGotCallback() {
        if (mH5Listener != null) {
            mH5Listener.shareInfoGotCallback();
        } else {
            gotShareInfo = true;
        }
    }

    @Override
    public void onLoadUrl(String url) {
        if (mH5Listener != null) {
            mH5Listener.onLoadUrl(url);
        }
    }
}

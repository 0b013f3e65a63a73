package com.qualator.lib.webview.external.listener;

import android.view.View;

/**
 * Long press on a web view; true when handled.
 */
public interface ILongClickListener {
    boolean onWebViewLongClicked(View view);
}

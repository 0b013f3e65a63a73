/*
 * Extends IFileChooser with an onActivityResult hook that takes the request code, result code and
 * returned Intent and answers with a boolean.
 */
package com.jalnelix.android.lib.wdaccount.media;

import android.content.Intent;

import com.qualator.framework.annotation.Export;
import com.qualator.lib.webview.external.listener.IFileChooser;

@Export
public interface ACIFileChooser extends IFileChooser {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

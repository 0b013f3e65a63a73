package com.qualator.lib.webview.util;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; a separate class allows its own manifest entry.
 */
public class WebViewFileProvider extends FileProvider {
    //Same as the default implement
}

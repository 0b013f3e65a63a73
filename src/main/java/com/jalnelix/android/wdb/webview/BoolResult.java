/*
 * Serializable wrapper carrying a single boolean result flag.
 */
package com.jalnelix.android.wdb.webview;

import java.io.Serializable;

public class BoolResult implements Serializable {
    public boolean result;
}

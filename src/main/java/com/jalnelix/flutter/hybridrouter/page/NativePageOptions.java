package com.jalnelix.flutter.hybridrouter.page;

import java.util.HashMap;
import java.util.Map;

/**
 * A native page that a Flutter page asks to open by URL, with its arguments, transparency,
 * transition type and whether the next page shows a screenshot of this one.
 */
public class NativePageOptions {
    public String url;
    public Map<String, Object> arguments;
    public int transitionType;
    public int transparent;
    public boolean showPageScreenshot;

    public NativePageOptions(String url, Map<String, Object> arguments, int transitionType, int transparent,
                             boolean showPageScreenshot) {
        this.url = url == null ? "" : url;
        this.arguments = arguments == null ? new HashMap<String, Object>() : arguments;
        this.transitionType = transitionType;
        this.transparent = transparent;
        this.showPageScreenshot = showPageScreenshot;
    }

    public boolean isTransparent() {
        return transparent > 0;
    }

    public boolean isShowPageScreenshot() {
        return showPageScreenshot;
    }

    @Override
    public String toString() {
        return "NativePageOptions{url=" + url + ", arguments=" + arguments
                + ", transparent=" + transparent + ", transitionType=" + transitionType + "}";
    }
}

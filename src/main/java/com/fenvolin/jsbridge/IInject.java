package com.fenvolin.jsbridge;

import java.io.Serializable;

/**
 * Marks a class whose public static methods (WebView, JSONObject, JsCallback) a page may call by
 * name through the injected bridge.
 */
public interface IInject extends Serializable {
}

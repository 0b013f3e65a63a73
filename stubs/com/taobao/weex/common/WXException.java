// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the engine's checked error (for example a bad registration).
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}

// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a script callback handed to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

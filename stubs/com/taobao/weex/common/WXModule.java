// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a module that page scripts call; the instance is set when it is made for a page.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}

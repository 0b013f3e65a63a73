// Stand-in for the Weex engine (com.taobao.weex), which can't run here: loads the engine's native libraries.
package com.taobao.weex.adapter;

public interface IWXSoLoaderAdapter {
    void doLoadLibrary(String libName);

    void doLoad(String path);
}

// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the app's image loader (no page renders, so it is never asked).
package com.taobao.weex.adapter;

public interface IWXImgLoaderAdapter {
}

// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the app's analytics hook (no page renders, so nothing is tracked).
package com.taobao.weex.adapter;

public interface IWXUserTrackAdapter {
}

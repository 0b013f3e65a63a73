package com.jalnelix.android.wdb.business.common.transformers.listener;

/** Told when the web content of an ad space has rendered. */
public interface RenderWebViewListener {
    void onRenderSuccess();
}

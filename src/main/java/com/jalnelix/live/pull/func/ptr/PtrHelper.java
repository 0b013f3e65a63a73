package com.jalnelix.live.pull.func.ptr;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Sets up a live list's pull to refresh: the library's classic header and the list's handler.
 */
public final class PtrHelper {
    private PtrHelper() {
    }

    public static void init(PtrFrameLayout layout, PtrHandler handler) {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(layout.getContext());
        layout.setHeaderView(header);
        layout.addPtrUIHandler(header);
        layout.setPtrHandler(handler);
    }
}

package com.qualator.lib.imagehunter.interfaces;

import com.qualator.lib.imagehunter.Origin;

/**
 * Final result of one image request.
 */
public interface IListener {
    void onLoadFailed(Object request, Exception e);

    void onLoadSucceed(Object request, Object image, Origin origin);
}

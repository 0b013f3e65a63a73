package com.fenvolin.android.kdnetworkadapter;

import com.qualator.framework.annotation.Export;

/**
 * Makes the HTTP engine when {@link HttpManager} is initialised.
 */
@Export
public interface IHttpFactory {
    IHttpService2 createHttpService();
}

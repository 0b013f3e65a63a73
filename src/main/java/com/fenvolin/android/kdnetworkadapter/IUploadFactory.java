package com.fenvolin.android.kdnetworkadapter;

import com.qualator.framework.annotation.Export;

/**
 * Makes the upload engine when {@link HttpManager} is initialised; may return null when the app
 * uploads nothing.
 */
@Export
public interface IUploadFactory {
    IUploadService createUploadService();
}

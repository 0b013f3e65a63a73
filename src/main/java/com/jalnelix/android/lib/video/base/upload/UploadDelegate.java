/*
 * Sends an upload request for a file, configured by a VideoCoreBuilder, and returns a handle that
 * can cancel it.
 */
package com.jalnelix.android.lib.video.base.upload;

import android.content.Context;

import com.jalnelix.android.lib.video.base.VideoCoreBuilder;

import java.io.File;

public interface UploadDelegate {

    RequestCancelable sendRequest(Context context, File file, VideoCoreBuilder videoCoreBuilder);


}

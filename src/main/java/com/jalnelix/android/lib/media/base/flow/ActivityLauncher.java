/*
 * Service2 contract for building launch Intents (plain, with a request code, or for an asset URL)
 * and for launching an activity with a CaptureConfig model.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.app.Activity;
import android.content.Intent;

import melrelor.service.Service2;

public interface ActivityLauncher<T extends CaptureConfig> extends Service2 {
    Intent createIntent();

    Intent createIntentForRequest(int requestCode, int x);

    Intent createIntentForAsset(String url, int mode, int jumpTo);

    Intent createIntentForAssetWithFlag(String url, int mode, int jumpTo, boolean needAdapt);

    void launch(Activity activity, T model);
}

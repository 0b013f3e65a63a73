// Stand-in for the MegLive liveness SDK's action liveness screen (com.megvii.meglive_sdk.detect.action): the camera detection is a device and is not rebuilt, so the screen closes at once.
package com.megvii.meglive_sdk.detect.action;

import android.app.Activity;
import android.os.Bundle;

public class ActionLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

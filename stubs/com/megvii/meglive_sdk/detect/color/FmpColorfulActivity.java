// Stand-in for the MegLive liveness SDK's colour flash liveness screen (com.megvii.meglive_sdk.detect.color): the camera detection is a device and is not rebuilt, so the screen closes at once.
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;
import android.os.Bundle;

public class FmpColorfulActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

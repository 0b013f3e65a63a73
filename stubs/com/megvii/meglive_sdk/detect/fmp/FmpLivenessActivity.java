// Stand-in for the MegLive liveness SDK's silent liveness screen (com.megvii.meglive_sdk.detect.fmp): the camera detection is a device and is not rebuilt, so the screen closes at once.
package com.megvii.meglive_sdk.detect.fmp;

import android.app.Activity;
import android.os.Bundle;

public class FmpLivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

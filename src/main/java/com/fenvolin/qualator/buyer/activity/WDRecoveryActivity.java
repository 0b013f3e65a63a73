package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvolin.qualator.buyer.application.FastAppStatus;

/**
 * Takes over an activity that the system recreated before the app had started (WDInitActivity
 * hands it the original intent): waits until start has finished, then relaunches that intent; after
 * RecoveryLaunchGate's timeout it gives up and closes.
 */
public class WDRecoveryActivity extends Activity {
    static final String EXTRA_TARGET = "com.fenvolin.qualator.buyer.recovery.TARGET";
    private static final long POLL_MS = 100L;

    private final RecoveryLaunchGate gate = new RecoveryLaunchGate();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Intent target;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            switch (gate.evaluate(target != null && FastAppStatus.isFastAppReady(), SystemClock.uptimeMillis())) {
                case LAUNCH:
                    target.setFlags(0);
                    startActivity(target);
                    finishQuietly();
                    break;
                case TIMEOUT:
                    finishQuietly();
                    break;
                case WAIT:
                    handler.postDelayed(this, POLL_MS);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        target = getIntent() == null ? null : (Intent) getIntent().getParcelableExtra(EXTRA_TARGET);
        handler.post(poll);
    }

    private void finishQuietly() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gate.stop();
        handler.removeCallbacks(poll);
    }
}

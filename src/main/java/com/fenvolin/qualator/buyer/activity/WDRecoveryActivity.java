package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.application.FastAppStatus;
import com.jalnelix.android.lib.ut.IForbidPage;

/**
 * Holds a page that the system brought back before the fast start finished. WDInitActivity hands
 * over the original intent; once the start is ready the page opens, and if it is not ready within
 * RecoveryLaunchGate's timeout the app starts again from its launcher.
 */
public class WDRecoveryActivity extends AppCompatActivity implements IForbidPage {

    static final String EXTRA_TARGET = "com.fenvolin.qualator.buyer.recovery.TARGET";
    private static final long POLL_INTERVAL_MS = 100L;

    private final RecoveryLaunchGate gate = new RecoveryLaunchGate();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            evaluate();
        }
    };
    private Intent target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Brand_Launch);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_brand);
        target = getIntent().getParcelableExtra(EXTRA_TARGET);
        handler.post(check);
    }

    private void evaluate() {
        boolean pending = target != null && FastAppStatus.isFastAppReady();
        switch (gate.evaluate(pending, SystemClock.elapsedRealtime())) {
            case WAIT:
                handler.postDelayed(check, POLL_INTERVAL_MS);
                break;
            case LAUNCH:
                target.setFlags(0);
                startActivity(target);
                finish();
                overridePendingTransition(0, 0);
                break;
            case TIMEOUT:
                Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launcher != null) {
                    launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launcher);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        gate.stop();
        handler.removeCallbacks(check);
        super.onDestroy();
    }
}

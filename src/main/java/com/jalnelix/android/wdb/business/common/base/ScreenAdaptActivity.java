package com.jalnelix.android.wdb.business.common.base;

import android.os.Bundle;

import com.jalnelix.android.wdb.business.common.util.ScreenAdaptUtils;

/**
 * Applies screen adaptation with the value 375 while the activity is in front. All four calls use
 * 375 and must stay in sync.
 */
public abstract class ScreenAdaptActivity extends BaseMVPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdaptUtils.adapt(this, 375);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reapplied after a stop. A pause followed directly by resume is handled in onResume.
        if (!ScreenAdaptUtils.isAdapted()) {
            ScreenAdaptUtils.adapt(this, 375);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ScreenAdaptUtils.isAdapted()) {
            ScreenAdaptUtils.adapt(this, 375);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapted flag is read through static calls, so it is shared with every other activity
        // that uses ScreenAdaptUtils.
        if (ScreenAdaptUtils.isAdapted()) {
            ScreenAdaptUtils.cancelAdapt(this);
        }
    }

    public void cancelScreenAdapt() {
        ScreenAdaptUtils.cancelAdapt(this);
    }

    public void applyScreenAdapt() {
        ScreenAdaptUtils.adapt(this, 375);
    }

    public boolean isScreenAdapted() {
        return ScreenAdaptUtils.isAdapted();
    }
}

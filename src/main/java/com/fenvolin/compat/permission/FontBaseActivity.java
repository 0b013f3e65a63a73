/*
 * Base activity that adjusts state before AppCompat's onCreate and chooses the AppCompat delegate
 * once per instance. onCreate repairs saved-state class loaders via FragmentStateFixer and, on API
 * 26 only, runs FixUtil's orientation fix for translucent or floating activities, both before
 * super.onCreate; setRequestedOrientation ignores requests under that same API 26 condition.
 */
package com.fenvolin.compat.permission;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.VDAppCompatDelegateImpl;

import com.qualator.configcenter.ConfigCenter;

public class FontBaseActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Must run before super.onCreate, which restores fragments from this Bundle; any
            // failure is printed and creation goes on.
            FragmentStateFixer.fixState(this, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("WDPermissionActivity", "WDPermissionActivity onCreate " + getClass().getSimpleName());
        //8.0上透明或浮动的activity需要在super.onCreate之前修复方向设置
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (FixUtil.isTranslucentOrFloating(this)) {
                boolean result = FixUtil.fixOrientation(this);
                Log.d("WDPermissionActivity", "fix android 8.0 Activity onCreate result = " + result);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (FixUtil.isTranslucentOrFloating(this)) {
                Log.d("WDPermissionActivity", "fix android 8.0 Activity setRequestedOrientation ");
                // The request is dropped, not forwarded, so the current orientation stays.
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }


    /**
     * Cached delegate; null until getDelegate first runs, then kept for the activity's whole life.
     */
    private AppCompatDelegate vdAppCompatDelegate;

    @Override
    public AppCompatDelegate getDelegate() {
        if (vdAppCompatDelegate == null) {
            Boolean fontDownGrade;
            try {
                fontDownGrade = ConfigCenter.getInstance().getConfigSync(getApplicationContext(), "fontDownGrade", Boolean.class);
                // The brand overrides the config: brand "vivo" uppercases to "VIVO", which forces
                // the stock delegate.
                if ("VIVO".equals(Build.BRAND.toUpperCase())) {
                    fontDownGrade = true;
                }
            } catch (Exception e) {
                fontDownGrade = false;
                e.printStackTrace();
            }

            // An unset config (null) or false, including false from a failed read, selects
            // VDAppCompatDelegateImpl; only true selects the stock AppCompat delegate.
            if (fontDownGrade == null || !fontDownGrade) {
                vdAppCompatDelegate = VDAppCompatDelegateImpl.get(this, this);
            } else {
                vdAppCompatDelegate = super.getDelegate();
            }
        }

        return vdAppCompatDelegate;
    }
}

/*
 * Confirmation screen for clearing cached data. The confirm button wipes the image disk cache, the
 * search cache and three stored values, then returns result code 1000. Cancel and close only
 * dismiss the screen. Both paths finish with the same bottom-out exit animation.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.my.ui.activity.SettingActivity;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.swipeback.util.SwipeBackUtil;
import com.qualator.wdimage.imagelib.util.WdImageCacheManager;

public class ClearCacheActivity extends DefaultActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clearcache);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        SwipeBackUtil.init(this,null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.close:
                finish();
                // Called right after finish so the exit uses the slide-out animation; 0 means no
                // enter animation for the screen beneath.
                overridePendingTransition(0, R.anim.wdb_dialog_push_bottom_out);
                break;
            case R.id.sure:
                WdImageCacheManager.getInstance().clearDiskCaches();
                SearchCacheAgent.getInstance().clearAllCache(getApplicationContext());
                clearCacheValues();
                // The caller must check for result code 1000, not RESULT_OK; the intent carries no
                // extras.
                setResult(1000, new Intent(this, SettingActivity.class));
                finish();
                overridePendingTransition(0, R.anim.wdb_dialog_push_bottom_out);
                break;
        }
    }

    /**
     * Each key is cleared through FileUtil, and values stored under any other key are left in
     * place.
     */
    private void clearCacheValues() {
        FileUtil.clearValue(this, "cache_banner");
        FileUtil.clearValue(this, "cache_wtg_jysq");
        FileUtil.clearValue(this, "home_first_load");
    }

    @Keep
    public boolean supportSlideBack() {
        return false;
    }
}

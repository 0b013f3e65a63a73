/*
 * Hosts the live module's main page: a toolbar whose title image and back icon are tinted with the
 * configured theme color, and a LiveMainFragment placed in R.id.frame. onCreate sets the layout,
 * then the toolbar, and adds the fragment only on a fresh start.
 */
package com.jalnelix.live.pull.activity;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.widget.ImageView;

import com.jalnelix.live.base.tools.DrawableTinter;
import com.jalnelix.live.pull.LiveConfig;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.fragment.LiveMainFragment;

public class WDLiveMainActivity extends LiveBaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_pull_activity_live_main);

        setupToolbar();
        // After recreation, the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            showMainFragment();
        }
    }

    /**
     * show main page fragment
     */
    private void showMainFragment() {
        LiveMainFragment fragment = LiveMainFragment.newInstance();
        // Adds a fresh fragment into R.id.frame on a first onCreate without saved state.
        getSupportFragmentManager().
                beginTransaction()
                .add(R.id.frame, fragment)
                .commit();
    }

    /**
     * setup toolbar
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView title = (ImageView) findView(R.id.img_title);
        title.setImageDrawable(DrawableTinter.tint(
                ContextCompat.getDrawable(this, R.drawable.live_pull_icon_title),
                LiveConfig.getInstance().getThemeColor()));

        ActionBar actionBar = getSupportActionBar();
        // The back icon and its click handler are set only when the support action bar exists. Its
        // title text is hidden so the tinted image takes its place.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(DrawableTinter.tint(
                    getResources().getDrawable(R.drawable.live_pull_icon_back),
                    LiveConfig.getInstance().getThemeColor()));
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        }
    }
}

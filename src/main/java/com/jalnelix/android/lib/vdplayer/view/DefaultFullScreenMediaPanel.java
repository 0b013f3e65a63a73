/*
 * Gives DefaultMediaPanel a full-screen layout whose one addition is a toolbar. findViews looks up
 * the toolbar, setupViews makes its navigation button finish the host Activity, and its alpha
 * follows the panel's show/hide animation.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.jalnelix.android.lib.vdplayer.R;

public class DefaultFullScreenMediaPanel extends DefaultMediaPanel {
    Toolbar toolbar;

    public DefaultFullScreenMediaPanel(Context context) {
        super(context, R.layout.vd_play_layout_default_full_media_panel);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    void findViews() {
        super.findViews();
        toolbar = findViewById(R.id.vd_play_tbr);
    }

    @Override
    void onDisplayAnimatorUpdate(float fraction) {
        super.onDisplayAnimatorUpdate(fraction);
        toolbar.setAlpha(fraction);
    }

    @Override
    void setupViews() {
        super.setupViews();
        // This only closes the screen when the panel sits directly in an Activity context; in any
        // other context the tap does nothing.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //back press
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }
}

/*
 * Shows a full-screen second guide step as one image, and the page finishes when the image or the
 * surrounding layout is tapped. The image gets a fixed aspect ratio before its drawable is loaded.
 * As in the first guide page, finish and the start-activity overrides call ActivityStore.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.shop.R;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CollectGuideDialogTwo extends DefaultActivity implements IForbidPage {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_shop_dialog_collect_guide_two_step_layout);

        initViews();
    }

    private void initViews() {
        // A tap on the root layout closes the guide.
        findViewById(R.id.parent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectGuideDialogTwo.this.finish();
            }
        });

        ((WdImageView) findViewById(R.id.content_img)).setAspectRatio(1.3736264f);
        ((WdImageView) findViewById(R.id.content_img)).load(R.drawable.wdb_shop_guide_two_step_bg);
        // The image has its own listener, so a tap on the image also finishes the page.
        findViewById(R.id.content_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectGuideDialogTwo.this.finish();
            }
        });
    }


    @Override
    public void finish() {
        // Called before super.finish(), as in the first guide page.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before super because the super result is returned directly; the other overrides
        // record after the start call.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}

/*
 * Hosts a GalleryFragment in the window's content view and turns off slide-back for this screen.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.os.Bundle;
import android.support.annotation.Keep;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.qualator.buyer.fragment.GalleryFragment;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;

public class GalleryActivity extends DefaultActivity {

    public static final String CHOOSE_IMAGE_URL_KEY = "choose_image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(android.R.id.content, new GalleryFragment());
        // The fragment is committed only on first creation. After recreation the fragment manager
        // restores the earlier fragment, and the transaction built above is dropped without a
        // commit, so no second copy is added.
        if (savedInstanceState == null) {
            transaction.commitAllowingStateLoss();
        }
    }

    @Keep
    @Override
    public boolean supportSlideBack() {
        return false;
    }
}

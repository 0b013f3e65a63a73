/*
 * Hosts a GalleryFragment directly in the window's content view.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.fragment.GalleryFragment;

/**
 * Activity container for gallery module.
 */
public class GalleryActivity extends BaseActivity {

    public static final String CHOOSE_IAMGE_URL = "choose_image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, new GalleryFragment());
        // The transaction is built every time but committed only on a fresh start; after
        // recreation the restored fragment is kept, and the uncommitted transaction adds nothing.
        if (savedInstanceState == null)
            transaction.commitAllowingStateLoss();
    }
}

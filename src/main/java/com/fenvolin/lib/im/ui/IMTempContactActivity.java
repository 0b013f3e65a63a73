package com.fenvolin.lib.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.im.R;

/**
 * The temporary (not befriended) contacts: the recent contact list of those contacts, titled with
 * the row's name.
 */
public class IMTempContactActivity extends IMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent() == null ? null : getIntent().getStringExtra("temp_page_title");
        if (TextUtils.isEmpty(title) && getIntent() != null) {
            title = getIntent().getStringExtra("title");
        }
        if (!TextUtils.isEmpty(title) && getToolBar() != null) {
            getToolBar().setTitle(title);
        }
        if (savedInstanceState == null) {
            RecentContactFragment fragment = new RecentContactFragment();
            Bundle args = new Bundle();
            args.putInt("key_show_type", 0);
            args.putInt("key_user_relation", 2);
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.rly_temp_im_message_container, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_temp_list, parent);
    }
}

/*
 * Hosts one IMInnerBussinessFragment, chosen by an integer show type from the launching intent, so
 * one activity can present several inner business pages. onCreate reads the type, gets the
 * fragment from IMInnerActivityManager, passes it the intent's extras bundle as arguments, then
 * sets up the toolbar from the fragment's own answers (visibility, title, menu, back interception)
 * before adding it to the container. The stored fragment reference is reused by onBackPressed, so
 * the hardware back key and the toolbar navigation button follow the same interception rule.
 */
package com.fenvolin.lib.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.ui.wechatmsg.IMWeChatAppRecentContactFragment;
import com.fenvolin.lib.im.ui.wechatmsg.IMWeChatRecentContactFragment;

public class IMInnerBussinessActivity extends IMActivity{
    public static final String INNER_AC_SHOW_TYPE = "inner_ac_show_type";
    public static final String INNER_AC_EXTRAS = "inner_ac_extras";
    /**
     * Read from the intent in onCreate and stays 0 when the extra is absent; buildFragment reads
     * it, so the intent must be parsed first.
     */
    private int mShowType;
    private FrameLayout mLayoutContainer;
    private IMInnerBussinessFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        if(intent !=null){
            mShowType = intent.getIntExtra(INNER_AC_SHOW_TYPE,0);
        }

        mLayoutContainer = findViewById(R.id.im_id_inner_bus_container);

        // A null result skips all toolbar setup and the fragment transaction, leaving an empty
        // container.
        fragment = buildFragment();
        if(fragment != null){
            // Arguments must be set before the add below, since a fragment rejects setArguments
            // once its state has been saved.
            if (intent != null && intent.getBundleExtra(INNER_AC_EXTRAS) != null) {
                fragment.setArguments(intent.getBundleExtra(INNER_AC_EXTRAS));
            }
            Toolbar toolbar = getToolBar();
            if (toolbar != null) {
                // The toolbar stays visible only when the fragment asks for it and also supplies a
                // non-empty title; otherwise it is hidden entirely.
                if (fragment.showToolbar() && !TextUtils.isEmpty(fragment.getTitle())) {
                    toolbar.setTitle(fragment.getTitle());

                    fragment.setToolbarMenu(toolbar.getMenu());
                } else {
                    toolbar.setVisibility(View.GONE);
                }

                // Sends the toolbar's navigation button to the same handler that onBackPressed
                // uses.
                if(fragment.interceptBackEvent()){
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.interceptBack();
                        }
                    });
                }

                // For these three fragment types the title comes from the extras' key_title
                // instead and replaces the one set above; a hidden toolbar stays hidden.
                if(fragment instanceof ChatADSFragment || fragment instanceof IMWeChatRecentContactFragment
                        || fragment instanceof IMWeChatAppRecentContactFragment) {
                    Bundle bundle = intent.getBundleExtra(INNER_AC_EXTRAS);
                    if(bundle != null){
                        toolbar.setTitle(bundle.getString("key_title"));
                    }
                }

            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.im_id_inner_bus_container,fragment);
            ft.commit();
        }

    }

    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_inner_bussiness_ac, parent);
    }

    /**
     * Public and overridable; the base version maps mShowType through IMInnerActivityManager.
     */
    public IMInnerBussinessFragment buildFragment(){
        return IMInnerActivityManager.createFragment(mShowType);
    }

    @Override
    public void onBackPressed() {
        if(fragment != null){
            // A fragment that intercepts back consumes the event here, and the default handling is
            // skipped.
            if(fragment.interceptBackEvent()){
                fragment.interceptBack();
                return;
            }
        }
        super.onBackPressed();//让系统处理返回事件
    }
}

/*
 * Abstract base that registers each subclass with the default EventBus from onCreate until
 * onDestroy and turns off slide-back for all of them.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;

import com.jalnelix.expcommunity.activity.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class FunctionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on registering an object with no @Subscribe methods, so every subclass
        // needs at least one subscriber method.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }
}

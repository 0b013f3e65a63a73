/*
 * Base activity for plugin pages. A PluginPresenter supplies the base context and theme and hooks
 * into creation, pausing, destruction and outgoing starts, while SwipeWindowHelper adds swipe-back
 * by taking touch events first.
 */
package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.qualator.framework.annotation.Export;

@Export
public class PluginActivity extends Activity implements ISwipeBack {

    /**
     * Created together with the activity so it exists before attachBaseContext uses it.
     */
    private PluginPresenter mPluginPresenter = new PluginPresenter(this);
    private SwipeWindowHelper mSwipeWindowHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(mPluginPresenter.createContext(newBase));
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Runs before super.onCreate, so the presenter's setup precedes the superclass's creation
        // steps.
        mPluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        mSwipeWindowHelper = new SwipeWindowHelper(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPluginPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        mSwipeWindowHelper.destroy();
        super.onDestroy();
        mPluginPresenter.onDestroy();
    }

    @Override
    public void setTheme(int resid) {
        int themeResId = mPluginPresenter.getTheme(resid);
        // A presenter result of 0 means no override, so the requested theme is kept.
        super.setTheme(themeResId == 0 ? resid : themeResId);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, android.os.Bundle options) {
        // The presenter sees the intent before it is started.
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper gets each event first; superEventDispatch lets it hand events to default
        // dispatch without re-entering this override.
        return mSwipeWindowHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void superEventDispatch(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }
}

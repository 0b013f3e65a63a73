package com.jalnelix.android.wdb.search.fragment.searchproduct.base;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;

/**
 * Events a search results page receives from its host. SearchBaseFragment returns false from the
 * key and touch handlers and true from shouldInterceptBack.
 */
public interface SearchPageEventHandler {
    /**
     * 按键事件监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);


    /**
     * 按键事件监听
     *
     * @param event
     * @return
     */
    public boolean onBackKeyEvent(KeyEvent event);


    /**
     * 触摸监听
     *
     * @param ev
     * @return
     */
    public boolean onTouchEvent(MotionEvent ev);

    /**
     * 登录状态被改变后数据重新刷新
     */
    public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status);

    /**
     * 改函数如果返回为ture，那么不能退出当前界面
     *
     * @return
     */
    public boolean shouldInterceptBack();

    /**
     * tab重新点击 刷新
     */
    public void resetLoadState();

}

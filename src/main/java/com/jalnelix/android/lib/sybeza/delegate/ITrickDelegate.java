/*
 * Defines the contract between SybeZa and a delegate. It covers reloading config data, refreshing
 * a layer's page views, being added to or removed from SybeZa, and injecting or destroying the
 * per-activity overlay layer. It also covers relaying activity lifecycle events and applying a
 * search keyword to a page.
 */
package com.jalnelix.android.lib.sybeza.delegate;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;

public interface ITrickDelegate {

    /**
     * 更新配置数据
     */
    void updateConfigData();


    /**
     * 更新当前Fragment、Activiy等相关联的视图的配置
     *
     * @param view    展示氚框的视图
     * @param isForce 是否强制更新，为false时仅在页面尚无氚框视图时才更新
     */
    void updateTrickViewByConfig(TrickFrameLayout view, boolean isForce);


    /**
     * 添加氚框代理类
     */
    void onAdded(SybeZa trick);

    /**
     * 移除氚框代理类
     */
    void onRemove(SybeZa trick);

    /**
     * 向AppCompatActivity界面注入氚框视图
     */
    TrickFrameLayout injectTrickView(AppCompatActivity activity);

    /**
     * Removes the overlay layer that injectTrickView added to the activity.
     */
    void destroyTrickView(AppCompatActivity activity);

    void onActivityResumed(AppCompatActivity activity);

    void onActivityStarted(AppCompatActivity activity);

    void onActivityStopped(AppCompatActivity activity);

    void onActivitySaveInstanceState(AppCompatActivity activity, Bundle bundle);

    void onActivityPaused(AppCompatActivity activity);

    /**
     * Shows the overlay for the page of uiObj using the given search keyword.
     */
    void matchKeyword(Object uiObj, String keyword);

}

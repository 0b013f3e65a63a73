/*
 * Puts a Flutter delegate fragment inside a view pager by wrapping its content in a
 * FlutterTabBarViewWrapper placed left, middle or right, defaulting to right. The wrapper is
 * registered with ConflictTabViewPlugin only between onStart and onStop. New Flutter arguments are
 * held back until the next checkPageArgs call, then sent once and cleared.
 */
package com.jalnelix.flutter.buyer_base.page;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.flutter.buyer_base.R;
import melrelor.conflicttab.ConflictTabViewPlugin;

import java.util.Map;

public class WDBViewPagerFlutterDelegateFragment extends WDBFlutterDelegateFragment {

    public WDBViewPagerFlutterDelegateFragment() {
    }

    public WDBViewPagerFlutterDelegateFragment(PositionViewPager position) {
        this.position = position;
    }

    public enum PositionViewPager {
        left,
        middle,
        right
    }

    PositionViewPager position = PositionViewPager.right;

    FlutterTabBarViewWrapper flutterTabBarViewWrapper;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // If the given inflater cannot find the layout, it is inflated again with the
            // application context.
            flutterTabBarViewWrapper = (FlutterTabBarViewWrapper) inflater.inflate(R.layout.brirozo_viewpager_fragment_wrap, container, false);
        } catch (Resources.NotFoundException e) {
            flutterTabBarViewWrapper = (FlutterTabBarViewWrapper) LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.brirozo_viewpager_fragment_wrap, container, false);
        }
        flutterTabBarViewWrapper.setPositionViewPager(position);
        // Back clicks on the wrapper go to onBackClick, which does nothing unless a subclass
        // overrides it.
        flutterTabBarViewWrapper.setOnClickBackListener(() -> onBackClick());
        return flutterTabBarViewWrapper;
    }

    protected void onBackClick(){
    }

    @Override
    public void onStart() {
        super.onStart();
        ConflictTabViewPlugin.pushWrapper(flutterTabBarViewWrapper);
    }

    @Override
    public void onStop() {
        super.onStop();
        ConflictTabViewPlugin.removeWrapper(flutterTabBarViewWrapper);
    }

    boolean needRefreshPage;
    Map newArgs;
    /**
     * Ignored until onCreateView has made the wrapper; a later call replaces arguments that have
     * not been sent yet.
     */
    protected void updateFlutterArgs(Map map) {
        if(flutterTabBarViewWrapper == null){
            return;
        }
        needRefreshPage = true;
        newArgs = map;
    }

    @Override
    protected boolean isViewPagerFragment() {
        // Counts as a pager page only when the show type is Flutter.
        return getShowType() == ShowType.Flutter;
    }

    @Override
    public void checkPageArgs() {
        super.checkPageArgs();
        // Runs after the superclass check; the stored arguments are sent once, then cleared and
        // the flag reset to false.
        if(needRefreshPage){
            ConflictTabViewPlugin.sendFlutterArgs(newArgs);
            newArgs = null;
            needRefreshPage = !needRefreshPage;
        }
    }
}

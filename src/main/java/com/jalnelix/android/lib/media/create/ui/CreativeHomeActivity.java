/*
 * Hosts a pager of capture modules with one tab per module. onCreate builds the views, asks
 * MediaCreateManager for modules that match the type of the first selected asset, stores each
 * module's fragment by position for the pager adapter, and gives matching tab items to the tab
 * layout. A shared state listener hides the tabs while a module captures and shows them again
 * afterwards. A local broadcast sent through sendFinishBroadcast closes the screen. onDestroy
 * unregisters that receiver and every registered CaptureCallback, then clears the modules.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnelix.android.lib.media.MediaCreateManager;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.create.R;
import com.jalnelix.android.lib.media.create.ui.widget.CaptureTabLayout;
import com.jalnelix.android.lib.media.data.TabItem;
import com.jalnelix.android.lib.media.state.MediaStateManager;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.vidan.android.navtomain.ActivityStore;

import framework.callback.CallbackManager;
import framework.callback.MediaCallback;
import framework.capture.CaptureCallback;
import framework.capture.CaptureModule;
import framework.capture.CaptureStateListener;
import framework.report.ExceptionReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 创意首页的activity的封装
 */
public class CreativeHomeActivity extends AppCompatActivity implements IForbidPage {

    /**
     * The receiver's filter and the intent from sendFinishBroadcast both use this action, so
     * changing it in one place alone would stop the broadcast from closing the screen.
     */
    private static final String ACTION_FINISH_CAPTURE = "finish_capture";

    /**
     * Filled in initFragments with dense keys 0..n-1, so index and key match and valueAt(position)
     * follows tab order; 3 is only the initial capacity.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>(3);
    private ViewPager2 viewPager;
    private CaptureTabAdapter tabAdapter;
    private FragmentStateAdapter pagerAdapter;
    private CaptureTabLayout tabLayout;
    private BroadcastReceiver finishReceiver;

    /**
     * Passed to every capture module; the null checks skip the tab update when tabLayout has not
     * been assigned.
     */
    private CaptureStateListener captureCallback = new CaptureStateListener() {
        @Override
        public void onCaptureStart() {
            if (tabLayout != null) {
                tabLayout.hideTabs();
            }
        }

        @Override
        public void onCaptureFinish() {
            if (tabLayout != null) {
                tabLayout.showTabs();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_creative_activity_creative_home);
        initViews();
        initFragments();
        registerFinishReceiver();
        setTransparentStatusBar(this);
        // Stops the content view from applying system-window insets, so the layout can extend
        // under the transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
        }
    }


    /**
     * Returns early below API 21, where setStatusBarColor does not exist; otherwise lays content
     * out behind a transparent bar while mergeFlags keeps the other existing system UI flags.
     */
    private static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        final Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(mergeFlags(decorView.getSystemUiVisibility(), View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tab_layout);
        tabAdapter = new CaptureTabAdapter();

        tabLayout.setAdapter(tabAdapter);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new CreativePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // The default limit leaves preloading of off-screen pages to RecyclerView's own caching.
        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);

        // Swiping is disabled, so pages change only through the tab layout.
        viewPager.setUserInputEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initFragments() {
        // The list is unparameterized, so its first element is cast to AssetInterface, and that
        // element alone decides the asset type.
        final List<?> assets = MediaStateManager.getInstance().getSelectionState().getSelectedAssets();
        int index = 0;
        // A null or empty selection falls back to WDMediaAssetType.ALL.
        final List<CaptureModule> itemList = MediaCreateManager.getCaptureModules(assets != null && !assets.isEmpty() ? ((AssetInterface) assets.get(0)).getAssetType() : WDMediaAssetType.ALL);
        for (final CaptureModule item : itemList) {
            item.setCaptureStateListener(captureCallback);
            // Keys follow list order, e.g. three modules give keys 0, 1 and 2.
            fragments.put(index++, item.getFragment());
            item.setContainerId(R.id.cameralayout);
        }
        // The adapter was attached in initViews while fragments was empty, so it must be notified
        // after filling; this relies on initViews running first.
        pagerAdapter.notifyDataSetChanged();
        tabAdapter.setItems(toMediaItems(itemList));
    }

    /**
     * Keeps the module order, so tab i and page i belong to the same module.
     */
    private List<TabItem> toMediaItems(List<CaptureModule> list) {
        List<TabItem> itemList = new ArrayList<>();
        for (CaptureModule item : list) {
            TabItem mediaItem = new TabItem();
            mediaItem.title = item.getTabTitle();
            mediaItem.icon = item.getTabIcon();
            mediaItem.type = item.getTabType();
            itemList.add(mediaItem);
        }
        return itemList;
    }


    /**
     * Kept in a field so onDestroy can unregister it.
     */
    private void registerFinishReceiver() {
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                CreativeHomeActivity.this.finish();
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FINISH_CAPTURE);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
    }

    /**
     * Static, so any code holding a Context can close this screen; LocalBroadcastManager delivers
     * only within this process.
     */
    public static void sendFinishBroadcast(final Context context) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_FINISH_CAPTURE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // An IllegalStateException from state saving is reported under "capture_activity" instead
        // of crashing, and the saved state may then be incomplete.
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            ExceptionReporter.report(e, "capture_activity");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        //销毁相机回调
        final Set<MediaCallback> allCallback = MediaCreateManager.getCallbacks();
        // Matches are gathered first so the callback set is not iterated while callbacks are being
        // unregistered.
        List<MediaCallback> cameraCallbackList = new ArrayList<>();
        for (MediaCallback callback : allCallback) {
            if (callback instanceof CaptureCallback) {
                cameraCallbackList.add(callback);
            }
        }
        for (MediaCallback callback : cameraCallbackList) {
            CallbackManager.getInstance().unregister(callback);
        }
        // Drops the modules built in initFragments and releases the listener they were given.
        MediaCreateManager.clearCaptureModules();
        captureCallback = null;
    }

    /**
     * Clears the newFlags bits, then sets them again, which equals systemUiFlags | newFlags; e.g.
     * 0b0101 and 0b0011 give (0b0100) | 0b0011 = 0b0111.
     */
    private static int mergeFlags(final int systemUiFlags, final int newFlags) {
        return (~newFlags & systemUiFlags) | newFlags;
    }

    @Override
    public void finish() {
        super.finish();
        // Reported only after the framework has handled the finish.
        ActivityStore.detectAppTask(this);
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
        // Unlike the other start overrides, this one records before calling super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    private final class CreativePagerAdapter extends FragmentStateAdapter {

        public CreativePagerAdapter(final FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            //noinspection ConstantConditions
            return fragments.valueAt(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}

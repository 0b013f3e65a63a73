/*
 * Hosts the capture flow as a ViewPager2 with swiping turned off; its pages are the fragments of
 * CaptureFragmentStep flows, and a tab bar switches between them. onCreate rejects a second live
 * instance through a static weak reference, builds the views and listens for a local
 * "finish_capture" broadcast. The first onResume asks for storage and camera permissions when
 * spec_index names photo or video capture, and only then runs initTabs. initTabs loads flows for
 * the asset type in the current creative state, fills tabFragments, binds the tabs and jumps to
 * the tab that spec_index names. Back press moves the creative state to its result state, and
 * finish() releases the static reference, flows, flow services and shared managers once.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.jalnelix.android.lib.media.CaptureFlowManager;
import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.PickerHost;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.CaptureLifecycleListener;
import com.jalnelix.android.lib.media.base.flow.FlowItem;
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.create.R;
import com.jalnelix.android.lib.media.data.TabData;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.NewMaterial;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.lib.media.state.params.ResultStateParams;
import com.jalnelix.android.lib.media.ugckit.camera.CameraRegistry;
import com.jalnelix.android.lib.media.ugckit.view.NewMaterialTips;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;
import com.jalnelix.android.lib.media.util.MediaEventLogger;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.capture.CaptureCallbackProvider;
import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class CaptureContainerActivity extends CreateBaseActivity implements IForbidPage, CaptureCallbackProvider {

    private static final String TAG = "CaptureContainer";

    /**
     * Static so that a new launch can detect a live instance; weak so that it does not keep a
     * finished activity alive. The finish receiver, release() and onDestroy clear it, and
     * onDestroy does so only when it still points to this instance.
     */
    private static WeakReference<Activity> selfRef;

    private BroadcastReceiver mFinishSelfReceiver;

    private ViewPager2 mViewPager;

    private FragmentStateAdapter mFragmentAdapter;

    /**
     * Keyed by tab position from 0 in flow order. The adapter reads it with valueAt, which matches
     * positions only because the keys are inserted consecutively from 0.
     */
    private final SparseArray<Fragment> tabFragments = new SparseArray<>(3);

    private TabLayoutEx mTabLayout;

    private NewMaterialTips mNewTempalteView;

    private List<CaptureFragmentStep> mCaptureServices;

    /**
     * Handed to every flow step in initTabs so that a step can show or hide the tab bar. release()
     * sets the field to null.
     */
    private CaptureLifecycleListener mCaptureTabLayoutCallback = new CaptureLifecycleListener() {
        @Override
        public void onShowTabs() {
            if (mTabLayout != null) {
                mTabLayout.showTabs();
            }
        }

        @Override
        public void onHideTabs() {
            if (mTabLayout != null) {
                mTabLayout.hideTabs();
            }
        }
    };

    /**
     * Makes the permission request and tab setup run on the first onResume only, not again after a
     * permission dialog or a return from another screen.
     */
    private boolean tabNoInit = true;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.logMessage("CaptureContainer onCreate start");
        // A duplicate is marked released before finish(), so its finish() skips release() and
        // leaves the live instance's static reference, flows and services untouched.
        if (isRepeatLaunch()) {
            isReleased = true;
            finish();
            return;
        }

        // isRepeatLaunch has already set this; either way selfRef points to this instance from
        // here on.
        selfRef = new WeakReference<>(this);
        setContentView(R.layout.wd_creative_activity_creative_home);

        registerCaptureService();

        initViews();
        registerReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)// 小于android 5.0的时候不适合使用此方法，autofitwindow
        {
            // Stops the content view from being inset for system bars, so the layout can draw
            // under the transparent status bar that isTransparentStatusBar requests.
            getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
        }
    }

    @Override
    protected void onResume() {
        if (tabNoInit) {// 仅在首次 onResume 时请求权限并初始化 Tab
            tabNoInit = false;
            requestPermissionsBeforeInitTabs();
        }
        super.onResume();
        DebugLogger.logMessage("CaptureContainer onResume");
    }

    private void requestPermissionsBeforeInitTabs() {
        String type = null;
        if (getIntent() != null) {
            type = getIntent().getStringExtra("spec_index");
        }
        // Only "takePhoto" and "recordVideo" need permissions up front. Any other or missing
        // spec_index, and any API level below 23, builds the tabs at once.
        boolean needCameraPerm = "takePhoto".equals(type) //拍照
                || "recordVideo".equals(type); //拍视频
        if (needCameraPerm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needFileStoragePermis = !WDPermissionCompat.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean needCameraPerms = !WDPermissionCompat.hasPermission(this, Manifest.permission.CAMERA);
            if (!needFileStoragePermis && !needCameraPerms) {
                initTabs();
            } else {
                // Storage is asked for first. Whatever the answer, the camera is asked for next
                // only if it is still missing. Every outcome ends in initTabs: for example, if
                // both are missing and storage is denied, the camera prompt follows and the tabs
                // are built after its answer.
                if (needFileStoragePermis) {
                    WDPermissionCompat.requestFloatTipPermissions(this,
                            getString(R.string.request_file_storage_tip),
                            new OnFloatTipPermissionCallback() {
                                @Override
                                public void onGranted(boolean all, List<String> granted) {
                                    if (!WDPermissionCompat.hasPermission(CaptureContainerActivity.this, Manifest.permission.CAMERA)) {
                                        requestCameraPermissionThenInitTabs();
                                    } else {
                                        initTabs();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> denied) {
                                    if (!WDPermissionCompat.hasPermission(CaptureContainerActivity.this, Manifest.permission.CAMERA)) {
                                        requestCameraPermissionThenInitTabs();
                                    } else {
                                        initTabs();
                                    }
                                }
                            },
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    requestCameraPermissionThenInitTabs();
                }
            }
        } else {
            initTabs();
        }
    }

    private void requestCameraPermissionThenInitTabs() {
        // Grant and denial both build the tabs, so the screen opens even without camera access.
        WDPermissionCompat.requestFloatTipPermissions(this,
                getString(R.string.request_photo_permission_tip),
                new OnFloatTipPermissionCallback() {

                    @Override
                    public void onGranted(boolean all, List<String> granted) {
                        initTabs();
                    }

                    @Override
                    public void onDenied(List<String> denied) {
                        initTabs();
                    }
                },
                new String[]{Manifest.permission.CAMERA});
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down anywhere on the screen hides the new-material tip before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dismissNewTemplateView();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only while an earlier instance is still referenced; otherwise it records this
     * instance and returns false.
     */
    private boolean isRepeatLaunch() {
        if (selfRef != null && selfRef.get() != null) {
            return true;
        }
        selfRef = new WeakReference<>(CaptureContainerActivity.this);
        return false;
    }

    private void initViews() {
        mTabLayout = findViewById(R.id.tab_layout);
        mNewTempalteView = findViewById(R.id.create_capture_new_template_view);

        mViewPager = findViewById(R.id.view_pager);
        mFragmentAdapter = new TabFragmentAdapter(this);
        mViewPager.setAdapter(mFragmentAdapter);
        // -1 is ViewPager2's default offscreen limit, which leaves page retention to the
        // RecyclerView's own caching.
        mViewPager.setOffscreenPageLimit(-1);
        // Pages change only through tab selection or initScrollToSpecTab, never by swiping.
        mViewPager.setUserInputEnabled(false);

    }

    private void initTabs() {

        // The type of the first asset decides which flows load; with no assets, ALL is used. For
        // example, a state whose first asset is a video loads the flows for that type.
        List<AssetInterface> assetList = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        WDMediaAssetType assetType;
        if (assetList != null && !assetList.isEmpty()) {
            assetType = assetList.get(0).getAssetType();
        } else {
            assetType = WDMediaAssetType.ALL;
        }

        CreativeConfig config = CreativeFacade.getInstance().getCurrentConfig();
        // Without a current config the screen exits through onBackPressed, which also moves the
        // creative state to its result state.
        if (config == null) {
            onBackPressed();
            return;
        }

        Map<String, String> pageUtParamsForPv = new HashMap<>();
        pageUtParamsForPv.put("from", config.getBusinessFrom());

        mCaptureServices = CaptureFlowManager.loadCachedFlows(assetType);
        // If no flows are cached, the pager stays empty and no tabs are created.
        if (null == mCaptureServices) {
            Log.i(TAG,  " capture services is null");
            return;
        }

        int i = 0;
        // The step index, fragment key, pager position and tab position all line up, which
        // getTabIndex and the tab data lookup rely on.
        for (CaptureFragmentStep step : mCaptureServices) {
            step.handleEvent(mCaptureTabLayoutCallback);
            tabFragments.put(i, step.getFragment());
            i++;
        }

        // The adapter was attached in initViews with zero items; this call lets the pager pick up
        // the fragments that were just stored.
        mFragmentAdapter.notifyDataSetChanged();

        final List<TabData> tabList = getTabList(mCaptureServices);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // tabList is built from the same mCaptureServices as the adapter's items, so every
                // position attach() asks for exists.
                final TabData tabData = tabList.get(position);

                // The position tag is set only on tabs that have a text key.
                String txt = tabData.key;
                if (!TextUtils.isEmpty(txt)) {
                    tab.setText(txt);
                    tab.setTag(position);
                }

                // An icon clears the key text. A URL icon takes precedence over a resource icon
                // when both are present.
                if (tabData.hasUrlIcon()) {
                    tab.setText("");
                    mTabLayout.setTabImageUrl(tab, tabData.title2, tabData.subtitle);
                } else if (tabData.hasResIcon()) {
                    tab.setText("");
                    mTabLayout.setTabIconRes(tab, tabData.iconRes, tabData.titleRes);
                }

            }
        });
        tabLayoutMediator.attach();
        // Drops every tab listener, including the one attach() just added, so this listener alone
        // switches pages, without a smooth scroll, and updates the tab icons.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), false);
                mTabLayout.updateTabIcon(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mTabLayout.updateTabIcon(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        initScrollToSpecTab();


        //只有相册一个 Tab 时隐藏顶部 Tab 栏
        if (mCaptureServices.size() == 1 && mCaptureServices.get(0).getAssetType() == WDCaptureAssetType.AlbumPicker) {
            mTabLayout.setVisibility(View.GONE);
        }

    }

    private void dismissNewTemplateView() {
        if (mNewTempalteView != null) {
            mNewTempalteView.hide();
        }
    }


    /**
     * 支持自动滚动到指定 Tab
     */
    private void initScrollToSpecTab() {
        Intent intent = getIntent();
        if (null != intent) {
            String specIndex = intent.getStringExtra("spec_index");
            if (TextUtils.isEmpty(specIndex)) {
                return;
            }
            // Each known spec_index maps to one capture type, for example "playlib" to
            // PlayStation. Unknown values leave the pager on its first tab.
            switch (specIndex) {
                case "takePhoto":
                case "recordVideo":
                case "picker":
                case "playlib":
                case "template":
                    WDCaptureAssetType type;
                    if ("takePhoto".equals(specIndex)) {
                        type = WDCaptureAssetType.TakePhoto;
                    } else if ("recordVideo".equals(specIndex)) {
                        type = WDCaptureAssetType.CaptureVideo;
                    } else if ("picker".equals(specIndex)) {
                        type = WDCaptureAssetType.AlbumPicker;
                    } else if ("playlib".equals(specIndex)) {
                        type = WDCaptureAssetType.PlayStation;
                    } else {
                        type = WDCaptureAssetType.VideoTemplate;
                    }
                    initScrollToSpecTab(type);
                    break;
            }
        }
    }

    /**
     * 初始化的时候，切换到某个 Tab
     *
     * @param spec 目标 Tab 的类型
     */
    private void initScrollToSpecTab(final WDCaptureAssetType spec) {
        // A type that no flow provides resolves to index 0.
        final int tabIndex = getTabIndex(spec);
        // Posted so the switch runs after layout. The pager runnable skips when it is already on
        // the tab; the tab bar runnable sets the page regardless and then checks for new material.
        // So checkNewTemplate runs only when spec_index names a known tab.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (tabIndex == mViewPager.getCurrentItem()) {
                    return;
                }
                mViewPager.setCurrentItem(tabIndex, false);
            }
        });

        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(tabIndex, false);

                checkNewTemplate();
            }
        });

    }

    private void checkNewTemplate() {
        // The tab data is rebuilt here only to count the tabs.
        List<TabData> tabList = getTabList(mCaptureServices);
        if (tabList == null) {
            return;
        }
        //Tab 少于 3 个时不检查新素材
        if (tabList.size() < 3) {
            return;
        }
        MaterialResourceCallback callback = new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object res) {
                showNewMaterialTips((NewMaterial) res);
            }

            public void showNewMaterialTips(NewMaterial newMaterial) {
                // The tip is shown only when the response has a material type id and is flagged as
                // newest; it anchors to the first tab and loads newestImg. In every other case,
                // including onFail, the tip is hidden.
                if (!TextUtils.isEmpty(newMaterial.materialTypeId) && newMaterial.newestFlag) {
                    mNewTempalteView.setAttach(findNewMaterialTipsAttachView());
                    mNewTempalteView.load(newMaterial.newestImg);
                } else {
                    dismissNewTemplateView();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                dismissNewTemplateView();
            }
        };

        List<String> categoryList = new ArrayList<>();
        categoryList.add("12");
        MaterialBoxManager.getInstance().checkMaterialNewest("0", categoryList, callback);
    }


    private View findNewMaterialTipsAttachView() {
        // If there is no first tab, the null dereference is caught and the whole tab bar becomes
        // the anchor.
        try {
            return mTabLayout.getTabAt(0).view;
        } catch (Exception e) {
            e.printStackTrace();
            return mTabLayout;
        }
    }


    /**
     * 查找指定类型所在的 Tab 下标
     *
     * @param spec Tab 类型
     * @return tab index，找不到时返回 0
     */
    private int getTabIndex(WDCaptureAssetType spec) {
        // Returns the first step whose type matches.
        if (mCaptureServices != null) {
            for (int i = 0; i < mCaptureServices.size(); i++) {
                CaptureFragmentStep step = mCaptureServices.get(i);
                if (step.getAssetType() == spec) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 由拍摄流程生成每个 Tab 的展示数据
     *
     * @param list 拍摄流程列表
     * @return TabData 列表
     */
    private List<TabData> getTabList(List<CaptureFragmentStep> list) {
        List<TabData> allTabs = new ArrayList<>();

        for (CaptureFragmentStep service : list) {
            TabData tab = new TabData();
            tab.titleRes = service.getTitleRes();
            tab.iconRes = service.getIconRes();
            tab.key = service.getKey();
            tab.title2 = service.getTitle2();
            tab.subtitle = service.getSubtitle();
            allTabs.add(tab);
        }
        return allTabs;
    }

    private void registerReceiver() {
        mFinishSelfReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Also clears the static reference, so a new launch is accepted immediately
                // instead of waiting for onDestroy.
                finish();
                if (selfRef != null) {
                    selfRef.clear();
                    selfRef = null;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_capture");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishSelfReceiver, intentFilter);
    }

    /**
     * Reaches only an instance whose receiver is still registered; release() unregisters it once
     * finishing starts.
     */
    public static void finishSelf(Context context) {
        Intent intent = new Intent();
        intent.setAction("finish_capture");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // An IllegalStateException thrown while saving state is logged instead of crashing the
        // activity.
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            MediaEventLogger.logException(e, "capture_activity");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling, so the activity is already finishing when the
        // state changes.
        releaseCreateProcess();
    }

    /**
     * 资源释放
     */
    private void releaseCreateProcess() {
        if (CreativeStateManager.getInstance().getCreativeState() == CreativeStateManager.mIdleState) {
            // 说明已执行过 result 方法，或从未初始化过
            return;
        }

        // step-1
        CreativeStateManager.getInstance().setCreativeState(CreativeStateManager.mResultState);
        // step -2
        ResultStateParams params = CreativeStateManager.mResultState.getParams();
        // Reuses the params already stored on the result state, or creates new ones, before
        // setting position and the enabled flag.
        if (params == null) {
            params = new ResultStateParams();
        }
        // Read after the state switch, so the asset list comes from the result state.
        List<AssetInterface> assetList = CreativeStateManager.getInstance().getCreativeState().getAssetList();
        params.setPosition(2);
        params.setEnabled(true);

        // step -3
        CreativeStateManager.getInstance().getCreativeState()
                .handle(assetList, params, new HashMap<>());
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Passes activity reenter results to every flow step that is also a PickerHost.
        if (mCaptureServices != null) {
            for (CaptureFragmentStep service : mCaptureServices) {
                if (service instanceof PickerHost) {
                    ((PickerHost) service).onReenter(resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Camera configs are cleared on every stop, not only when the activity finishes.
        CameraRegistry.clearConfigs(this);
    }

    /**
     * Runs release() for every finish path: back press and the finish broadcast. A rejected repeat
     * launch skips its cleanup.
     */
    @Override
    public void finish() {
        super.finish();
        release();
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFinishSelfReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishSelfReceiver);
            mFinishSelfReceiver = null;
        }
        // Clears only when the reference still points to this instance, so a destroyed duplicate
        // cannot erase the live instance's entry.
        if (selfRef != null && selfRef.get() == this) {
            selfRef.clear();
            selfRef = null;
        }
    }

    /**
     * Set by release() and by a rejected repeat launch; it limits cleanup to a single run.
     */
    boolean isReleased = false;

    private void release() {
        if (isReleased) {
            return;
        }
        isReleased = true;
        // Clearing here makes a new launch possible as soon as finishing starts.
        if (selfRef != null) {
            selfRef.clear();
            selfRef = null;
        }
        if (mFinishSelfReceiver != null) {
            // Unregistered here as well as in onDestroy, so a finishing instance no longer reacts
            // to "finish_capture".
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishSelfReceiver);
            mFinishSelfReceiver = null;
        }

        // Removes the flow services from ServiceRegistry before the cached flows are cleared.
        unRegisterCaptureService();

        CaptureFlowManager.clearFlows();

        mCaptureTabLayoutCallback = null;

        MaterialBoxManager.getInstance().release();
        SelectionItemCollection.getInstance().reset2();
    }

    private void unRegisterCaptureService() {
        // The FlowItem services are collected first and unregistered in a second loop, so no
        // unregister call happens while the set is being walked.
        Set<Service2> all = CaptureFlowManager.getAllFlowItems();
        List<Service2> flowList = new ArrayList<>();
        for (Service2 flow : all) {
            if (flow instanceof FlowItem) {
                flowList.add(flow);
            }
        }
        for (Service2 service : flowList) {
            ServiceRegistry.getInstance().unregisterService(service);
        }

    }

    private final class TabFragmentAdapter extends FragmentStateAdapter {
        /**
         * Stays false until the pager first asks for a fragment.
         */
        private boolean hasCreatedFragment = false;

        public TabFragmentAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }


        @Override
        public Fragment createFragment(int position) {
            hasCreatedFragment = true;
            // Looks up by position with valueAt, relying on keys 0 to n-1 from initTabs.
            return tabFragments.valueAt(position);
        }

        @Override
        public int getItemCount() {
            return tabFragments.size();
        }


        @Override
        public boolean containsItem(long itemId) {
            boolean contains = false;
            // 尚未创建过 Fragment 时始终返回 false
            if (hasCreatedFragment) {
                // After the first fragment is created, the default check applies, which compares
                // the id with getItemCount.
                contains = super.containsItem(itemId);
            }
            Log.i(TAG, " TabFragmentAdapter containsItem: " + contains + " item count: " + getItemCount() + " item id: " + itemId);
            return contains;
        }
    }

    @Override
    public AssetSelectCallback getCaptureCallback() {
        // The callback comes from the shared capture state, not from this activity.
        return CreativeStateManager.mCaptureState.getSelectCallback();
    }

    private void registerCaptureService() {
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start path records this activity in ActivityStore; startActivityIfNeeded records
        // before starting, the other two after.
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}

/*
 * Shows the device's media as a grid grouped into albums, lets the user build a shared selection,
 * opens a full-screen preview, and hands the chosen assets back to whoever started the picker.
 * Loading goes through MediaLoader in pages of PAGE_SIZE with this fragment as callback;
 * onLoadSuccess stores the AlbumList, and updateContent copies the chosen album into
 * currentAssets, which feeds the grid adapter. Selection state lives in the
 * SelectionItemCollection singleton, and its listener keeps the grid, the SelectedPanel and the
 * done button in step. The preview activity talks back through local broadcasts that ask for
 * thumbnail positions, scroll the list, show or hide a loading dialog, or confirm. Results go
 * first to the callback given to execute, then to a CaptureCallbackProvider activity, and last to
 * PickerActivity.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.PickerHost;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.bus.EventBus;
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.CaptureLifecycleListener;
import com.jalnelix.android.lib.media.base.ui.widget.CreateTopToolBar;
import com.jalnelix.android.lib.media.base.ut.UtEvent;
import com.jalnelix.android.lib.media.base.ut.UtReporter;
import com.jalnelix.android.lib.media.base.util.AppSettingsUtils;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.ui.adapter.AlbumFolderAdapter;
import com.jalnelix.android.lib.media.choose.ui.adapter.GridSpacingItemDecoration;
import com.jalnelix.android.lib.media.choose.ui.adapter.PickerAssetAdapter;
import com.jalnelix.android.lib.media.choose.ui.widget.SelectedPanel;
import com.jalnelix.android.lib.media.choose.ChooseConfig;
import com.jalnelix.android.lib.media.choose.data.MediaLoader;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.qualator.wdimage.imagelib.WdImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melrelor.album.Album;
import melrelor.album.AlbumList;
import melrelor.capture.CaptureCallbackProvider;
import melrelor.panel.ItemOperationListener;
import melrelor.mediapick.MediaUtTracker;
import melrelor.transition.SharedElementTarget;

/**
 * Serves as a capture step (execute, getFragment, lifecycle listener) and as the loader's
 * callback, so the same instance both owns the UI and receives paged album data.
 */
public class MediaChooseFragment extends Fragment implements PickerHost, CaptureFragmentStep<ChooseConfig,AssetSelectCallback<PickerAsset>>, MediaLoader.LoadCallback {

    private static final String TAG = "MediaChooseFragment";
    /**
     * Request code for the preview activity; onActivityResult only reacts to this value.
     */
    private static final int    REQUEST_PREVIEW = 1;

    /**
     * Number of items asked for per load; the pull-up listener keeps loading this many while more
     * than 900 remain, then loads the rest in one go.
     */
    private static final int PAGE_SIZE = 900;   // 每页加载的个数

    private ProgressDialog loadingDialog;

    private WdRecyclerView   recyclerView;
    private View             emptyView;
    private View             permissionLayout;

    private CreateTopToolBar topToolBar;
    private TextView         titleTextView;
    private View             titleLayout;

    /**
     * -1 means no folder has been picked yet; updateContent turns it into 0 (the first album) on
     * the first successful load, and the folder popup sets it to the tapped row.
     */
    private int                  selectedFolderIndex = -1;
    private PickerAssetAdapter   assetAdapter;
    /**
     * Drop-down list of albums, shown under the title and filled by updateContent through
     * folderAdapter.
     */
    private PendingFrame folderPopup;
    private AlbumFolderAdapter   folderAdapter;

    /**
     * Read from the "extra_need_preview_asset" argument (default true) and passed to the grid
     * adapter as its selection switch.
     */
    private boolean needPreviewAsset = true;
    /**
     * Assets of the album now shown; the list is cleared and refilled rather than replaced, and
     * openPreview, buildSharedTarget and onResume index into it with grid positions.
     */
    private final ArrayList<PickerAsset> currentAssets = new ArrayList<>();

    private MediaLoader mediaLoader;
    /**
     * Guards requestMediaLocation so the media-location prompt and its report happen at most once
     * per fragment instance.
     */
    private boolean mediaLocationRequested;

    private CaptureLifecycleListener lifecycleListener;

    private AssetSelectCallback<PickerAsset> assetCallback;

    private AlbumList      albumList;
    /**
     * Wall-clock start of the selection session, set in reportSelectStart and subtracted in
     * reportSelectEnd to get the reported duration.
     */
    private long           selectStartTime;

    /**
     * Taken from elapsedRealtime in onStart; onPause reports the time since then as the page's
     * visible duration.
     */
    private long      visibleStartTime;

    private String              fromSource;   // 发起请求的页面
    private String              businessFrom; // 由哪个业务引起的

    private BroadcastReceiver    locationReceiver;
    private BroadcastReceiver    actionReceiver;
    /**
     * Built in readArguments and added to SelectionItemCollection in onViewCreated and again in
     * onResume.
     */
    private SelectionItemCollection.SelectionListener selectionListener;
    /**
     * The storage prompt is shown at most once; after that requestStoragePermission returns false
     * without asking again until the permission is granted elsewhere.
     */
    private boolean showPermissionPrompt = true;

    private String               doneText;      // 照片按钮文字
    /**
     * Set to this.toString() in openPreview; actionReceiver confirms only when the broadcast's
     * "clickDoneFlag" equals it.
     */
    private String				 doneTextFlag;	//用来标记哪个fragment点击确定
    private SelectedPanel        selectedPanel;
    private RecyclerView.LayoutManager layoutManager = null;
    /**
     * Position used to map the shared element on return from preview; set by openPreview and
     * onShareResult, and a negative value skips the mapping.
     */
    private int shareElementIndex;  // 发生分享动画item position
    /**
     * Chooses which list the shared index and broadcast indexes refer to: true for the selected
     * panel, false for the grid.
     */
    private boolean fromSelectedPanel;
    private TextView loadingText = null;    // 加载提示，显示隐藏的时候要和permissionLayout一起
    /**
     * Drives pull-up paging; pull-down does nothing because the list is set to PULL_FROM_END.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onPullDownToRefresh() {

        }

        @Override
        public void onPullUpToRefresh() {
            Log.i(TAG," pull up refresh>>>");
            // Example: with 2000 items and offset 900, 1100 remain, so another 900 are loaded; at
            // offset 1800 only 200 remain, so loadAll fetches the rest.
            if (!mediaLoader.isLoadedAll()) {
                if (mediaLoader.getTotalCount() - mediaLoader.getOffset() > PAGE_SIZE) {
                    mediaLoader.load(MediaChooseFragment.this::onLoadSuccess, PAGE_SIZE);
                } else {
                    // 加载剩余的所有
                    if (!mediaLoader.isLoadedAll()) {
                        mediaLoader.loadAll(MediaChooseFragment.this::onLoadSuccess);
                    }
                }
            } else {
                // Everything is already loaded, so the spinner is reset and automatic load-more is
                // stopped.
                recyclerView.onRefreshComplete();
                recyclerView.pauseAutoLoading();
            }
        }
    };

    /**
     * Arguments set here are read in onCreate by readArguments and again in onViewCreated and
     * initSelectedPanel.
     */
    public static MediaChooseFragment newInstance(Bundle args) {
        MediaChooseFragment fragment = new MediaChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so doneText, businessFrom and selectionListener exist before the view is
        // built.
        readArguments();
        mediaLoader = new MediaLoader(getContext());
        // Loads early only when storage access is already granted; otherwise loading waits for
        // onResume, where requestStoragePermission may prompt.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            // 如果albumList 为空继续加载，否则不再执行
            if (albumList == null || albumList.isEmpty()) {
                mediaLoader.load(this, PAGE_SIZE);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_photo_album, container, false);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // title tab
        titleLayout = view.findViewById(R.id.choose_title_layout);
        topToolBar = view.findViewById(R.id.choose_title_bar);
        // Pads the title area by the status bar height so the bar is not drawn under it; a
        // non-positive height leaves the padding as it is.
        int headerHeight = ScreenUtils.getStatusBarHeight(getActivity());
        if (headerHeight > 0) {
            titleLayout.setPadding(0,headerHeight, 0, 0);
        }

        // 添加文件夹选择部分
        titleTextView =  (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choose_media_album_select_tool,null);
        topToolBar.addCenterView(titleTextView);

        if (getArguments() != null) {
            // An icon of 0 (or no argument) keeps the toolbar's own left icon.
            int leftIconRes = getArguments().getInt("extra_left_icon", 0);
            if (leftIconRes != 0) {
                topToolBar.setLeftViewIcon(leftIconRes);
            }
        }

        // files tab
        recyclerView = view.findViewById(R.id.recycler_view);
        permissionLayout = view.findViewById(R.id.permission_layout);
        // Hidden until a storage request is denied; both the layout and its button open the app
        // settings page.
        permissionLayout.setVisibility(View.GONE);
        permissionLayout.setOnClickListener(this::onPermissionClick);
        permissionLayout.findViewById(R.id.request_permission_btn).setOnClickListener(this::onRequestPermissionClick);

        // seleted item
        selectedPanel = getView().findViewById(R.id.choose_selected_panel);
        // loading文本提醒
        loadingText = getView().findViewById(R.id.image_loading);

        // init selectedPanel
        initSelectedPanel();

        emptyView = view.findViewById(R.id.empty_view);

        // 文件列表配置
        recyclerView.setDefaultDecoration(new GridSpacingItemDecoration(getContext(), PickerConfig.getDefault().pickerRowCount, 15, true));
        layoutManager = new GridLayoutManager(getActivity(), PickerConfig.getDefault().pickerRowCount);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        assetAdapter = new PickerAssetAdapter(getActivity());
        assetAdapter.setSelectionEnabled(needPreviewAsset);
        // Stable ids let the grid keep item views across the frequent full refreshes made by the
        // selection listener.
        assetAdapter.setHasStableIds(true);
        assetAdapter.setOnItemClickListener(this::onAssetClick);

        // 文件夹列表配置
        folderAdapter = new AlbumFolderAdapter(getActivity());
        // The popup shares folderAdapter, so setFolders in updateContent is what fills its rows.
        folderPopup = new PendingFrame(getActivity(), folderAdapter);
        recyclerView.setAdapter(assetAdapter);
        recyclerView.setLoadMoreText("加载更多...");
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
             @Override
             public void onScrollStateChanged(ViewGroup view, int scrollState) {
                 // State 0 resumes image loading and any other scroll state pauses it, so decoding
                 // is held back while the grid moves.
                 if (scrollState == 0) {
                     WdImage.getInstance().resume();
                 } else {
                     WdImage.getInstance().pause();
                 }
             }

            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount) {

            }

        });

        // listeners
        titleTextView.setOnClickListener(this::onTitleClick);

        // 完成按钮文字
        if (!TextUtils.isEmpty(doneText)) {
            setDoneText(doneText);
        }

        // Tapping a folder swaps the grid to that album without reloading: currentAssets is
        // refilled from the album's images and given to the adapter with the album name.
        folderPopup.setListener(new PendingFrame.FolderSelectListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderPopup.dismiss();
                Album album = folderAdapter.getFolder(position);
                selectedFolderIndex = position;

                currentAssets.clear();
                currentAssets.addAll(album.getImages());
                // 文件夹图片少于9张时不显示刷新箭头
                if (currentAssets.size() < 9) {
                    recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
                } else {
                    recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
                }
                assetAdapter.setData(album.getName(),currentAssets);

                titleTextView.setText(album.getName());
                recyclerView.smoothScrollToPosition(1);
            }

            @Override
            public void onDismissed() {
                // Runs however the popup closes, so the arrow and title background always return
                // to the closed look.
                setTitleArrowDown();
            }
        });

        topToolBar.setLeftViewClickListener(this::onBackClick);

        registerSelectionListener();

        // Replaces the default shared-element mapping with one pair for shareElementIndex, so when
        // the preview returns the transition lands on the thumbnail of the item last shown there;
        // if building the pair throws, the map stays empty.
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                sharedElements.clear();
                if (shareElementIndex < 0) {
                    return;
                }
                SharedElementTarget target = buildSharedTarget(shareElementIndex);
                try {
                    sharedElements.put(target.getName(), target.getView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Registered after the views exist because both receivers touch the grid, the panel and
        // the loading dialog.
        registerLocationReceiver();
        registerActionReceiver();

    // 刷新事件回调
    recyclerView.setOnRefreshListener(refreshListener);

    DebugLogger.logMessage("<> page MediaChooseFragment  onViewCreated");
    }

    /**
     * Opens the app's system settings page so the user can grant storage access by hand.
     */
    private void onPermissionClick(View v) {
        AppSettingsUtils.openAppSettings(getActivity());
    }

    private void onRequestPermissionClick(View v) {
        AppSettingsUtils.openAppSettings(getActivity());
    }

    /**
     * Tells the lifecycle listener the picker is hidden before opening the preview of the grid
     * list.
     */
    private void onAssetClick(View v, int pos) {
        setLifecycleVisible(false);
        openPreview(false,v, pos, currentAssets);
    }

    /**
     * Toggles the album popup and flips the title arrow to match.
     */
    private void onTitleClick(View v) {
        if (!folderPopup.isShowing()) {
            setTitleArrowUp();
            folderPopup.showAsDropDown(v, 0, 0);
        } else {
            setTitleArrowDown();
            folderPopup.dismiss();
        }
    }

    /**
     * Back press counts as a cancel: result code 2 with no asset list is reported before the
     * activity finishes; nothing happens if the fragment is detached.
     */
    private void onBackClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            notifyCancel(activity);
            reportSelectEnd("media_select_list",  2, null);
            activity.finish();
        }
    }

    /**
     * Cancel goes to the first receiver found: the execute callback, else the activity's capture
     * callback; if that path throws, the error is printed and PickerActivity is tried.
     */
    private void notifyCancel(FragmentActivity activity) {
        if (assetCallback!=null) {
            assetCallback.onCancel();
        }else {
            try {
                if (activity instanceof CaptureCallbackProvider) {
                    ((CaptureCallbackProvider) activity).getCaptureCallback().onCancel();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity instanceof PickerActivity) {
                ((PickerActivity) activity).sendCancelResult();
            }
        }
    }

    /**
     * Same order as notifyCancel, but PickerActivity is only told when fromSource is not empty.
     */
    private void notifyChosen(List<PickerAsset> fileList) {
        if (assetCallback!=null) {
            assetCallback.onSelected(fileList);
        }else {
            FragmentActivity activity = getActivity();
            try {
                if (activity instanceof CaptureCallbackProvider) {
                    ((CaptureCallbackProvider) activity).getCaptureCallback().onSelected(fileList);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(fromSource) && activity instanceof PickerActivity) {
                ((PickerActivity) activity).sendChooseResult();
            }
        }
    }

    /**
     * Same order as notifyChosen, but calls onPreviewSelected, used by the one-film button.
     */
    private void notifyPreviewChosen(List<PickerAsset> fileList) {
        if (assetCallback!=null) {
            assetCallback.onPreviewSelected(fileList);
        }else {
            FragmentActivity activity = getActivity();
            try {
                if (activity instanceof CaptureCallbackProvider) {
                    ((CaptureCallbackProvider) activity).getCaptureCallback().onPreviewSelected(fileList);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(fromSource) && activity instanceof PickerActivity) {
                ((PickerActivity) activity).sendChooseResult();
            }
        }
    }

    /**
     * The start time is recorded even when the config is null, so selectEnd still gets a duration.
     * canSelectCount is image plus video maximum, e.g. 9 + 1 = 10.
     */
    private void reportSelectStart(ChooseConfig selectConfig) {
        selectStartTime = System.currentTimeMillis();
        if (selectConfig == null) {
            return;
        }
        // 上报参数
        Map<String, Object> map = new HashMap<>();
        map.put("canSelectCount", (selectConfig.getMaxImageCount() + selectConfig.getMaxVideoCount()));
        map.put("minVIdeoDuration", selectConfig.getMinSelectVideoDuration());
        map.put("maxVIdeoDuration", selectConfig.getMaxSelectVideoDuration());
        map.put("minImageWidth", selectConfig.getMinImageWidth());
        map.put("minImageHeight", selectConfig.getMinImageHeight());
        map.put("maxImageWidth", selectConfig.getMaxImageWidth());
        map.put("maxImageHeight", selectConfig.getMaxImageHeight());
        int selectModel;
        // Maps the asset type to a report code: ALL and ALBUM give 0, VIDEO 1, IMAGE and
        // IMAGE_NO_GIF 2, VIDEO_TEMPLATE 3, and any other type 1.
        switch (selectConfig.getMediaAssetType()) {
            case ALL:
                selectModel = 0;
                break;
            case VIDEO:
                selectModel = 1;
                break;
            case IMAGE:
            case IMAGE_NO_GIF:
                selectModel = 2;
                break;
            case VIDEO_TEMPLATE:
                selectModel = 3;
                break;
            case ALBUM:
                selectModel = 0;
                break;
            default:
                selectModel = 1;
        }
        map.put("selectMode",selectModel);
        MediaUtTracker.trackSelectEvent("selectStart", "media_select_list",map);
    }


    /**
     * Shows the panel only when the shared selection already has items, wires its done, one-film
     * and reorder/delete callbacks, then decides whether the one-film button appears.
     */
    private void initSelectedPanel() {
        if (SelectionItemCollection.getInstance().isEmpty()) {
            selectedPanel.hidePanel();
        } else {
            selectedPanel.setVisibility(View.VISIBLE);
        }
        selectedPanel.setOnItemClickListener(this::onSelectedItemClick);
        selectedPanel.setOnSelectDoneClickListener(new SelectedPanel.SelectDoneListener() {
            @Override
            public void onDoneClick(View doneBtn) {
                MediaUtTracker.trackEvent("clickNext");
                confirmSelection("media_select_list");
            }

            @Override
            public void onOneFilmClick(View oneFilmBtn) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("count",SelectionItemCollection.getInstance().getSelectedCount());
                UtReporter.trackEvent(UtEvent.UT_PAGENAME,"one_film_button_click","media_select_list",map);
                confirmPreviewSelection("media_select_list");
            }
        });
        selectedPanel.setOnItemOperationListener(new ItemOperationListener() {
            @Override
            public void onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition) {

                // Drag reordering changes the order in the shared selection, which is the order
                // later handed to the callbacks.
                SelectionItemCollection.getInstance().moveAsset(fromPosition,toPosition);
            }

            @Override
            public void onItemExchange(int fromPosition, int toPosition) {
                MediaUtTracker.trackEvent("exchangeAction");

                SelectionItemCollection.getInstance().notifyItemMoved(fromPosition,toPosition);
            }

            @Override
            public void onItemDelete(int position) {
                MediaUtTracker.trackEvent("clickDelete");

                // Deletes by panel position from the shared selection.
                SelectionItemCollection.getInstance().removeAssetAt(position);
            }
        });


        // pickerActivity 没有一键成片入口
        if (getActivity() instanceof PickerActivity) {
            selectedPanel.hideOneFilm();
            return;
        }
        String business = CloudConfig2.getString("oneFilm", "");
        // contains is a substring test, so a businessFrom that appears anywhere in the configured
        // string passes.
        if (businessFrom == null || !business.contains(businessFrom)) {
            selectedPanel.hideOneFilm();
            return;
        }

        if (getArguments() != null) {
            // When "extra_asset_type" is missing the default is IMAGE, so the button stays hidden.
            int assetType = getArguments().getInt("extra_asset_type", WDMediaAssetType.IMAGE.ordinal());
            if (assetType == WDMediaAssetType.IMAGE.ordinal() || assetType == WDMediaAssetType.ALBUM.ordinal()) {
                selectedPanel.hideOneFilm();
                return;
            }
        }

        selectedPanel.showOneFilm("media_select_list");
    }



    /**
     * Previews the selected list rather than the grid, so pos is a panel position.
     */
    private void onSelectedItemClick(View v, int pos) {
        openPreview(true, v, pos, (ArrayList<PickerAsset>) SelectionItemCollection.getInstance().getSelectedAssets());
    }

    /**
     * Removes any earlier receiver first so repeated calls leave only one registered.
     * "get_location" answers at once with the screen point of the item at the given index;
     * "scroll_to_index" brings that item into view; both indexes default to 0.
     */
    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_location");
        filter.addAction("scroll_to_index");
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("get_location".equals(intent.getAction())) {
                    int index = intent.getIntExtra("get_location_index", 0);
                    Point point = getLocation(index);
                    Intent setLocation = new Intent();
                    setLocation.setAction("set_location");
                    setLocation.putExtra("set_location_data", point);
                    // sendBroadcastSync delivers the reply before this onReceive returns, so the
                    // sender gets the point within its own request.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(setLocation);
                } else if ("scroll_to_index".equals(intent.getAction())) {
                    int index = intent.getIntExtra("scroll_to_index", 0);
                    scrollToIndex(index);
                }
            }
        }, filter);
    }

    /**
     * One intent can carry both a "clickLoading" state and a "clickDoneFlag"; the loading state is
     * handled first, then the done request is checked.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clickDone");
        filter.addAction("clickLoad");
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver = new BroadcastReceiver() {
             @Override
             public void onReceive(Context context, Intent intent) {

                 if (intent.getStringExtra("clickLoading")  !=null) {
                     String stateFlag = intent.getStringExtra("clickLoading");
                     if (!TextUtils.isEmpty(stateFlag)) {
                         // Only the exact values "show" and "dimiss" act; any other value is
                         // ignored, and a missing "msg" falls back to the default text.
                         if (stateFlag.equals("show")) {
                             String msg = intent.getStringExtra("msg");
                             if (TextUtils.isEmpty(msg)) msg = "加载中...";
                             showLoading(getContext(),msg);
                         } else if (stateFlag.equals("dimiss")) {
                             dismissLoading();
                         }
                     }
                 }

                 if (intent.getStringExtra("clickDoneFlag")  ==null) {
                     return;
                 }
                 // 由于多个fragment，必然导致多个receiver收到这个done事件，需要识别出自己！
                 if (intent.getStringExtra("clickDoneFlag").equals(doneTextFlag)) {
                     // 在预览页确认
                     confirmSelection("media_picker_preview");
                 }
             }
         }, filter);
    }

    /**
     * An empty selection does nothing. Otherwise the end is reported with result code 0 and the
     * list, the done button is turned off and queued to turn back on after 200 ms, and the list
     * goes to notifyChosen.
     */
    private void confirmSelection(String strPageName) {
        DebugLogger.logWithTag(TAG, "clickDone==>"+System.currentTimeMillis());

        if (!SelectionItemCollection.getInstance().isEmpty()) {
            List<PickerAsset> pickList = SelectionItemCollection.getInstance().getSelectedAssets();

            reportSelectEnd(strPageName, 0,pickList);

            // 禁用按钮防止连续点击
            selectedPanel.setDoneButtonClickable(false);
            // 延迟200ms
            selectedPanel.setDoneClickableDelayed(true, 200);
            // select result.
            notifyChosen(pickList);
        }
    }

    /***
     * 预览一键成片页面确认选择
     * @param strPageName
     */
    private void confirmPreviewSelection(String strPageName) {
        // Same steps as confirmSelection, but the list goes to notifyPreviewChosen for the
        // one-film flow.
        if (!SelectionItemCollection.getInstance().isEmpty()) {
            List<PickerAsset> pickList = SelectionItemCollection.getInstance().getSelectedAssets();

            reportSelectEnd(strPageName, 0,pickList);

            // 禁用按钮防止连续点击
            selectedPanel.setDoneButtonClickable(false);
            // 延迟200ms
            selectedPanel.setDoneClickableDelayed(true, 200);
            // select result.
            notifyPreviewChosen(pickList);
        }
    }

    /**
     * Builds the report off the calling path through AsyncRunner. A null list, as on back press,
     * sends only duration and resultCode.
     */
    private void reportSelectEnd(final String strPageName, final int resultCode, final List<PickerAsset> pickList) {

        AsyncRunner.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("duration", System.currentTimeMillis() - selectStartTime);
                map.put("resultCode",resultCode);
                if (pickList == null) {
                    MediaUtTracker.trackSelectEvent("selectEnd", strPageName,map);
                } else {
                    JSONArray selectList = new JSONArray();
                    for (PickerAsset asset : pickList) {
                        JSONObject selectJson = new JSONObject();
                        try {
                            selectJson.putOpt("filePath",asset.getPath());
                            selectJson.putOpt("width",asset.getWidth());
                            selectJson.putOpt("height",asset.getHeight());
                            selectJson.putOpt("size",asset.getSize());
                            // type is 0 for video and 1 otherwise; duration is only added for
                            // videos. A JSONException leaves that asset's object partly filled,
                            // but it is still appended.
                            selectJson.putOpt("type",asset.isVideo()?0:1);
                            if (asset.isVideo()) {
                                selectJson.putOpt("duration",asset.getDuration());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        selectList.put(selectJson);
                    }
                    map.put("selectList",selectList.toString());
                    MediaUtTracker.trackSelectEvent("selectEnd", strPageName,map);
                }
            }
        });
    }




    /**
     * The dialog is created once and reused; if it is already showing only the message changes. It
     * cannot be cancelled by the user, so it stays until a "dimiss" broadcast or onDestroy.
     */
    private void showLoading(Context context,String loadingMsg) {

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context, R.style.AppCompatWaitDialogStyle);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(loadingMsg);
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.setMessage(loadingMsg);
            return;
        }
        loadingDialog.setMessage(loadingMsg);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An index past the end of the list returns a target with no name or view set. In the grid
     * branch, findViewByPosition returns null for items not laid out, so the view can be null.
     */
    private SharedElementTarget buildSharedTarget(int pos) {
        SharedElementTarget sharedElementTarget;
        sharedElementTarget = new SharedElementTarget();
        // selectedPanel
        if (fromSelectedPanel) {
            if (pos >= SelectionItemCollection.getInstance().getSelectedAssets().size()) {
                return sharedElementTarget;
            }
            String name = SelectionItemCollection.getInstance().getSelectedAssets().get(pos).getPath();

            sharedElementTarget.setName(name);
            View adapterChooseItemView = selectedPanel.findThumbView(pos);
            sharedElementTarget.setView(adapterChooseItemView);

        } else {
            // files
            if (pos >= currentAssets.size()) {
                return sharedElementTarget;
            }
            String name = currentAssets.get(pos).getPath();
            sharedElementTarget.setName(name);

            if (layoutManager != null)  {
                View adapterChooseItemView = layoutManager.findViewByPosition(pos);
                sharedElementTarget.setView(adapterChooseItemView);
            }
        }
        return sharedElementTarget;

    }

    private void registerSelectionListener() {
        SelectionItemCollection.getInstance().addListener(selectionListener);
    }

    /**
     * Both arrow methods return early when detached, because getResources needs an attached
     * fragment; the closed state restores the gradient background.
     */
    private void setTitleArrowDown() {
        if (!isAdded()) {
            return;
        }
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.picker_icon_down_arrow), null);
        titleLayout.setBackground(getResources().getDrawable(R.drawable.picker_bg_gradient_black));
    }

    private void setTitleArrowUp() {
        if (!isAdded()) {
            return;
        }
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.picker_icon_up_arrow), null);
        // The open state makes the title bar fully opaque black while the popup is shown.
        titleLayout.setBackground(new ColorDrawable(0xff000000));
    }

    /**
     * Does nothing when no lifecycle listener was set.
     */
    private void setLifecycleVisible(boolean visible) {
        if (lifecycleListener != null) {
            if (visible) {
                lifecycleListener.onShow();
            } else {
                lifecycleListener.onHide();
            }
        }
    }

    /**
     * Records which list and index were opened so later shared-element and location requests
     * resolve against the same data. The path at pos is both the "pickerList" extra and the
     * transition name, which buildSharedTarget reproduces on return. "back_to_where" is 1 for the
     * panel and 2 for the grid.
     */
    private void openPreview(boolean fromSelectedPanel, View v, int pos, ArrayList<PickerAsset> data) {
        this.fromSelectedPanel = fromSelectedPanel;
        shareElementIndex = pos;
        MediaUtTracker.trackEvent("clickPreview");
        EventBus.getInstance().postEvent(this, "preview_data", List.class, data, true);
        Intent intent = new Intent(getActivity(), BigViewPreviewActivity.class);
        intent.putExtra("index", pos);
        intent.putExtra("one_film", selectedPanel.isOneFilmHidden());
        ArrayList<String> str=new ArrayList<String>();
        for(PickerAsset pickerAsset: data){
            str.add(pickerAsset.getPath());
        }
        intent.putExtra("pickerList",str.get(pos));
        intent.putExtra("small_width", v.getWidth());
        intent.putExtra("small_height", v.getHeight());
        intent.putExtra("done_text",doneText);
        intent.putExtra("done_text_flag",doneTextFlag = this.toString());
        intent.putExtra("back_to_where", fromSelectedPanel? 1: 2);
        // From Lollipop on, the tapped view animates into the preview and the result comes back to
        // onActivityResult; older versions start it plainly with a fade and no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat compat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(), v, data.get(pos).getPath());
            startActivityForResult(intent, REQUEST_PREVIEW, compat.toBundle());
        } else {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The panel answers for its own thumbnails; in the grid only a bound view holder has a
     * position, so off-screen items give (0, 0).
     */
    private Point getLocation(int index) {
        if (fromSelectedPanel) {
            return selectedPanel.getThumbLocation(index);
        } else {
            //TODO:only visible view can get.
            RecyclerView.ViewHolder viewHolder = recyclerView.getContentView().findViewHolderForAdapterPosition(index);
            if (viewHolder == null) {
                return new Point(0, 0);
            }
            int[] loc = new int[2];
            viewHolder.itemView.getLocationOnScreen(loc);
            return new Point(loc[0], loc[1]);
        }

    }

    /**
     * Follows fromSelectedPanel like getLocation; the grid branch does nothing until the layout
     * manager exists.
     */
    private void scrollToIndex(int index) {
        if (fromSelectedPanel) {
            selectedPanel.scrollToThumb(index);
        } else {
            if (layoutManager != null){
                layoutManager.scrollToPosition(index);}
        }
    }

    /**
     * Empty text is ignored, and the text is stored and applied only once selectedPanel exists;
     * onViewCreated reapplies the argument value.
     */
    public void setDoneText(String text){
        if (!TextUtils.isEmpty(text)) {
            if (selectedPanel !=null) {
                doneText = text;
                selectedPanel.setDoneButtonText(text);
            }
        }
    }

    /**
     * Reads the optional arguments, each left at its field default when no bundle is set, and
     * builds the selection listener so the view setup can register it.
     */
    private void readArguments(){

          // parse argument
        if (getArguments() != null){
            fromSource = getArguments().getString("extra_from");
            doneText= getArguments().getString("extra_done_text");
            businessFrom = getArguments().getString("extra_business_from");
            needPreviewAsset = getArguments().getBoolean("extra_need_preview_asset", true);
        }

        selectionListener = new SelectionItemCollection.SelectionListener() {
            @Override
            public void onItemAdded(PickerAsset item) {
                // 单选的时候直接确认
                if (((MimeType.isImage(item.getMimeType()) && SelectionItemCollection.getInstance().getMaxImageCount() == 1)
                    || (MimeType.isVideo(item.getMimeType()) && SelectionItemCollection.getInstance().getMaxVideoCount() == 1))
                    && isResumed() && isVisible()) {
                    confirmSelection("media_select_list");
                    SelectionItemCollection.getInstance().removeAssetAt(0);
                    return;
                }

                // Otherwise the grid badges, the panel, the done button and the host's next button
                // are refreshed, and the host is told the picker is hidden.
                if (assetAdapter != null) {
                    assetAdapter.notifyDataChangedSafely();
                }

                selectedPanel.addAsset(item);
                updateDoneState();
                if (getActivity() instanceof PickerActivity) {
                    ((PickerActivity) getActivity()).onNextBtnEnable();
                }
                setLifecycleVisible(false);
            }

            @Override
            public void onItemRemoved(PickerAsset item) {
                if (assetAdapter != null) {
                    assetAdapter.notifyDataChangedSafely();
                }
                selectedPanel.removeAsset(item);
                updateDoneState();
                if (getActivity() instanceof PickerActivity) {
                    ((PickerActivity) getActivity()).onNextBtnEnable();
                }
                setLifecycleVisible(false);
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                if (assetAdapter != null) {
                    assetAdapter.notifyDataChangedSafely();
                }
                // After a reorder the panel gets the whole list again so it matches the new order.
                List<PickerAsset> mSelectList = SelectionItemCollection.getInstance().getSelectedAssets();
                selectedPanel.setSelectedItemList(mSelectList);
            }

            @Override
            public void onSelectionCleared() {
                // Clearing can happen after the activity is gone, so it returns before touching
                // views.
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                if (assetAdapter != null) {
                    try {
                        assetAdapter.notifyDataChangedSafely();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With nothing selected the host is told the picker is visible again, the count
                // text is cleared, the done text is restored and the panel is hidden.
                setLifecycleVisible(true);
                selectedPanel.showCountText((String)null);
                setDoneText(doneText);

                if (selectedPanel !=null) selectedPanel.hidePanel();;
            }

            // Done turns on once the count reaches the minimum; e.g. with a minimum of 1, zero
            // items keeps it off and the first added item turns it on.
            void updateDoneState() {
                int selectCount = SelectionItemCollection.getInstance().getSelectedCount();
                boolean enable = selectCount >= SelectionItemCollection.getInstance().getMinCount();
                selectedPanel.setDoneButtonEnable(enable);
                selectedPanel.setDoneButtonClickable(enable);
                selectedPanel.setSelectedCount(selectCount);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        visibleStartTime = SystemClock.elapsedRealtime();
        MediaUtTracker.trackEvent("pageAppear");
        DebugLogger.logMessage("<> page MediaChooseFragment onStart ");
     }

    @Override
    public void onStop() {
        super.onStop();

        DebugLogger.logMessage("<> page MediaChooseFragment onStop ");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogger.logMessage("<> page MediaChooseFragment  onPause ");
        Map<String, Object> map = new HashMap<>(1);
        map.put("duration", SystemClock.elapsedRealtime() - visibleStartTime);
        // Reports the time since onStart, measured on the elapsed-time clock.
        MediaUtTracker.trackEventWithArgs("pageDisappear", map);
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLogger.logMessage("<> page MediaChooseFragment onResume ");
        // Loads only when nothing is loaded yet and storage access is available now;
        // requestStoragePermission may instead show its prompt and return false.
        if ((albumList == null || albumList.isEmpty()) && requestStoragePermission()) {
            if (mediaLoader != null) {
                mediaLoader.load(this, PAGE_SIZE);
                requestMediaLocation();
            }
        }

        // 回来后remove不存在列表
        if (currentAssets != null) {
            List<PickerAsset> deleteList = new ArrayList<>();
            for (int i = 0; i < currentAssets.size(); ++i) {
                PickerAsset asset = currentAssets.get(i);
                File file = new File(asset.getPath());
                if (!file.exists()) {
                    deleteList.add(asset);
                }
            }
            if (deleteList.size() > 0) {
                // No removal happens while selectedPanel is null, so before the view exists the
                // loop is skipped and only the refresh runs.
                if (selectedPanel != null) {
                    for (PickerAsset delAsset : deleteList) {
                        selectedPanel.removeAsset(delAsset);
                        int idx = currentAssets.indexOf(delAsset);
                        currentAssets.remove(delAsset);
                        assetAdapter.getData().remove(delAsset);
                        if (idx >= 0) {
                            assetAdapter.notifyItemRemovedSafely(idx);
                        }
                        SelectionItemCollection.getInstance().removeAsset(delAsset);
                    }
                }
                assetAdapter.notifyDataChangedSafely();
            }
        }

        registerSelectionListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {

            // Back from the preview, the host sees the picker as visible only if nothing is
            // selected.
            setLifecycleVisible(SelectionItemCollection.getInstance().isEmpty());
        }
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onViewCreated; the loader is reset after
        // super.onDestroy.
        dismissLoading();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        super.onDestroy();
        mediaLoader.reset();
    }

    /**
     * loader
     */
    @Override
    public void onLoadSuccess(AlbumList albumList) {
        // Each page delivers a whole AlbumList, and updateContent rebuilds the grid from it rather
        // than appending.
        this.albumList = albumList;

        updateContent();

        if (null != loadingText) {
            loadingText.setVisibility(View.GONE);
        }

        // 复位上拉菊花
        recyclerView.onRefreshComplete();

        // 停止自动加载更多
        if (mediaLoader.getTotalCount() - mediaLoader.getOffset() < 0) {
            recyclerView.pauseAutoLoading();
        } else {
            recyclerView.reopenPullUp();
        }

        if (DebugUtils.isDebugEnabled()) {
            Log.i(TAG," on success item count: "+albumList.getAlbums().size());
        }
    }

    /**
     * Shows the empty view when there are no albums or the first album has no image list.
     * Otherwise the grid shows the selected album, defaulting to album 0; an index past the end,
     * e.g. 5 with 3 albums, leaves the grid empty and the title blank.
     */
    private void updateContent() {
        if (albumList == null || albumList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (albumList.getAlbum(0).getImages() == null) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            currentAssets.clear();
            if (selectedFolderIndex < 0)
                selectedFolderIndex = 0;
            String folderTitle = "";
            if (selectedFolderIndex >= 0 && selectedFolderIndex < albumList.getAlbums().size()) {
                currentAssets.addAll(albumList.getAlbum(selectedFolderIndex).getImages());
                folderTitle = albumList.getAlbum(selectedFolderIndex).getName();
            }
            assetAdapter.setData(folderTitle,currentAssets);
            folderAdapter.setFolders(albumList.getAlbums());
        }
    }

    /**
     * Returns true only when storage access is usable now, logging result 0 with actionType 0.
     * Before Android M that is always true; otherwise WRITE_EXTERNAL_STORAGE is checked.
     */
    private boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (permissionLayout != null) {
                permissionLayout.setVisibility(View.GONE);
            }
            Map<String, Object> map = new HashMap<>(2);
            map.put("result", 0);
            map.put("actionType", 0);
            MediaUtTracker.trackEventWithArgs("requestPermission", map);
            return true;
        }

        ArrayList<String> requestList = new ArrayList<>();
        if (!AppSettingsUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (requestList.size() == 0) {
            if (permissionLayout != null) {
                permissionLayout.setVisibility(View.GONE);
            }
            Map<String, Object> map = new HashMap<>(2);
            map.put("result", 0);
            map.put("actionType", 0);
            MediaUtTracker.trackEventWithArgs("requestPermission", map);
            return true;
        }

        // The prompt path always returns false; loading then starts from onGranted, and a denial
        // shows the permission layout.
        if (!showPermissionPrompt) {
            return false;
        }
        showPermissionPrompt = false;

        String[] permissions = new String[requestList.size()];
        for (int i = 0; i < requestList.size(); ++i) {
            permissions[i] = requestList.get(i);
        }


        WDPermissionCompat.requestFloatTipPermissions(getActivity(),
                                                     getResources().getString(R.string.request_file_storage_tip),
                                                     new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean isFloatDialog, List<String> deniedPermissions) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("result", 0);
                map.put("actionType", 1);
                MediaUtTracker.trackEventWithArgs("requestPermission", map);
                mediaLoader.load(MediaChooseFragment.this, PAGE_SIZE);
                requestMediaLocation();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("result", 1);
                map.put("actionType", 1);
                MediaUtTracker.trackEventWithArgs("requestPermission", map);
                if (null != permissionLayout && null != loadingText) {
                    loadingText.setVisibility(View.GONE);
                    permissionLayout.setVisibility(View.VISIBLE);
                }
            }
        }, permissions);
        return false;
    }

    /**
     * Returns true when no prompt is needed: before Android Q, or when ACCESS_MEDIA_LOCATION is
     * already held. Otherwise it prompts and returns false. Either answer is only reported;
     * nothing is reloaded.
     */
    private boolean requestMediaLocation() {
        if (mediaLocationRequested) {
            return false;
        }
        mediaLocationRequested = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("result", 0);
            map.put("actionType", 0);
            MediaUtTracker.trackEventWithArgs("mediaLocationPermission", map);
            return true;
        }

        if (WDPermissionCompat.hasPermission(getContext(),
                                             Manifest.permission.ACCESS_MEDIA_LOCATION)) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("result", 0);
            map.put("actionType", 0);
            MediaUtTracker.trackEventWithArgs("mediaLocationPermission", map);
            return true;
        }


        WDPermissionCompat.requestFloatTipPermissions(getActivity(),
                                                     getResources().getString(R.string.request_media_location_tip),
                                                     new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean isFloatDialog, List<String> deniedPermissions) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("result", 0);
                map.put("actionType", 1);
                MediaUtTracker.trackEventWithArgs("mediaLocationPermission", map);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("result", 1);
                map.put("actionType", 1);
                MediaUtTracker.trackEventWithArgs("mediaLocationPermission", map);
            }
        }, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION});
        return false;
    }

    @Override
    public WDCaptureAssetType getAssetType() {
        // Identifies this step as the album picker.
        return WDCaptureAssetType.AlbumPicker;
    }

    /**
     * Stores the callback that takes priority in the notify methods and resets the shared default
     * PickerConfig from the given config.
     */
    @Override
    public void execute(ChooseConfig selectConfig, AssetSelectCallback<PickerAsset> assetCallback) {
        this.assetCallback = assetCallback;

        PickerConfig pickerConfig = PickerConfig.resetDefault();
        pickerConfig.pickerRowCount = selectConfig.getPickerRowCount();
        pickerConfig.maxImageCount = selectConfig.getMaxImageCount();
        pickerConfig.maxVideoCount = selectConfig.getMaxVideoCount();
        pickerConfig.maxVideoDuration = selectConfig.getMaxSelectVideoDuration();
        pickerConfig.minVideoDuration = selectConfig.getMinSelectVideoDuration();
        // IMAGE and IMAGE_NO_GIF allow multi-select of images, the latter excluding GIF; VIDEO
        // allows multi-select of MP4 only. Any other type, such as ALL or ALBUM, shows all types
        // in single-select mode.
        if (selectConfig.getMediaAssetType() == WDMediaAssetType.IMAGE) {
            pickerConfig.mimeTypes = MimeType.ofImage();
            pickerConfig.multiSelect = true;
        } else if (selectConfig.getMediaAssetType() == WDMediaAssetType.IMAGE_NO_GIF) {
            pickerConfig.mimeTypes = MimeType.ofImageNoGif();
            pickerConfig.excludedMimeType = MimeType.GIF;
            pickerConfig.multiSelect = true;
        } else if (selectConfig.getMediaAssetType() == WDMediaAssetType.VIDEO) {
            pickerConfig.mimeTypes = MimeType.of(MimeType.MP4);
            pickerConfig.multiSelect = true;
        } else {
            pickerConfig.mimeTypes = MimeType.ofAll();
            pickerConfig.multiSelect = false;
        }
        // 重置最大个数
        SelectionItemCollection.getInstance().setMaxCounts(pickerConfig.maxImageCount, pickerConfig.maxVideoCount);

        reportSelectStart(selectConfig);
    }

    @Override
    public void setLifecycleListener(CaptureLifecycleListener listener) {
        lifecycleListener = listener;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ignored until resumed, so the view and loader exist.
        if (!isResumed()) {
            return;
        }
        if (isVisibleToUser) {
            if (!requestStoragePermission()) {
                return;
            }
            // A visible empty view means nothing has loaded yet, so becoming visible with storage
            // access starts the first page.
            if (emptyView.getVisibility() == View.VISIBLE) {
                // 可见的时候开始加载数据
                mediaLoader.load(this, PAGE_SIZE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 200 is handled, and an empty result array is ignored. One denied entry
        // reports the failure and shows the permission layout; if all are granted, loading starts.
        if (requestCode == 200 && grantResults != null && grantResults.length != 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("result", 1);
                    map.put("actionType", 1);
                    MediaUtTracker.trackEventWithArgs("requestPermission", map);
                    if (null != permissionLayout && null != loadingText) {
                        loadingText.setVisibility(View.GONE);
                        permissionLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
            Map<String, Object> map = new HashMap<>(2);
            map.put("result", 0);
            map.put("actionType", 1);
            MediaUtTracker.trackEventWithArgs("requestPermission", map);
            mediaLoader.load(this, PAGE_SIZE);
        }
    }

    @Override
    public void onShareResult(int requestCode, Intent data) {
        if (data != null) {
            // A missing extra sets index 0, so the return transition maps to the first item.
            shareElementIndex = data.getIntExtra("share_element_index", 0);
        }
    }

    @Override
    public int getTitleRes() {
        // Returns 0 for both title and icon resources; getKey returns a fixed label instead.
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public String getKey() {
        return "相册";
    }
}

/*
 * Runs the media picker page: a title bar with an album dropdown, a tabbed pager of media lists,
 * and a panel of selected items, all tied to a shared singleton selection collection. Arguments
 * are read in onCreate and views are wired in onViewCreated. Once storage permission is granted,
 * album data flows from an activity-scoped view model into the pager adapter and the local
 * pickerAssets list. Selection changes come back through a listener on the collection and update
 * the panel and the surrounding capture flow. Results leave through the callback given to execute,
 * else through the host activity, and the preview screen reports back through local broadcasts and
 * the data source methods.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.jalnelix.android.lib.executor.VExecutorManager;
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
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.choose.ChooseConfig;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.adapter.AlbumFolderAdapter;
import com.jalnelix.android.lib.media.choose.ui.widget.SelectedPanel;
import melrelor.album.Album;
import melrelor.album.AlbumList;
import melrelor.capture.CaptureCallbackProvider;
import melrelor.mediapick.MediaUtTracker;
import melrelor.panel.ItemOperationListener;
import melrelor.preview.PreviewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles: a picker host that supplies tabs and pages, a capture step configured through
 * execute, and a data source that the preview screen queries by position through getItem, getCount
 * and getSelectedCount.
 */
public class ChooseTabFragment extends Fragment implements PickerHost, CaptureFragmentStep<ChooseConfig, AssetSelectCallback<PickerAsset>>, PickerDataSource {
    private static final String TAG = "MediaChooseFragment";
    /**
     * Request code for the preview activity. onActivityResult reacts only to this code, and only
     * the shared-element launch path in openPreview uses it.
     */
    private static final int REQUEST_PREVIEW = 0x0001;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ChooseFragmentAdapter pagerAdapter;

    private SelectionItemCollection.SelectionListener selectionListener;
    /**
     * Set on the first call to requestMediaLocationPermission, so that permission is asked for at
     * most once for each fragment instance, even though both the immediate-grant path and the
     * grant callback call it.
     */
    private boolean mediaLocationRequested = false;

    private View emptyView;


    private ChooseViewModel chooseViewModel;
    private TextView albumSelectView;
    private CreateTopToolBar titleBar;
    private View titleLayout;
    private View tabPageLayout;
    /**
     * Dropdown of album folders backed by albumAdapter. Picking a folder makes that album current
     * in the view model and replaces pickerAssets with its contents.
     */
    private PendingFrame albumPopup;
    private AlbumFolderAdapter albumAdapter;
    /**
     * Set by execute. While it is null, every result and cancel is routed to the host activity
     * instead.
     */
    private AssetSelectCallback<PickerAsset> captureCallback;
    /**
     * Set by handleEvent and told through notifyFlowState whenever the selection becomes empty or
     * non-empty.
     */
    private CaptureLifecycleListener flowListener;
    private long pageStartTime;
    private String fromSource,businessFrom;
    private String doneText;
    private SelectedPanel selectedPanel;
    /**
     * Position of the item whose view is shared with the preview transition. openPreview sets it,
     * onPreviewResult overwrites it with the preview's reported index, and getSelectedCount
     * returns it.
     */
    private int shareElementIndex;
    /**
     * Where the preview asked to return to: 0 until onPreviewResult runs, then the value the
     * preview sent, or 2 if it sent none. getCount returns it.
     */
    private int backToWhere;
    /**
     * Chooses which list getItem resolves positions against: the selected items when true, the
     * current album's assets when false.
     */
    private boolean fromSelectedList;
    private BroadcastReceiver localReceiver;
    private BroadcastReceiver doneReceiver;
    /**
     * This fragment's toString, passed to the preview as done_text_flag. A done broadcast carrying
     * the same string is the only one that makes this fragment finish the selection.
     */
    private String doneTextFlag;

    private ProgressDialog progressDialog;
    /**
     * Epoch millis recorded by reportSelectStart. reportSelectEnd measures the selectEnd duration
     * from it.
     */
    private long selectStartTime;
    /**
     * Mirror of the current album's assets. It is refilled whenever the album changes, read by
     * getItem, and pruned of deleted files in onResume.
     */
    private final ArrayList<PickerAsset> pickerAssets = new ArrayList<>();
    /**
     * Used only by getItem to find the on-screen view for an album position. While it is null,
     * album preview items carry no view.
     */
    private RecyclerView.LayoutManager layoutManager = null;
    private TextView loadingView = null;
    private View permissionLayout = null;
    /**
     * From extra_only_show_all. It hides the tab strip and is passed to the pager adapter.
     */
    private boolean onlyShowAll = false;

    /**
     * Standard factory. The bundle becomes the fragment arguments, and onCreate reads them later
     * through readArguments.
     */
    public static ChooseTabFragment newInstance(Bundle params) {
        ChooseTabFragment fragment = new ChooseTabFragment();
        fragment.setArguments(params);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated: readArguments also builds selectionListener, and
        // registerSelectionListener calls hashCode on it, so skipping this would throw.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout = view.findViewById(R.id.choose_title_layout);
        titleBar = view.findViewById(R.id.choose_title_bar);
        // Applies the status bar height as top padding only when it differs from the current
        // padding by more than 10 px and is positive. For example, a 72 px bar with 60 px padding
        // differs by 12, so the padding becomes 72; with 66 px padding the difference is only 6,
        // so the layout is left as is.
        int stateHeight = ScreenUtils.getStatusBarHeight(getActivity());
        if (Math.abs(stateHeight - titleLayout.getPaddingTop()) > 10 && stateHeight > 0) {
            titleLayout.setPadding(0, stateHeight, 0, 0);
        }

        tabLayout = view.findViewById(R.id.choose_tab_layout);

        // With only the "all" page shown, the tab strip would carry a single tab, so it is removed
        // from layout entirely.
        if (onlyShowAll) {
            // 只显示全部tab
            tabLayout.setVisibility(View.GONE);
        }

        // Overlay shown when storage permission is denied. Tapping it, or its button, opens the
        // app's system settings page.
        permissionLayout = view.findViewById(R.id.permission_layout);
        permissionLayout.setOnClickListener(this::onPermissionClick);

        TextView requestPermissionBtn = view.findViewById(R.id.request_permission_btn);
        requestPermissionBtn.setOnClickListener(this::onRequestPermissionClick);

        viewPager = view.findViewById(R.id.choose_view_pager);
        // Turns off the framework's saving and restoring of the pager's view state. The page shown
        // after recreation comes from initialPosition instead.
        viewPager.setSaveEnabled(false);
        tabPageLayout = view.findViewById(R.id.tab_page_layout);
        // Kept hidden until the album list first arrives; onAlbumsLoaded then shows it and hides
        // the loading text.
        tabPageLayout.setVisibility(View.GONE);

        // Inflated without a parent, so its layout is decided by the title bar's addCenterView
        // rather than by attaching to a root.
        albumSelectView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choose_media_album_select_tool, null);
        titleBar.addCenterView(albumSelectView);

        selectedPanel = getView().findViewById(R.id.choose_selected_panel);

        loadingView = getView().findViewById(R.id.image_loading);
        // Needs selectedPanel to be set first, and also relies on businessFrom having been read in
        // onCreate to decide whether the one-film button appears.
        setupSelectedPanel();

        emptyView = view.findViewById(R.id.empty_view);

        albumAdapter = new AlbumFolderAdapter(getActivity());
        albumPopup = new PendingFrame(getActivity(), albumAdapter);

        albumSelectView.setOnClickListener(this::onAlbumSelectClick);

        // setDoneText stores and applies text only when the panel exists, so this call after the
        // panel lookup is what pushes the extra_done_text argument onto the button.
        if (!TextUtils.isEmpty(doneText)) {
            setDoneText(doneText);
        }

        // chooseViewModel is already set whenever this listener fires, because folders reach
        // albumAdapter only in onAlbumsLoaded, which observeViewModel registers, and the popup
        // opens only when the adapter has folders.
        albumPopup.setListener(new PendingFrame.FolderSelectListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                albumPopup.dismiss();
                Album album = albumAdapter.getFolder(position);
                pickerAssets.clear();
                pickerAssets.addAll(album.getAssets());
                // Publishing the album through the view model is what makes the pages show the new
                // folder. pickerAssets is updated just before so that getItem and the pages agree
                // on positions.
                chooseViewModel.getCurrentAlbumLiveData().setValue(album);
                albumSelectView.setText(album.getName());
            }

            @Override
            public void onDismissed() {
                // Fires on any dismissal, including a tap outside the popup, so the arrow and
                // background always return to the closed state.
                showDownArrow();
            }
        });

        titleBar.setLeftViewClickListener(this::onBackClick);

        // Registers for selection changes and local broadcasts before any data loads, so
        // selections made on the first page are reflected in the panel.
        registerSelectionListener();
        registerReceivers();
        // With write permission already held, albums load at once and the media-location request
        // follows. Otherwise requestStoragePermission asks first, and its grant callback runs the
        // same two steps.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            observeViewModel();
            requestMediaLocationPermission();
        } else {
            requestStoragePermission();
        }
        DebugLogger.logMessage("<> page ChooseTabFragment  onViewCreated");
        // Makes the selected tab's label bold and the others normal. The label is taken to be the
        // first TextView child of the tab's view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(true, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(false, tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            private void updateTabStyle(boolean isSelected, TabLayout.Tab tab) {
                // Returns without change when the tab has no view group or no TextView child, so
                // custom tab views are left untouched.
                if (tab == null || !(tab.view instanceof ViewGroup)) {
                    return;
                }
                ViewGroup tabView = (ViewGroup) tab.view;
                TextView textView = null;
                for (int i = 0; i < tabView.getChildCount(); i++) {
                    View childAt = tabView.getChildAt(i);
                    if (childAt instanceof TextView) {
                        textView = (TextView) childAt;
                        break;
                    }
                }
                if (textView == null) {
                    return;
                }
                if (isSelected) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });
    }

    /**
     * Both this overlay tap and the button below lead to system settings, because a denied
     * permission can no longer be granted from inside the app's prompt here.
     */
    private void onPermissionClick(View view) {
        AppSettingsUtils.openAppSettings(getActivity());
    }

    private void onRequestPermissionClick(View view) {
        AppSettingsUtils.openAppSettings(getActivity());
    }

    private void onAlbumSelectClick(View view) {
        // Opens the dropdown only when it is closed and at least one folder is loaded. In every
        // other case, including a tap on an empty list, it closes the popup and resets the arrow.
        if (!albumPopup.isShowing() && albumAdapter.getCount() > 0) {
            showUpArrow();
            albumPopup.showAsDropDown(view, 0, 0);
        } else {
            showDownArrow();
            albumPopup.dismiss();
        }
    }

    /**
     * Back cancels the capture, reports selectEnd with resultCode 2 and no asset list, and then
     * finishes the host activity. Nothing happens if the fragment is already detached.
     */
    private void onBackClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            cancelCapture(activity);
            reportSelectEnd("media_select_list", 2, null);
            activity.finish();
        }
    }

    private void observeViewModel() {
        // The view model is scoped to the activity, so the same instance outlives this fragment's
        // view and is shared with anything else that obtains it from that activity. Each call adds
        // another observer, which is why onResume calls this only while chooseViewModel is null.
        chooseViewModel = new ViewModelProvider(getActivity()).get(ChooseViewModel.class);

        chooseViewModel.getAlbumListLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onAlbumsLoaded((AlbumList) o);
            }

            public void onAlbumsLoaded(AlbumList albumList) {
                Log.i(TAG, "ChooseViewModel size: ");
                tabPageLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // The pager and tab mediator are built only for the first list delivered to each
                // view. Later emissions only reveal the page and hide the loading text.
                // onDestroyView clears the adapter so that a recreated view gets a fresh one.
                if (pagerAdapter == null) {
                    pagerAdapter = new ChooseFragmentAdapter(onlyShowAll, getArguments(), ChooseTabFragment.this);
                    viewPager.setAdapter(pagerAdapter);
                    TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> bindTabText(tab, position));
                    tabLayoutMediator.attach();

                    // The first album becomes current, pickerAssets mirrors its assets, and the
                    // dropdown receives every album. A null or empty list leaves no current album
                    // and an empty dropdown.
                    if (albumList != null && !albumList.isEmpty()) {
                        chooseViewModel.getCurrentAlbumLiveData().setValue(albumList.getAlbum(0));
                        pickerAssets.clear();
                        pickerAssets.addAll(albumList.getAlbum(0).getAssets());
                        albumAdapter.setFolders(albumList.getAlbums());
                    }
                    // Posted so that the page switch runs after the adapter and mediator have
                    // attached. initialPosition comes from the position argument and is 0 by
                    // default.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(initialPosition);
                        }
                    });
                }
            }

            private void bindTabText(TabLayout.Tab tab, int position) {
                tab.setText(getTabTitle(position));
            }
        });
    }

    /**
     * Cancel routing: the execute callback when set; otherwise the activity's
     * CaptureCallbackProvider. PickerActivity.sendCancelResult is reached only when getting or
     * calling that provider's callback throws. An activity that is neither type receives nothing.
     */
    private void cancelCapture(FragmentActivity activity) {
        if (captureCallback == null) {
            try {
                if (activity instanceof CaptureCallbackProvider) {
                    CaptureCallbackProvider callbackProvider = (CaptureCallbackProvider) activity;
                    callbackProvider.getCaptureCallback().onCancel();
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (activity instanceof PickerActivity) {
                    PickerActivity pickerActivity = (PickerActivity) activity;
                    pickerActivity.sendCancelResult();
                }
            }
        } else {
            captureCallback.onCancel();
        }
    }

    /**
     * Delivery order: the execute callback, then the activity's CaptureCallbackProvider.
     * PickerActivity.sendChooseResult is used only when fromSource is non-empty and the provider
     * is absent or threw.
     */
    private void sendSelectResult(List<PickerAsset> assetList) {
        if (captureCallback != null) {
            captureCallback.onSelectDone(assetList);
        } else {
            Activity activity = getActivity();
            try {
                if (activity instanceof CaptureCallbackProvider) {
                    CaptureCallbackProvider callbackProvider = (CaptureCallbackProvider) activity;
                    callbackProvider.getCaptureCallback().onSelectDone(assetList);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(fromSource)) {
                if (activity instanceof PickerActivity) {
                    PickerActivity pickerActivity = (PickerActivity) activity;
                    pickerActivity.sendChooseResult();
                }
            }
        }
    }

    /**
     * Same routing as sendSelectResult, but for the one-film path through onOneFilmDone. The
     * PickerActivity fallback still sends the ordinary choose result.
     */
    private void sendPreviewResult(List<PickerAsset> assetList) {
        if (captureCallback != null) {
            captureCallback.onOneFilmDone(assetList);
        } else {
            Activity activity = getActivity();
            try {
                if (activity instanceof CaptureCallbackProvider) {
                    CaptureCallbackProvider callbackProvider = (CaptureCallbackProvider) activity;
                    callbackProvider.getCaptureCallback().onOneFilmDone(assetList);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(fromSource)) {
                if (activity instanceof PickerActivity) {
                    PickerActivity pickerActivity = (PickerActivity) activity;
                    pickerActivity.sendChooseResult();
                }
            }
        }
    }

    private void reportSelectStart(ChooseConfig config) {
        // The start time is recorded before the null check, so selectEnd durations are measured
        // even when no config was supplied.
        selectStartTime = System.currentTimeMillis();
        if (config == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Total capacity is the sum of both limits; for example, 9 images and 1 video report 10.
        map.put("canSelectCount", config.getMaxImageCount() + config.getMaxVideoCount());
        map.put("minVIdeoDuration", config.getMinSelectVideoDuration());
        map.put("maxVIdeoDuration", config.getMaxSelectVideoDuration());
        map.put("minImageWidth", config.getMinImageWidth());
        map.put("minImageHeight", config.getMinImageHeight());
        map.put("maxImageWidth", config.getMaxImageWidth());
        map.put("maxImageHeight", config.getMaxImageHeight());
        int selectMode;
        // Maps the asset type to the reported mode. For example, IMAGE_NO_GIF gives 2, ALL gives
        // 0, VIDEO_TEMPLATE gives 3, and VIDEO, which is not listed, falls to 1.
        switch (config.getMediaAssetType()) {
            case IMAGE:
            case IMAGE_NO_GIF:
                selectMode = 2;
                break;
            case ALBUM:
            case ALL:
                selectMode = 0;
                break;
            case VIDEO_TEMPLATE:
                selectMode = 3;
                break;
            default:
                selectMode = 1;
                break;
        }
        map.put("selectMode", selectMode);
        MediaUtTracker.trackPageEvent("selectStart","media_select_list",map);
    }

    private void setupSelectedPanel() {

        // The panel starts visible only if the shared collection already holds items when the view
        // is created, for example selections kept from an earlier screen.
        if (SelectionItemCollection.getInstance().isEmpty()) {
            selectedPanel.hidePanel();
        } else {
            selectedPanel.setVisibility(View.VISIBLE);
        }

        // Tapping a selected thumbnail opens the preview over the selected list, with positions
        // counted in the panel's order.
        selectedPanel.setOnItemClickListener((itemView, position) -> onItemClick(itemView, position));

        // done or onefilm button
        selectedPanel.setOnSelectDoneClickListener(new SelectedPanel.SelectDoneListener() {
            @Override
            public void onDoneClick(View v) {
                // next btn
                MediaUtTracker.trackEvent("clickNext");
                finishSelect("media_select_list");
            }

            @Override
            public void onOneFilmClick(View v) {
                // onefilm btn
                HashMap<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("count", SelectionItemCollection.getInstance().getSelectedCount());
                UtReporter.trackClick(UtEvent.DEFAULT_EVENT_ID, "one_film_button_click", "media_select_list", paramMap);
                finishPreview("media_select_list");
            }
        });

        selectedPanel.setOnItemOperationListener(new ItemOperationListener() {
            @Override
            public void onItemMove(RecyclerView parent, int from, int to) {
                // move
                SelectionItemCollection.getInstance().moveAsset(from, to);
            }

            @Override
            public void onItemExchange(int from, int to) {
                // exchange
                MediaUtTracker.trackEvent("exchangeAction");
                SelectionItemCollection.getInstance().notifyItemMoved(from, to);
            }

            @Override
            public void onItemDelete(int pos) {
                // delete
                MediaUtTracker.trackEvent("clickDelete");
                SelectionItemCollection.getInstance().removeAssetAt(pos);
            }
        });

        // The one-film button is hidden inside PickerActivity. Elsewhere it shows only when
        // businessFrom is non-empty and is a substring of the cloud config string under oneFilm,
        // and the asset type argument is not IMAGE or ALBUM.
        if (getActivity() instanceof PickerActivity) {
            selectedPanel.hideOneFilm();
        } else if (!TextUtils.isEmpty(businessFrom) && CloudConfig2.getString("oneFilm","").contains(businessFrom)) {

            if (getArguments() != null) {
                // Defaults to IMAGE's ordinal, so a bundle without extra_asset_type hides the
                // button. A missing bundle, on the other hand, shows it.
                int type = getArguments().getInt("extra_asset_type", WDMediaAssetType.IMAGE.ordinal());
                if(type == WDMediaAssetType.IMAGE.ordinal() || type == WDMediaAssetType.ALBUM.ordinal()) {
                    selectedPanel.hideOneFilm();
                } else {
                    selectedPanel.showOneFilm("media_select_list");
                }
            } else {
                selectedPanel.showOneFilm("media_select_list");
            }
        } else {
            selectedPanel.hideOneFilm();
        }
    }

    private void onItemClick(View view, int position) {
        // Selected items are previewed from the panel's own list, so fromSelectedList becomes true
        // and getItem resolves positions there.
        openPreview(true, view, position, (ArrayList<PickerAsset>)SelectionItemCollection.getInstance().getSelectedAssets());
    }

    private void registerReceivers() {
        // Drops any earlier receiver first, so calling this again leaves exactly one registered
        // instance.
        if (doneReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(doneReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clickDone");
        intentFilter.addAction("clickOneFilmDone");
        intentFilter.addAction("clickLoad");
        doneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // clickOneFilmDone finishes the one-film path. Every other action, clickDone or
                // clickLoad, runs both the loading check and the done-flag check independently, so
                // one intent can toggle the dialog and finish the selection.
                if (intent.getAction() != null && TextUtils.equals(intent.getAction(),"clickOneFilmDone")) {
                    //大图预览页点击 一键成片 Done;
                    finishPreview("media_picker_preview");
                } else {
                    if (intent.getStringExtra("clickLoading") != null) {
                        String state = intent.getStringExtra("clickLoading");
                        if(!TextUtils.isEmpty(state)){
                            // clickLoading set to show opens the dialog with the msg extra or a
                            // default text; dismiss closes it. Any other value is ignored.
                            if(state.equals("show")){
                                String msg = intent.getStringExtra("msg");
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "加载中...";
                                }
                                showLoading(getContext(), msg);
                            }else if(state.equals("dismiss")){
                                dismissLoading();
                            }
                        }
                    }
                    String flag = intent.getStringExtra("clickDoneFlag");
                    if (!TextUtils.isEmpty(flag)) {
                        // Only the fragment whose toString went out as done_text_flag in
                        // openPreview reacts, so a done tap in a preview finishes just the page
                        // that opened it.
                        if(TextUtils.equals(ChooseTabFragment.this.toString(), flag)){
                            finishSelect("media_picker_preview");
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(doneReceiver, intentFilter);
    }

    /**
     * Does nothing on an empty selection. Otherwise it reports selectEnd with resultCode 0 before
     * the result is handed off.
     */
    private void finishSelect(String source) {
        DebugLogger.logWithTag(TAG,"clickDone==>"+System.currentTimeMillis());
        if (!SelectionItemCollection.getInstance().isEmpty()) {
            List<PickerAsset> assetList = SelectionItemCollection.getInstance().getSelectedAssets();
            reportSelectEnd(source, 0, assetList);

            // Disables the done button and re-enables it after 200 ms, so a double tap cannot
            // deliver the result twice in quick succession.
            selectedPanel.setDoneButtonClickable(false);
            selectedPanel.setDoneClickableDelayed(true, 200);
            sendSelectResult(assetList);
        }
    }

    private void finishPreview(String source) {
        // Mirrors finishSelect, including the 200 ms done-button lockout, but delivers through the
        // one-film route.
        if (!SelectionItemCollection.getInstance().isEmpty()) {
            List<PickerAsset> assetList = SelectionItemCollection.getInstance().getSelectedAssets();
            reportSelectEnd(source, 0, assetList);

            selectedPanel.setDoneButtonClickable(false);
            selectedPanel.setDoneClickableDelayed(true, 200);
            sendPreviewResult(assetList);
        }
    }

    /**
     * Builds and sends the event on the IO executor. selectStartTime is read when the task runs,
     * not when it is queued.
     */
    private void reportSelectEnd(String source, int resultCode, List<PickerAsset> list) {
        VExecutorManager.INSTANCE.io().submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("duration", System.currentTimeMillis() - selectStartTime);
                map.put("resultCode", resultCode);
                // A null list, as sent from the back button, reports only the duration and result
                // code.
                if (list == null) {
                    MediaUtTracker.trackPageEvent("selectEnd", source, map);
                    return;
                }
                JSONArray jsonArray = new JSONArray();
                for (PickerAsset asset : list) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("filePath", asset.getPath());
                        jsonObject.putOpt("width", asset.getWidth());
                        jsonObject.putOpt("height", asset.getHeight());
                        jsonObject.putOpt("size", asset.getSize());
                        // type is 0 for video and 1 for anything else; duration is added only for
                        // videos. A JSONException leaves the partly filled object, which is still
                        // appended.
                        jsonObject.putOpt("type", asset.isVideo() ? 0 : 1);
                        if (asset.isVideo()) {
                            jsonObject.putOpt("duration", asset.getDuration());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                map.put("selectList", jsonArray.toString());
                MediaUtTracker.trackPageEvent("selectEnd", source, map);
            }
        });
    }

    private void showLoading(Context context,String msg){
        if (progressDialog == null) {
            // Built once with the first message. It cannot be cancelled by back or by an outside
            // tap, so only dismissLoading closes it, either through the dismiss broadcast or in
            // onDestroy.
            progressDialog = new ProgressDialog(context, R.style.AppCompatWaitDialogStyle);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(msg);
        }
        // While the dialog is on screen, a repeated show request only swaps its text.
        if (progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog.show();
        }
    }

    private void dismissLoading(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves a preview position to its path and view. A position past the end of the active list
     * returns an empty item. A view comes from the panel thumbnail in selected mode, or from
     * layoutManager in album mode when it is set.
     */
    @Override
    public PreviewItem getItem(int position) {
        PreviewItem item = new PreviewItem();

        if (fromSelectedList) {
            // retrieve from selected assets
            if (position >= SelectionItemCollection.getInstance().getSelectedAssets().size()) {
                return item;
            }

            String path = SelectionItemCollection.getInstance().getSelectedAssets().get(position).getPath();
            item.setPath(path);

            View view = selectedPanel.findThumbView(position);
            item.setView(view);

        } else {
            if (position >= pickerAssets.size()) return item;

            item.setPath(pickerAssets.get(position).getPath());

            // retrieve from album assets
            if (layoutManager != null) {
                View view = layoutManager.findViewByPosition(position);
                item.setView(view);
            }
        }

        return item;
    }

    private void registerSelectionListener() {
        // Added at the front of the collection's listeners. It is added on view creation and on
        // every resume and removed in onStop, so a stopped fragment does not react to changes made
        // elsewhere.
        DebugLogger.logMessage("<> ChooseTabFragment setSelectionListener "+selectionListener.hashCode());
        SelectionItemCollection.getInstance().addListenerFirst(selectionListener);
    }

    private void notifyFlowState(boolean isEmpty) {
        // Without a listener from handleEvent, selection-state changes are simply not forwarded.
        if (flowListener != null) {
            if (isEmpty) {
                flowListener.onSelectionEmpty();
            } else {
                flowListener.onSelectionNotEmpty();
            }
        }
    }

    private void openPreview(boolean fromSelectedList, View view, int position, ArrayList<PickerAsset> previewList) {
        // Recorded before launch so that getItem and onItemRemoved know which list the preview is
        // browsing, and which thumbnail the transition starts from.
        this.fromSelectedList = fromSelectedList;
        shareElementIndex = position;
        MediaUtTracker.trackEvent("clickPreview");
        // Hands the whole preview list to the preview screen through the event bus under
        // preview_data. Only the clicked path goes in the intent.
        EventBus.getInstance().postEvent(this, "preview_data", List.class, previewList, true);
        Intent intent = new Intent(getActivity(), BigViewPreviewActivity.class);
        intent.putExtra("index", position);
        intent.putExtra("one_film",selectedPanel.isOneFilmHidden());

        List<String> itemList = new ArrayList<>();
        for (PickerAsset asset : previewList) {
            itemList.add(asset.getPath());
        }
        // pickerList is set only when the position is in range, so an out-of-range index opens the
        // preview without it.
        if (itemList.size() > position) {
            intent.putExtra("pickerList",itemList.get(position));
        }

        intent.putExtra("small_width", view.getWidth());
        intent.putExtra("small_height",view.getHeight());
        intent.putExtra("done_text", doneText);
        doneTextFlag = toString();
        intent.putExtra("done_text_flag",doneTextFlag);
        // back_to_where is 1 for a preview of the selected panel and 2 for an album preview. The
        // preview can send this back through onPreviewResult.
        if (this.fromSelectedList) {
            intent.putExtra("back_to_where",1);
        }else {
            intent.putExtra("back_to_where",2);
        }

        // With a valid position on Lollipop and above, the clicked view is a shared element named
        // by the asset path, and the launch is for a result. Otherwise it starts plainly with a
        // fade and requests no result, so onActivityResult is not reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && previewList.size() > position) {
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, previewList.get(position).getPath());
            startActivityForResult(intent, REQUEST_PREVIEW, compat.toBundle());
        } else {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Ignores empty text and also does nothing while the panel is missing, so the stored doneText
     * changes only when it can also be shown.
     */
    public void setDoneText(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (!(this.selectedPanel == null || text == null)) {
                this.doneText = text;
                this.selectedPanel.setDoneButtonText(text);
            }
        }
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Reads extra_from, which gates the PickerActivity result fallback, and
            // extra_done_text, extra_business_from, extra_only_show_all and position. Missing keys
            // leave null strings, false and 0.
            this.fromSource = arguments.getString("extra_from");
            this.doneText = arguments.getString("extra_done_text");
            this.businessFrom = arguments.getString("extra_business_from");
            this.onlyShowAll = arguments.getBoolean("extra_only_show_all", false);
            // initialPosition's field initializer runs during construction, before onCreate, so
            // the value read here is not reset by the declaration at the bottom of the class.
            initialPosition = getArguments().getInt("position", 0);
        }
        // The listener is created once for each fragment, so the same instance can be added in
        // onResume and removed in onStop.
        selectionListener = new SelectionItemCollection.SelectionListener() {
            @Override
            public void onSelectionCleared() {
                // Skips callbacks that arrive after the activity is gone, because they would touch
                // views that no longer exist.
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                notifyFlowState(true);
                setDoneText(doneText);
                if (selectedPanel != null) {
                    selectedPanel.hidePanel();
                }
                selectedPanel.showCountText(null);
            }

            @Override
            public void onItemAdded(PickerAsset asset) {
                // Single-pick shortcut, with && binding tighter than ||. If the added asset is an
                // image and images are capped at 1, or a video and videos are capped at 1, and
                // this fragment is resumed and visible, the result is sent at once. For example,
                // with a cap of 1 image, tapping a photo sends a one-item list and then clears
                // index 0, without ever adding it to the panel.
                if (MimeType.isImage(asset.getMimeType()) && SelectionItemCollection.getInstance().getMaxImageCount() == 1 ||
                        MimeType.isVideo(asset.getMimeType()) && SelectionItemCollection.getInstance().getMaxVideoCount() == 1) {

                    if (isResumed() && isVisible()) {
                        // 只有一条时，直接发送
                        finishSelect("media_select_list");
                        SelectionItemCollection.getInstance().removeAssetAt(0);
                        return;
                    }
                }
                // The normal path adds the asset to the panel, recomputes the done button, lets
                // PickerActivity enable its next button, and tells the flow that the selection is
                // non-empty.
                selectedPanel.addAsset(asset);
                refreshDoneState();
                if (getActivity() instanceof PickerActivity) {
                    ((PickerActivity) getActivity()).onNextBtnEnable();
                }
                notifyFlowState(false);
            }

            @Override
            public void onItemRemoved(PickerAsset asset) {
                selectedPanel.removeAsset(asset);
                // After removing an image or GIF while at least one item remains, shows the count
                // tip formatted with the image cap.
                if (SelectionItemCollection.getInstance().getSelectedCount() >= 1
                        && (asset.isGif() || asset.isImage())) {
                    String tips = String.format(getResources().getString(R.string.choose_select_picture_count_tips), SelectionItemCollection.getInstance().getMaxImageCount());
                    selectedPanel.showCountText(tips);
                }
                refreshDoneState();
                if (getActivity() instanceof PickerActivity) {
                    ((PickerActivity) getActivity()).onNextBtnEnable();
                }
                notifyFlowState(false);
            }

            @Override
            public void onItemMoved(int from, int to) {
                List<PickerAsset> list = SelectionItemCollection.getInstance().getSelectedAssets();
                // Replaces the panel's whole list with the collection's order instead of moving a
                // single row.
                selectedPanel.setSelectedItemList(list);
            }

            // Done is enabled and clickable only when the count reaches the collection's minimum;
            // for example, with a minimum of 2 and one item selected, it stays off.
            void refreshDoneState() {
                int count = SelectionItemCollection.getInstance().getSelectedCount();
                boolean enabled = count >= SelectionItemCollection.getInstance().getMinCount();
                selectedPanel.setDoneButtonEnable(enabled);
                selectedPanel.setDoneButtonClickable(enabled);
                selectedPanel.setSelectedCount(count);
            }
        };
    }

    private void showDownArrow() {
        // getResources requires an attached fragment, so a dismissal that arrives after detach is
        // ignored. The closed state uses the down arrow over a gradient background.
        if (!isAdded()) {
            return;
        }
        albumSelectView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.picker_icon_down_arrow), null);
        titleLayout.setBackground(getResources().getDrawable(R.drawable.picker_bg_gradient_black));
    }

    private void showUpArrow() {
        if (!isAdded()) {
            return;
        }
        // While the dropdown is open, the title turns solid black with an up arrow.
        albumSelectView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.picker_icon_up_arrow), null);
        titleLayout.setBackground(new ColorDrawable(Color.BLACK));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start of the visible interval that onPause reports as the pageDisappear duration.
        pageStartTime = SystemClock.elapsedRealtime();
        MediaUtTracker.trackEvent("pageAppear");
        DebugLogger.logMessage("<> page ChooseTabFragment onStart "+hashCode());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops selection callbacks while the page is off screen. onResume registers the same
        // listener again.
        SelectionItemCollection.getInstance().removeListener(selectionListener);
        DebugLogger.logMessage("<> page ChooseTabFragment onStop "+ selectionListener.hashCode() + hashCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogger.logMessage("<> page ChooseTabFragment  onPause ");

        Map<String, Object> map = new HashMap<>(1);
        // Elapsed real time is unaffected by wall-clock changes, so the duration stays correct if
        // the user changes the clock.
        map.put("duration", SystemClock.elapsedRealtime() - pageStartTime);
        MediaUtTracker.trackEventWithArgs("pageDisappear", map);

    }

    @Override
    public void onResume() {
        super.onResume();
        registerSelectionListener();
        DebugLogger.logMessage("<> page ChooseTabFragment onResume "+ selectionListener.hashCode() + hashCode());
        // Covers a permission granted from system settings while the page was away: if read access
        // is now held and no view model was observed yet, albums load and the overlay is hidden.
        if (AppSettingsUtils.hasPermission((Context) getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // 之前未授权
            if (chooseViewModel == null) {
                observeViewModel();
                permissionLayout.setVisibility(View.GONE);
            }
        }
        // Collects assets of the current album whose files no longer exist and removes each one
        // from the panel, pickerAssets, the current album's list and the shared selection.
        // chooseViewModel is set whenever pickerAssets has entries, since it is filled only from
        // the view model's albums.
        if (pickerAssets != null) {
            List<PickerAsset> pickerAssetList = new ArrayList<>();
            boolean isRemoveAsset = false;
            for (int i = 0; i < pickerAssets.size(); i++) {
                PickerAsset pickerAsset = pickerAssets.get(i);
                File file = new File(pickerAsset.getPath());
                if (!file.exists()) {
                    pickerAssetList.add(pickerAsset);
                }
            }
            if (pickerAssetList.size() > 0 && selectedPanel != null) {
                for (PickerAsset asset : pickerAssetList) {
                    selectedPanel.removeAsset(asset);
                    int index = pickerAssets.indexOf(asset);
                    pickerAssets.remove(asset);
                    isRemoveAsset = chooseViewModel.getCurrentAlbumLiveData().getValue().getAssets().remove(asset);
                    SelectionItemCollection.getInstance().removeAsset(asset);
                }
                // isRemoveAsset holds the result of the last removal from the album list. When it
                // is true, the same album is posted again so that observers redraw without the
                // deleted files.
                if (isRemoveAsset) {
                    chooseViewModel.getCurrentAlbumLiveData().setValue(chooseViewModel.getCurrentAlbumLiveData().getValue());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            // The selection may have changed inside the preview, so the flow is re-synchronized
            // with the collection's current emptiness.
            notifyFlowState(SelectionItemCollection.getInstance().isEmpty());
        }
    }


    @Override
    public void onDestroy() {
        dismissLoading();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        // Unregisters both receiver fields from the local broadcast manager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(doneReceiver);
        super.onDestroy();
        DebugLogger.logMessage("<> ChooseTabFragment onDestroy");
    }

    /**
     * Returns false when a prompt was launched, and true when write access is already held or the
     * device is below Android M. In the requestPermission events, actionType is 1 only when the
     * user answered a prompt, and result is 1 only on denial.
     */
    private boolean requestStoragePermission() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] needPermissions = null;
            List<String> needPermissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (needPermissionList.size() != 0) {
                needPermissions = new String[needPermissionList.size()];
                for (int i = 0; i < needPermissionList.size(); i++) {
                    needPermissions[i] = needPermissionList.get(i);
                }
                //申请SDCard写入权限
                WDPermissionCompat.requestFloatTipPermissions(getActivity(), getResources().getString(R.string.request_file_storage_tip), new OnFloatTipPermissionCallback() {
                    @Override
                    public void onGranted(boolean granted, List<String> grantedList) {
                        // On grant, loading is shown and the overlay hidden, then albums load, and
                        // only after that is media location asked for.
                        loadingView.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        //埋点 用户点击SDcard授权
                        Map<String, Object> params = new HashMap<>(2);
                        params.put("result", 0);
                        params.put("actionType", 1);
                        MediaUtTracker.trackEventWithArgs("requestPermission", params);
                        observeViewModel();
                        requestMediaLocationPermission();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        //埋点 用户点击SDcard不授权
                        Map<String, Object> params = new HashMap<>(2);
                        params.put("result", 1);
                        params.put("actionType", 1);
                        MediaUtTracker.trackEventWithArgs("requestPermission", params);
                        // On denial, the settings overlay replaces the loading text. The guard
                        // skips this if the views are not set.
                        if (permissionLayout != null && loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                            permissionLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, needPermissions);
                ret = false;
            } else {
                permissionLayout.setVisibility(View.GONE);
                //已授权SDcard 埋点
                Map<String, Object> params = new HashMap<>(2);
                params.put("result", 0);
                params.put("actionType", 0);
                MediaUtTracker.trackEventWithArgs("requestPermission", params);
            }
        } else {
            permissionLayout.setVisibility(View.GONE);
            Map<String, Object> params = new HashMap<>(2);
            params.put("result", 0);
            params.put("actionType", 0);
            MediaUtTracker.trackEventWithArgs("requestPermission", params);
        }
        return ret;
    }

    /**
     * Returns true when nothing needs asking: below Android Q, where ACCESS_MEDIA_LOCATION does
     * not exist, or when it is already held. It returns false after launching the prompt, or when
     * it has already run once for this fragment.
     */
    private boolean requestMediaLocationPermission() {
        if (mediaLocationRequested) {
            return false;
        }
        mediaLocationRequested = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("result", 0);
            params.put("actionType", 0);
            MediaUtTracker.trackEventWithArgs("mediaLocationPermission", params);
            return true;
        }
        boolean hasMediaLocationPermission = WDPermissionCompat.hasPermission(getContext(), "android.permission.ACCESS_MEDIA_LOCATION");
        if (hasMediaLocationPermission) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("result", 0);
            params.put("actionType", 0);
            MediaUtTracker.trackEventWithArgs("mediaLocationPermission", params);
            return true;
        }

        // The answer is only reported as an event. Loading continues whether or not the user
        // grants it.
        WDPermissionCompat.requestFloatTipPermissions(getActivity(), getResources().getString(R.string.request_media_location_tip), new OnFloatTipPermissionCallback() {
            @Override
            public void onGranted(boolean granted, List<String> grantedList) {
                //埋点 用户点击 ACCESS_MEDIA_LOCATION 权限
                Map<String, Object> params = new HashMap<>(2);
                params.put("result", 0);
                params.put("actionType", 1);
                MediaUtTracker.trackEventWithArgs("mediaLocationPermission", params);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                //埋点 用户点击不授权 ACCESS_MEDIA_LOCATION 权限
                Map<String, Object> params = new HashMap<>(2);
                params.put("result", 1);
                params.put("actionType", 1);
                MediaUtTracker.trackEventWithArgs("mediaLocationPermission", params);
            }
        }, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION});
        return false;
    }

    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.AlbumPicker;
    }

    /**
     * Stores the callback, resets the shared picker config and copies the row count, limits and
     * duration bounds into it. IMAGE, IMAGE_NO_GIF and VIDEO enable multi-select with matching
     * mime types. Every other type allows all mime types with single select.
     */
    @Override
    public void execute(@NonNull ChooseConfig option, AssetSelectCallback<PickerAsset> callback) {
        captureCallback = callback;

        PickerConfig pickerConfig = PickerConfig.resetDefault();
        pickerConfig.pickerRowCount = option.getPickerRowCount();
        pickerConfig.maxImageCount = option.getMaxImageCount();
        pickerConfig.maxVideoCount = option.getMaxVideoCount();
        pickerConfig.maxVideoDuration = option.getMaxSelectVideoDuration();
        pickerConfig.minVideoDuration = option.getMinSelectVideoDuration();
        if (option.getMediaAssetType() == WDMediaAssetType.IMAGE) {
            pickerConfig.mimeTypes = MimeType.ofImage();
            pickerConfig.multiSelect = true;
        } else if (option.getMediaAssetType() == WDMediaAssetType.IMAGE_NO_GIF) {
            pickerConfig.mimeTypes = MimeType.ofImageNoGif();
            pickerConfig.excludedMimeType = MimeType.GIF;
            pickerConfig.multiSelect = true;
        } else if (option.getMediaAssetType() == WDMediaAssetType.VIDEO) {
            pickerConfig.mimeTypes = MimeType.of(MimeType.MP4);
            pickerConfig.multiSelect = true;
        } else {
            pickerConfig.mimeTypes = MimeType.ofAll();
            pickerConfig.multiSelect = false;
        }
        // The caps pushed here are the ones onItemAdded reads to decide whether a single tap sends
        // the result at once.
        SelectionItemCollection.getInstance().setMaxCounts(pickerConfig.maxImageCount, pickerConfig.maxVideoCount);
        reportSelectStart(option);
    }

    @Override
    public void handleEvent(CaptureLifecycleListener lifeCycleListener) {
        // Stored for notifyFlowState. Calling this again replaces the previous listener.
        this.flowListener = lifeCycleListener;
    }

    @Override
    public void onDestroyView() {
        DebugLogger.logWithTag(TAG,"onDestroyView");
        super.onDestroyView();
        // Dropping the adapter lets the first album delivery after a new view attach a fresh
        // adapter and mediator to the new pager.
        pagerAdapter = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only request code 200 with a non-empty result array. Any single denial shows the
        // overlay, reports result 1 and stops. When all are granted, albums load, but media
        // location is not asked for on this path.
        if (requestCode == 200 && grantResults != null && grantResults.length != 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Map<String, Object> params = new HashMap<>(2);
                    params.put("result", 1);
                    params.put("actionType", 1);
                    MediaUtTracker.trackEventWithArgs("requestPermission", params);
                    //用户不授权SDCard
                    if (permissionLayout != null && loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                        permissionLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
            loadingView.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            Map<String, Object> params = new HashMap<>(2);
            params.put("result", 0);
            params.put("actionType", 1);
            MediaUtTracker.trackEventWithArgs("requestPermission", params);
            observeViewModel();
        }
    }

    @Override
    public void onPreviewResult(int requestCode, Intent data) {
        if (data != null) {
            // Falls back to index 0 and destination 2 when the preview sends no values. With no
            // intent at all, both fields keep their previous values.
            shareElementIndex = data.getIntExtra("share_element_index", 0);
            backToWhere = data.getIntExtra("back_to_where",2);
        }
    }

    @Override
    public void onItemRemoved(int index) {
        // Scrolls the panel only when the preview was browsing the selected list, since album
        // positions do not match panel thumbnails.
        if (fromSelectedList) {
            selectedPanel.scrollToThumb(index);
        }
    }

    @Override
    public int getCount() {
        // Reports backToWhere, so callers receive 0, 1 or 2 as described at the field, not an item
        // count.
        return backToWhere;
    }

    @Override
    public int getSelectedCount() {
        // Reports shareElementIndex, the clicked or last previewed position, not the number of
        // selected items.
        return shareElementIndex;
    }

    /**
     * Positions 0 to 2 get the all, video and picture labels. Any other position leaves the tab
     * with null text.
     */
    private String getTabTitle(int position) {
        switch (position) {
            case 0:
                return "全部";
            case 1:
                return "视频";
            case 2:
                return "图片";
            default:
                return null;
        }
    }

    @Override
    public int getTitleRes() {
        // Tabs here are labelled by getTabTitle; this method and getIconRes both return 0.
        return 0;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public String getKey() {
        // Fixed key under which this page is registered with its host.
        return "相册";
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Target page for the first adapter attach, read from the position argument in readArguments.
     */
    private int initialPosition = 0;

}

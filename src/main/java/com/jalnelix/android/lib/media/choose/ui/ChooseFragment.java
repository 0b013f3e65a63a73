/*
 * Shows the assets of the current album as a grid, where subclasses supply the assets and the
 * empty-state text. The activity's ChooseViewModel drives loading: the current album is read once
 * when the view is created and read again on each change, and every load goes through
 * updateAssets. A selection listener, added on each resume, refreshes the grid when the shared
 * selection changes. In single-pick mode it also drops the first selected entry. A tap posts the
 * full list over EventBus and opens BigViewPreviewActivity with a shared-element transition. The
 * exit callback and a local broadcast receiver let the preview map the transition back, scroll the
 * grid or report a removal.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.PickerHost;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.base.bus.EventBus;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.adapter.PickerAssetAdapter;
import com.jalnelix.android.lib.media.choose.ui.adapter.PlainGridSpacingItemDecoration;
import com.qualator.wdimage.imagelib.WdImage;
import melrelor.album.Album;
import melrelor.preview.PreviewBean;
import melrelor.mediapick.MediaUtTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChooseFragment extends Fragment implements PickerHost {

    private static final String TAG = "MediaChooseFragment";
    /**
     * Request code used when the preview is started for a result on Lollipop and later.
     */
    private static final int REQUEST_CODE_PREVIEW = 1;

    protected ChooseViewModel viewModel;
    private RecyclerView recyclerView;
    private PickerAssetAdapter adapter;
    /**
     * Taken in onStart and subtracted in onPause to give the time the page was shown.
     */
    private long startTimeMillis;
    private BroadcastReceiver receiver;
    /**
     * The parent fragment's toString, sent to the preview as done_text_flag.
     */
    private String doneTextFlag;
    private SelectionItemCollection.SelectionListener assetListener;
    /**
     * Taken from the arguments in onCreate, default true, and passed to the adapter as its
     * selection-enabled flag.
     */
    private boolean needPreviewAsset = true;
    /**
     * Copy of the last list given to updateAssets; preview and shared-element lookups index into
     * it.
     */
    private final ArrayList<PickerAsset> pickerAssets = new ArrayList<>();
    /**
     * The grid's layout manager, used to scroll on request and to find a cell's view by position.
     */
    private RecyclerView.LayoutManager layoutManager = null;

    protected TextView emptyTipView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, because the arguments it reads are already
        // set then.
        initAssetListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_choose_album, container, false);
    }

    private void initAssetListener() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            needPreviewAsset = arguments.getBoolean(PickerActivity.EXTRA_NEED_PREVIEW_ASSET, true);
        }
        assetListener = new SelectionItemCollection.SelectionListener() {
            @Override
            public void onSelectionCleared() {
                // Skips the refresh once the activity is gone or before the adapter exists, and
                // swallows any refresh failure.
                if (getActivity() != null && !getActivity().isDestroyed() && adapter != null) {
                    try {
                        adapter.notifyDataChangedSafely();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemAdded(PickerAsset asset) {
                // The grouping is (image with max image count 1, or video with max video count 1)
                // and resumed and visible. When it holds, the first entry of the selection is
                // removed so at most one stays picked, and the grid is not refreshed in this
                // branch.
                if ((MimeType.isImage(asset.getMimeType()) && SelectionItemCollection.getInstance().getMaxImageCount() == 1
                        || MimeType.isVideo(asset.getMimeType()) && SelectionItemCollection.getInstance().getMaxVideoCount() == 1)
                        && isResumed() && isVisible()) {
                    SelectionItemCollection.getInstance().removeAssetAt(0);
                } else if (adapter != null) {
                    adapter.notifyDataChangedSafely();
                }
            }

            @Override
            public void onItemRemoved(PickerAsset asset) {
                if (adapter != null) {
                    adapter.notifyDataChangedSafely();
                }
            }

            @Override
            public void onItemMoved(int from, int to) {
                if (adapter != null) {
                    adapter.notifyDataChangedSafely();
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyTipView = view.findViewById(R.id.empty_tip_view);
        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setText(getEmptyTip());
        // The spacing decoration and the grid both use pickerRowCount as the column count, with a
        // spacing value of 15.
        recyclerView.addItemDecoration(new PlainGridSpacingItemDecoration(getContext(), PickerConfig.getDefault().pickerRowCount, 15, true));
        layoutManager = new GridLayoutManager(getActivity(), PickerConfig.getDefault().pickerRowCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PickerAssetAdapter(getActivity());
        adapter.setSelectionEnabled(needPreviewAsset);
        // Stable ids must be turned on before the adapter is attached to the RecyclerView.
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);
        //当滑动的时候图片停止加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑动停止
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    WdImage.getInstance().resume();
                } else {
                    WdImage.getInstance().pause();
                }
            }
        });

        // Runs on the activity when the preview returns. It rebuilds the shared-element map from
        // the parent's selected count rather than from the tapped position.
        getActivity().setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // Leaves the map alone when no names are asked for. Otherwise the map is cleared
                // first, so a negative index below leaves no shared element.
                if (names == null || names.size() == 0) {
                    return;
                } else {
                    sharedElements.clear();
                }
                int indexPosition = 0;
                Fragment parent = getParentFragment();
                if (parent instanceof PickerDataSource) {
                    indexPosition = ((PickerDataSource) parent).getSelectedCount();
                }
                if (indexPosition < 0) {
                    return;
                }
                PreviewBean sharedElementView = getSharedElementView(indexPosition);
                // A failure while pairing the first name with the cell view is caught, leaving the
                // map empty.
                try {
                    sharedElements.put(names.get(0), sharedElementView.getView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        observeViewModel();
        registerReceiver2();
    }

    protected abstract String getEmptyTip();

    private void onItemClick(View view, int position) {
        startPreview(false, view, position, pickerAssets);
    }

    protected void observeViewModel() {
        // The ViewModel is scoped to the activity, so the current album is shared with the
        // activity's other fragments.
        viewModel = new ViewModelProvider(getActivity()).get(ChooseViewModel.class);
        Album album = viewModel.getCurrentAlbumLiveData().getValue();
        // Loads at once if an album is already present, because the observer registered next may
        // not fire before the user sees the grid.
        if (album != null) {
            List<PickerAsset> pickerAssets = getPickerAssets();
            updateAssets(pickerAssets);
        }

        // The activity is the lifecycle owner, so this observer lasts as long as the activity, not
        // this fragment's view.
        viewModel.getCurrentAlbumLiveData().observe(getActivity(), this::onAssetsChanged);
    }

    protected abstract List<PickerAsset> getPickerAssets();

    private void onAssetsChanged(Album album) {
        List<PickerAsset> pickerAssets = getPickerAssets();
        updateAssets(pickerAssets);
    }

    private void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_location");
        filter.addAction("scroll_to_index");
        // Any earlier receiver is dropped first so a repeated onViewCreated leaves only one
        // registered.
        unregisterReceiver2();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // get_location is answered at once with a synchronous set_location broadcast, and
                // it carries no extras.
                if ("get_location".equals(intent.getAction())) {
                    Intent reply = new Intent();
                    reply.setAction("set_location");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(reply);
                } else if ("scroll_to_index".equals(intent.getAction())) {
                    // back_to_where defaults to 2 (scroll) and the index to 0 when the sender
                    // leaves them out.
                    int backToWhere = intent.getIntExtra("back_to_where", 2);
                    int index = intent.getIntExtra("scroll_to_index", 0);
                    onScrollTo(index, backToWhere);
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    private void onScrollTo(int index, int backToWhere) {
        // A value of 1 tells the parent data source that the item at index was removed; any other
        // value scrolls the grid to that index.
        if (backToWhere == 1) {
            Fragment parent = getParentFragment();
            if (parent instanceof PickerDataSource) {
                ((PickerDataSource) parent).onItemRemoved(index);
            }
        } else {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Builds the bean for the shared-element exit transition. If the parent reports exactly one
     * item, that item is returned as is. An index beyond the loaded list gives an empty bean.
     * Otherwise the bean gets the path, plus the cell view when the layout manager has it laid
     * out, which can be null.
     */
    private PreviewBean getSharedElementView(final int index) {
        PreviewBean previewBean = new PreviewBean();
        Fragment fragment = getParentFragment();
        if (fragment instanceof PickerDataSource) {
            final PickerDataSource dataSource = (PickerDataSource) fragment;
            if (dataSource.getCount() == 1) {
                return dataSource.getItem(index);
            }
            if (index >= pickerAssets.size()) {
                return previewBean;
            }
            previewBean.setPath(pickerAssets.get(index).getPath());
            if (layoutManager != null) {
                final View view = layoutManager.findViewByPosition(index);
                previewBean.setView(view);
            }
        }
        return previewBean;
    }

    private void registerPickerListener() {
        // Called on each resume and only ever adds the listener to the end of the list.
        SelectionItemCollection.getInstance().addListenerLast(assetListener);
    }

    /**
     * The full list goes over EventBus. The intent carries only the path at position, so it must be
     * within the list. The transition name is that same path, and the preview must use it to
     * match. The parent fragment must not be null.
     */
    private void startPreview(boolean isPreview, View view, int position, ArrayList<PickerAsset> list) {
        MediaUtTracker.trackEvent("clickPreview");
        // Posted before the activity starts, so the preview can read the list when it opens.
        EventBus.getInstance().postEvent(this, "preview_data", List.class, list, true);
        Intent intent = new Intent(getActivity(), BigViewPreviewActivity.class);
        intent.putExtra("index", position);
        ArrayList<String> pathList = new ArrayList<>();
        for (PickerAsset mediaAsset : list) {
            pathList.add(mediaAsset.getPath());
        }
        String selectedAssets = pathList.get(position);
        intent.putExtra("pickerList", selectedAssets);
        intent.putExtra("small_width", view.getWidth());
        intent.putExtra("small_height", view.getHeight());
        intent.putExtra("one_film", isOneFilmMode());
        // Reads the parent fragment directly, so this throws when there is no parent fragment.
        doneTextFlag = getParentFragment().toString();
        intent.putExtra("done_text_flag", doneTextFlag);
        // 2 asks the preview to send back scroll_to_index so the grid scrolls instead of reporting
        // a removal.
        intent.putExtra("back_to_where", 2);
        // Only the Lollipop and later path starts for a result with a scene transition keyed on
        // the asset path; older versions start plainly with a fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    view, list.get(position).getPath());
            startActivityForResult(intent, REQUEST_CODE_PREVIEW, compat.toBundle());
        } else {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // elapsedRealtime is used so changes to the wall clock do not skew the duration.
        startTimeMillis = SystemClock.elapsedRealtime();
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
        // Milliseconds since the last onStart, e.g. started at 10000 and paused at 13500 gives
        // 3500.
        map.put("duration", (SystemClock.elapsedRealtime() - startTimeMillis));
        MediaUtTracker.trackEventWithArgs("pageDisappear", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPickerListener();
    }

    @Override
    public void onDestroy() {
        // Uses the same receiver that registerReceiver2 registered in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected void updateAssets(List<PickerAsset> assets) {
        // Ignores null lists and calls made while the fragment is not attached.
        if (isAdded() && !isDetached() && assets != null) {
            // The local copy is replaced before the adapter gets the list, so position lookups
            // match what the grid shows.
            pickerAssets.clear();
            pickerAssets.addAll(assets);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setData(viewModel.getCurrentAlbumName(), assets);
            final boolean empty = assets.isEmpty();
            if (empty) {
                emptyTipView.setVisibility(View.VISIBLE);
                try {
                    emptyTipView.setText(getEmptyTip());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when hosted by any PickerActivity. Otherwise, with arguments present, it is true when
     * the business-from value is empty or is not a substring of the oneFilm cloud value. Failing
     * that, it is true when the asset type is IMAGE or ALBUM, with IMAGE as the default. For
     * example, business-from "x" with config "a,x" passes the substring check, and a VIDEO type
     * then returns false. With no arguments the result is false.
     */
    protected boolean isOneFilmMode() {
        if (getActivity() instanceof PickerActivity) {
            return true;
        }
        String oneFilmFilter = CloudConfig2.getString("oneFilm", "");
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (TextUtils.isEmpty(arguments.getString(PickerActivity.EXTRA_BUSINESS_FROM)) || !oneFilmFilter.contains(arguments.getString(PickerActivity.EXTRA_BUSINESS_FROM))) {
                return true;
            }
        }
        if (getArguments() != null) {
            int assetType = getArguments().getInt(PickerActivity.EXTRA_ASSET_TYPE, WDMediaAssetType.IMAGE.ordinal());
            if (assetType == WDMediaAssetType.IMAGE.ordinal() || assetType == WDMediaAssetType.ALBUM.ordinal()) {
                return true;
            }
        }
        return false;
    }
}

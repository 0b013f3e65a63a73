/*
 * Shows a full-screen pager of picker assets, lets the user select or deselect the asset on
 * screen, and keeps a bottom panel in step with the shared SelectionItemCollection. Assets arrive
 * as a "preview_data" event on the EventBus; the subscriber fills `assets`, hands them to the
 * adapter and resumes the enter transition that was postponed in onCreate. Each page change
 * broadcasts the position to the launching screen, refreshes the check badge and panel, and
 * notifies the page fragment. Selection flows both ways: the check view and panel write into
 * SelectionItemCollection, and its listener updates the panel and done button. Leaving runs either
 * the platform shared-element return, which reports an index as the result, or a manual shrink
 * animation that starts only when a "set_location" broadcast answers this activity's
 * "get_location" broadcast.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnelix.android.lib.media.base.bus.BusSubscriber;
import com.jalnelix.android.lib.media.base.bus.EventBus;
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;
import com.jalnelix.android.lib.media.base.ut.UtEvent;
import com.jalnelix.android.lib.media.base.ut.UtReporter;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.MimeType;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.adapter.BigViewPreviewAdapter;
import com.jalnelix.android.lib.media.choose.ui.widget.SelectedPanel;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.color.ColorHelper;
import melrelor.mediapick.MediaUtTracker;
import melrelor.mediapick.ToastUtil2;
import melrelor.preview.PreviewHost;
import melrelor.preview.SelectablePage;
import melrelor.selection.OnItemOperationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigViewPreviewActivity extends CreateBaseActivity implements PreviewHost {

    /**
     * Initial label for the done button; it is applied through setDoneText, so a null or empty
     * value keeps the panel's own text.
     */
    public static final String EXTRA_DONE_TEXT = "done_text";
    /**
     * Read into doneTextFlag and passed on unchanged as "clickDoneFlag" in both the done and the
     * one-film broadcasts.
     */
    public static final String EXTRA_DONE_CLICK_FLAG = "done_text_flag";

    /**
     * Pager position shown first; defaults to 0 and is applied again on every "preview_data"
     * event.
     */
    public static final String EXTRA_PREVIEW_INDEX = "index";

    /**
     * Read as a string and used as the transition name for the first shared-element mapping only.
     */
    public static final String EXTRA_PICKER_LIST = "pickerList";

    /**
     * Pixel size the pager shrinks to in the manual exit animation; both default to a third of the
     * screen width.
     */
    public static final String EXTRA_ITEM_WIDTH = "small_width";
    public static final String EXTRA_ITEM_HEIGHT = "small_height";
    /**
     * Defaults to true, and while true the panel's one-film button is kept hidden.
     */
    public static final String EXTRA_ONE_FILM = "one_film";

    private static final String TAG = "BigViewPreviewActivity";

    private ProgressBar loadingView;
    private ViewPager2 pager;
    private ViewGroup titleLayout;
    private View closeView;
    private TextView checkView;
    private SelectedPanel selectedPanel;

    private int startIndex;
    private final List<PickerAsset> assets = new ArrayList<>();

    /**
     * True until the first onMapSharedElements call that has a valid share index; that call maps
     * transitionName, and every later call maps the current asset's path.
     */
    private boolean pendingInitialMap = true;

    private int smallWidth, smallHeight;

    /**
     * Last value passed to setAlpha; the manual exit animation fades the background from this
     * value down to 0.
     */
    private float backgroundAlpha;
    /**
     * Pager offsets stored by finishActivityWithAnim, used as the start margins of the exit
     * animation.
     */
    private float startLeft, startTop;

    private BigViewPreviewAdapter pagerAdapter;

    private BroadcastReceiver locationReceiver;

    private BroadcastReceiver finishReceiver;
    private BusSubscriber finishPreviewSubscriber;

    private String transitionName;

    private static final int TRANSITION_DURATION = 200;

    /**
     * From the "back_to_where" extra, default 2. With 2 the index returned on exit is the pager
     * position; with any other value it is the asset's position in the selection. Scroll
     * broadcasts convert only when the value is 1.
     */
    private int backToWhere;

    private String doneText;

    private String doneTextFlag;

    private BusSubscriber<List<PickerAsset>> dataSubscriber;

    private BusSubscriber buttonTextSubscriber;

    private View checkLayout;

    private boolean oneFilm;

    /**
     * Set in onStart so onStop can report how long the page was shown.
     */
    private long pageStartTime;

    /**
     * Keeps the panel, badge and done button in line with the shared selection; it is added in
     * onCreate and removed and nulled in onDestroy.
     */
    private SelectionItemCollection.SelectionListener selectionListener = new SelectionItemCollection.SelectionListener() {
        @Override
        public void onSelectionCleared() {
            if (selectedPanel != null) {
                selectedPanel.hideThumbList();
            }
            // A cleared selection resets the badge and puts back the label from the intent before
            // the count text and button state are refreshed.
            checkView.setSelected(false);
            checkView.setText("");
            setDoneText(doneText);
            selectedPanel.showCountText(null);
            updateSelectionState();
        }

        @Override
        public void onItemAdded(PickerAsset item) {
            selectedPanel.addAsset(item);
            updateSelectionState();
            syncCheckState(pager.getCurrentItem());
            // A changed selection posts "select_asset_changed" and listens again on
            // "set_button_text", so a new label for the done button can come back.
            subscribeButtonText();
        }

        @Override
        public void onItemRemoved(PickerAsset item) {
            selectedPanel.removeAsset(item);
            updateSelectionState();
            subscribeButtonText();
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            // A move onto the same slot changes nothing; any real move reloads the panel's whole
            // list from the collection.
            if (fromPosition == toPosition) {
                return;
            }
            selectedPanel.setSelectedItemList(SelectionItemCollection.getInstance().getSelectedAssets());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every version except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.choose_activity_big_view_preview);
        // Order matters: views must be bound before listeners use them, and initSelectedPanel,
        // called inside setupListeners, reads doneText, which readIntentExtras has just set.
        bindViews();
        readIntentExtras();
        setupListeners();
        // The enter transition is postponed in here and resumed only by the data subscriber below,
        // so the screen waits for the first "preview_data" event.
        setupSharedElementTransition();

        // Matches events tagged "preview_data" of class List. Each one replaces the contents of
        // `assets`, resets the pager to startIndex without animation, then starts the postponed
        // transition.
        EventBus.getInstance().subscribe(dataSubscriber = new BusSubscriber<List<PickerAsset>>() {
            @Override
            public Class getEventClass() {
                return List.class;
            }

            @Override
            public void onEvent(List<PickerAsset> assets) {
                BigViewPreviewActivity.this.assets.clear();
                BigViewPreviewActivity.this.assets.addAll(assets);
                onDataUpdate(BigViewPreviewActivity.this.assets, startIndex);
                supportStartPostponedEnterTransition();
            }

            @Override
            public String getEventTag() {
                return "preview_data";
            }
        });

        registerSelectionListener();
        registerFinishReceiver();
        registerLocationReceiver();
        // Sets the done button and one-film state for whatever was already selected before this
        // screen opened.
        updateSelectionState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageStartTime = System.currentTimeMillis();
        MediaUtTracker.trackEvent("pageAppear", "media_picker_preview", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        final Map<String, Object> ext = new HashMap<>();
        ext.put("duration", System.currentTimeMillis() - pageStartTime);
        MediaUtTracker.trackEvent("pageDisappear", "media_picker_preview", ext);
        // When exactly one asset is selected, the check view is not selected and the panel's thumb
        // list is empty, that asset is removed from the selection. This is the state the done and
        // one-film handlers leave behind after adding the current asset to an empty selection.
        if (!checkView.isSelected() && SelectionItemCollection.getInstance().getSelectedAssets().size() == 1 && selectedPanel.isThumbListEmpty()) {
            SelectionItemCollection.getInstance().removeAssetAt(0);
        }
    }

    private void readIntentExtras() {
        Intent data = getIntent();
        // The transition name comes from the EXTRA_PICKER_LIST key.
        transitionName = data.getStringExtra(EXTRA_PICKER_LIST);
        startIndex = data.getIntExtra(EXTRA_PREVIEW_INDEX, 0);
        smallWidth = data.getIntExtra(EXTRA_ITEM_WIDTH, ScreenUtils.getPhoneWidth(this) / 3);
        smallHeight = data.getIntExtra(EXTRA_ITEM_HEIGHT, ScreenUtils.getPhoneWidth(this) / 3);
        // The literal "back_to_where" key is read here, and the same key is sent back in
        // broadcasts and in the result.
        backToWhere = data.getIntExtra("back_to_where", 2);
        doneText = data.getStringExtra(EXTRA_DONE_TEXT);
        doneTextFlag = data.getStringExtra(EXTRA_DONE_CLICK_FLAG);
    }

    private void setupSharedElementTransition() {
        supportPostponeEnterTransition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = getWindow().getSharedElementEnterTransition();
            if (transition != null) {
                // On Lollipop and later, the shared-element enter transition is set to 200 ms when
                // the window has one.
                transition.setDuration(TRANSITION_DURATION);
            }
        }
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementStart(List<String> names, List<View> views, List<View> snapshots) {
                super.onSharedElementStart(names, views, snapshots);
                // The title and panel stay hidden while the shared element animates, and
                // onSharedElementEnd shows them again.
                BigViewPreviewActivity.this.hideChrome();
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                // The default mapping is dropped so that only the pager is ever mapped. A negative
                // share index maps nothing. For example, with backToWhere 1, current page 3 and
                // two selected assets, findSelectedIndex returns -1 and no element is shared.
                sharedElements.clear();
                if (getShareElementIndex() < 0) {
                    return;
                }
                // The first mapping uses the name the caller supplied. Later ones key the pager by
                // the current asset's path, so the other screen's view matches only if its
                // transition name is that path.
                if (pendingInitialMap) {
                    if (!TextUtils.isEmpty(transitionName)) {
                        sharedElements.put(transitionName, pager);
                    }
                    pendingInitialMap = false;
                    return;
                }
                int current = pager.getCurrentItem();
                if (current < assets.size()) {
                    sharedElements.put(assets.get(current).getPath(), pager);
                }
            }

            @Override
            public void onSharedElementEnd(List<String> names, List<View> views, List<View> snapshots) {
                super.onSharedElementEnd(names, views, snapshots);
                // The adapter's createFragment is asked for the current page's fragment, and
                // onShown is called on it only if it is a PreviewPage.
                Fragment fragment = pagerAdapter.createFragment(pager.getCurrentItem());
                if (fragment instanceof PreviewPage) {
                    ((PreviewPage) fragment).onShown();
                }
                showChrome();
            }
        });
        // This listener removes itself on the first global layout and does nothing else.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void bindViews() {
        pager = findViewById(R.id.choose_preview_pager_container);
        loadingView = findViewById(R.id.choose_preview_loading);
        // The loading spinner is hidden as soon as it is found.
        dismissLoading();
        titleLayout = findViewById(R.id.choose_preview_titlelayout);
        closeView = findViewById(R.id.choose_preview_pager_close);
        checkLayout = findViewById(R.id.choose_preview_pager_check_layout);
        checkView = findViewById(R.id.choose_preview_pager_checkview);
        selectedPanel = findViewById(R.id.choose_preview_pager_item_list);
    }

    private void setupListeners() {
        pagerAdapter = new BigViewPreviewAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixles) {
            }

            @Override
            public void onPageSelected(int position) {
                // Order on each page change: broadcast the position, refresh the one-film button
                // and panel scroll, set the badge, then tell the fragment.
                broadcastScrollIndex(position);
                syncCheckState(position);
                refreshCheckView(position);
                notifyFragmentVisible(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // scrollState still holds the previous state here. A drag that goes straight to
                // idle without settling did not change page, and if the pager cannot scroll
                // further left or right, a toast says the first or last item was reached.
                if (state == ViewPager2.SCROLL_STATE_IDLE && scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                    if (!pager.canScrollHorizontally(-1)) {
                        ToastUtil2.showToast(getApplicationContext(), "已经是第一个啦", 0);
                    } else if (!pager.canScrollHorizontally(1)) {
                        ToastUtil2.showToast(getApplicationContext(), "已经是最后一个啦", 0);
                    }
                }
                // Stored after the check so that the next call compares against this state.
                scrollState = state;
            }
        });
        // The check layout and the check view itself both toggle selection of the current page.
        checkLayout.setOnClickListener(this::onCheckClick);
        checkView.setOnClickListener(this::onCheckViewClick);
        closeView.setOnClickListener(this::onCloseClick);
        selectedPanel.setOnItemOperationListener(new OnItemOperationListener() {
            @Override
            public void onItemRemoved(int index) {
                MediaUtTracker.trackEvent("clickDelete", "media_select_list", null);
                // The asset is removed by its panel index, then the badge and panel are refreshed
                // for the page on screen. The one-film button is hidden once nothing is left
                // selected.
                SelectionItemCollection.getInstance().removeAssetAt(index);
                refreshCheckView(pager.getCurrentItem());
                syncCheckState(pager.getCurrentItem());
                if (SelectionItemCollection.getInstance().getSelectedCount() < 1) {
                    selectedPanel.hideOneFilm();
                }
            }

            @Override
            public void onItemMoved(RecyclerView recyclerView, int fromPosition, int toPosition) {
                // Reorders the collection while the item is dragged; onItemExchanged below sends
                // the notification when the drop is final.
                SelectionItemCollection.getInstance().moveAsset(fromPosition, toPosition);
            }

            @Override
            public void onItemExchanged(int fromPosition, int toPosition) {
                if (fromPosition == toPosition) {
                    return;
                }
                MediaUtTracker.trackEvent("exchangeAction", "media_select_list", null);
                SelectionItemCollection.getInstance().notifyItemMoved(fromPosition, toPosition);
                // Moves the pager to the asset that ended at toPosition; if its path is not in
                // `assets`, the pager stays on its current page.
                int index = mapToPagerIndex(toPosition);
                pager.setCurrentItem(index);
                // Repeats the onPageSelected steps, except the fragment notification, for the
                // target page once the pager reports it as current.
                if (index == pager.getCurrentItem()) {
                    syncCheckState(index);
                    refreshCheckView(index);
                    broadcastScrollIndex(index);
                }
            }

        });
        selectedPanel.setOnItemClickListener(this::onItemClick);
        selectedPanel.setOnSelectDoneClickListener(new SelectedPanel.SelectDoneListener() {
            @Override
            public void onDoneClick(View view) {
                // shouldSendDone is true when the selection is empty. In that case the current
                // asset is added first, if the pager position is inside `assets`, and the badge
                // and thumb list are cleared. The broadcast's flag is true only when something was
                // already selected.
                boolean shouldSendDone = SelectionItemCollection.getInstance().isEmpty();
                if (shouldSendDone) {
                    if (assets.size() > pager.getCurrentItem()) {
                        SelectionItemCollection.getInstance().addAsset(BigViewPreviewActivity.this, assets.get(pager.getCurrentItem()));
                    }
                    checkView.setSelected(false);
                    checkView.setText("");
                    if (selectedPanel != null) {
                        selectedPanel.hideThumbList();
                    }
                }
                sendDoneBroadcast(!shouldSendDone);
            }

            @Override
            public void onOneFilmClick(View view) {
                // Same flow as done: an empty selection gets the current asset added and the badge
                // cleared. The flag passed on is true only when the selection was already
                // non-empty.
                boolean shouldSendOneFilm = SelectionItemCollection.getInstance().isEmpty();
                if (shouldSendOneFilm) {
                    SelectionItemCollection.getInstance().addAsset(BigViewPreviewActivity.this, assets.get(pager.getCurrentItem()));
                    checkView.setSelected(false);
                    checkView.setText("");
                    if (selectedPanel != null) {
                        selectedPanel.hideThumbList();
                    }
                }
                sendOneFilmDone(!shouldSendOneFilm);
            }

        });
        initSelectedPanel();
    }

    /**
     * Previous ViewPager2 scroll state, starting at 0, the idle value.
     */
    private int scrollState = 0;

    private void onCheckClick(View view) {
        toggleSelect(pager.getCurrentItem());
    }

    private void onCheckViewClick(View view) {
        toggleSelect(pager.getCurrentItem());
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * The panel scrolls to the tapped slot, and the pager moves to the page whose asset has the
     * same path.
     */
    private void onItemClick(View v, int index) {
        scrollPanelTo(index);
        int newIndex = mapToPagerIndex(index);
        pager.setCurrentItem(newIndex);
    }

    /**
     * Flips the title bar and the panel each between VISIBLE and INVISIBLE on its own, so their
     * space stays in the layout, unlike hideChrome, which uses GONE.
     */
    public void setViewsVisible() {
        if (titleLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.INVISIBLE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        if (selectedPanel.getVisibility() == View.VISIBLE) {
            selectedPanel.setVisibility(View.INVISIBLE);
        } else {
            selectedPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the activity's own list to the adapter and jumps to currentIndex without a smooth
     * scroll.
     */
    public void onDataUpdate(List<PickerAsset> data, int currentIndex) {
        pagerAdapter.setAssets(data);
        pager.setCurrentItem(currentIndex, false);
    }

    /**
     * oneNext goes into the tracking event. sendBroadcastSync runs the registered "clickDone"
     * receivers before it returns, and after that the panel is asked to make done clickable again
     * after 500.
     */
    private void sendDoneBroadcast(boolean oneNext) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("selectedOneNext", oneNext);
        MediaUtTracker.trackEvent("clickNext", "media_picker_preview", extra);
        Intent intent = new Intent();
        intent.setAction("clickDone");
        intent.putExtra("clickDoneFlag", doneTextFlag);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        selectedPanel.setDoneClickableDelayed(true, 500);
    }

    /**
     * Like sendDoneBroadcast, but it also reports the selected count and sends the
     * "clickOneFilmDone" action.
     */
    private void sendOneFilmDone(boolean selectedOneNext) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("selectedOneNext", selectedOneNext);
        extra.put("count", SelectionItemCollection.getInstance().getSelectedCount());
        UtReporter.report(UtEvent.OneFilmButtonClick, "one_film_button_click", "media_picker_preview", extra);
        Intent intent = new Intent();
        intent.setAction("clickOneFilmDone");
        intent.putExtra("clickDoneFlag", doneTextFlag);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        selectedPanel.setDoneClickableDelayed(true, 500);
    }

    private void registerSelectionListener() {
        SelectionItemCollection.getInstance().addListener(selectionListener);
    }

    /**
     * With nothing selected, the label is reset and one-film hidden, and the done button's enable
     * state is left as it was. Otherwise done is enabled only at or above the minimum count, so
     * with a minimum of 2 and one asset selected it stays disabled and unclickable.
     */
    void updateSelectionState() {
        int selectedCount = SelectionItemCollection.getInstance().getSelectedCount();
        if (selectedCount == 0) {
            selectedPanel.setDoneButtonText("下一步");
            selectedPanel.hideOneFilm();
        } else {
            boolean isDoneButtonEnable = selectedCount >= SelectionItemCollection.getInstance().getMinCount();
            selectedPanel.setDoneButtonEnable(isDoneButtonEnable);
            selectedPanel.setDoneButtonClickable(isDoneButtonEnable);
            selectedPanel.setSelectedCount(selectedCount);
            if (!oneFilm && selectedCount > 0) {
                selectedPanel.showOneFilm("media_picker_preview");
            }
        }
    }

    /**
     * Any earlier subscriber is dropped so that at most one listens on "set_button_text". The post
     * of "select_asset_changed" happens before the new subscription.
     */
    private void subscribeButtonText() {
        if (buttonTextSubscriber != null) {
            EventBus.getInstance().unsubscribe(buttonTextSubscriber);
        }
        EventBus.getInstance().postEvent(this, "select_asset_changed", String.class, "", false);
        EventBus.getInstance().subscribe(buttonTextSubscriber = new BusSubscriber<String>() {
            @Override
            public Class getEventClass() {
                return String.class;
            }

            @Override
            public void onEvent(String extra) {
                setDoneText(extra);
            }

            @Override
            public String getEventTag() {
                return "set_button_text";
            }
        });
    }

    /**
     * A null or empty label leaves the current button text unchanged.
     */
    private void setDoneText(String doneText) {
        if (!TextUtils.isEmpty(doneText)) {
            if (selectedPanel != null) {
                selectedPanel.setDoneButtonText(doneText);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, " on resume called");

        // Each resume drops assets whose file no longer exists. They are collected first so
        // `assets` is not changed while it is walked.
        if (assets != null && assets.size() > 0) {
            List<PickerAsset> needDelete = new ArrayList<>();
            for (int i = 0; i < assets.size(); i++) {
                PickerAsset asset = assets.get(i);
                File file = new File(asset.getPath());
                if (!file.exists()) {
                    needDelete.add(asset);
                }
            }

            if (needDelete.size() > 0) {
                for (PickerAsset asset : needDelete) {
                    SelectionItemCollection.getInstance().removeAsset(asset);
                    // The index is taken before removal so the adapter is told the old position;
                    // with [a, b, c] and b gone, item 1 is removed and c moves up.
                    int index = assets.indexOf(asset);
                    assets.remove(asset);
                    if (index >= 0) {
                        Log.i(TAG, " delete index: " + index + " path: " + asset.getPath());
                        pagerAdapter.notifyItemRemoved(index);
                    }
                    selectedPanel.removeAsset(asset);
                }
            }
        }

    }

    /**
     * Two ways to close this screen are set up: a local "finish_capture" broadcast and a
     * "finish_preview" bus event, and both call finish. An existing receiver is unregistered
     * first, so calling this again leaves one receiver.
     */
    private void registerFinishReceiver() {
        if (finishReceiver != null) {
            unregisterLocalReceiver(finishReceiver);
        }
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_capture");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

        finishPreviewSubscriber = new BusSubscriber<Object>() {
            @Override
            public Class<Object> getEventClass() {
                return Object.class;
            }

            @Override
            public void onEvent(Object o) {
                finish();
            }

            @Override
            public String getEventTag() {
                return "finish_preview";
            }
        };
        EventBus.getInstance().subscribe(finishPreviewSubscriber);
    }

    private void initSelectedPanel() {
        setDoneText(doneText);
        selectedPanel.setSelectedItemList(SelectionItemCollection.getInstance().getSelectedAssets());
        // oneFilm is read here, inside setupListeners, which runs before updateSelectionState and
        // syncCheckState first use it.
        oneFilm = getIntent().getBooleanExtra(EXTRA_ONE_FILM, true);
        if (oneFilm || SelectionItemCollection.getInstance().getSelectedCount() == 0) {
            selectedPanel.hideOneFilm();
        }
    }

    /**
     * Turns a panel index into a pager position by comparing paths. The first match wins, and an
     * index past the selection or a path missing from `assets` keeps the current page. For
     * example, with selection [x, y], index 1 and y at position 4, the result is 4.
     */
    private int mapToPagerIndex(int index) {
        List<PickerAsset> selectedAssets = SelectionItemCollection.getInstance().getSelectedAssets();
        if (selectedAssets == null || index >= selectedAssets.size()) {
            return pager.getCurrentItem();
        }
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).getPath().equals(selectedAssets.get(index).getPath())) {
                return i;
            }
        }
        return pager.getCurrentItem();
    }

    private void syncCheckState(int index) {
        List<PickerAsset> selectedAssets = SelectionItemCollection.getInstance().getSelectedAssets();
        // A page index past the end of `assets` changes nothing.
        if (selectedAssets == null || index >= assets.size()) {
            return;
        }
        PickerAsset asset = assets.get(index);
        // One-film shows only on an image page, with oneFilm false and at least one asset
        // selected; video pages always hide it.
        if (asset.isImage() && !oneFilm && SelectionItemCollection.getInstance().getSelectedCount() > 0) {
            selectedPanel.showOneFilm("media_picker_preview");
        } else {
            selectedPanel.hideOneFilm();
        }
        for (int i = 0; i < selectedAssets.size(); i++) {
            PickerAsset selectedAsset = selectedAssets.get(i);
            if (selectedAsset.getPath().equals(asset.getPath())) {
                scrollPanelTo(i);
                return;
            }
        }
        // -1 is passed to the panel when the page's asset is not in the selection.
        scrollPanelTo(-1);
    }

    /**
     * A video outside the configured duration range, or an asset that disallows selection, only
     * gets a toast and returns without changing the selection. The too-short case also reports
     * errorType 1, the too-long case errorType 0.
     */
    private void toggleSelect(int position) {
        if (assets == null || assets.size() == 0) {
            return;
        }
        int size = assets.size();
        int index = position > size ? assets.size() - 1 : position;
        PickerAsset asset = assets.get(index);
        // 判断视频的时间是否在允许范围内
        if (asset.isVideo()) {
            long duration = asset.getDuration();
            if (duration < PickerConfig.getDefault().getMinVideoDurationMillis()) {
                reportSelectMedia(asset, 0, 1, 1);
                ToastUtil2.showToast(this, String.format("视频小于%s秒，无法选择", PickerConfig.getDefault().minVideoDuration), 0);
                return;
            } else if (duration > PickerConfig.getDefault().getMaxVideoDurationMillis()) {
                reportSelectMedia(asset, 0, 1, 0);
                ToastUtil2.showToast(this, String.format("视频大于%s秒，无法选择", PickerConfig.getDefault().maxVideoDuration), 0);
                return;
            }
        }
        if (!asset.isAllowSelect()) {
            ToastUtil2.showToast(this, asset.getDisallowMessage(), 0);
            return;
        }
        int resultCode = 1;
        int selectType = 1;
        int errorType = -1;
        if (!SelectionItemCollection.getInstance().containsAsset(asset)) {
            SelectionItemCollection.getInstance().getSelectionType();
            // addAsset's code decides the report: 0 sets the badge to the asset's 1-based place, 1
            // reports errorType 6, 2 reports errorType 5, and any other code leaves -1. selectType
            // 0 marks an add attempt, and resultCode stays 1 unless the add worked.
            int checkCode = SelectionItemCollection.getInstance()
                    .addAsset(BigViewPreviewActivity.this, asset);
            if (checkCode == 0) {
                resultCode = 0;
                String badgeText = String.valueOf(SelectionItemCollection.getInstance().indexOfAsset(asset) + 1);
                checkView.setText(badgeText);
                checkView.setSelected(true);
            } else if (checkCode == 1) {
                errorType = 6;
            } else if (checkCode == 2) {
                errorType = 5;
            }
            selectType = 0;
        } else {
            // An already-selected asset is removed; this counts as a successful change with
            // selectType 1.
            checkView.setSelected(false);
            SelectionItemCollection.getInstance().getSelectionType();
            SelectionItemCollection.getInstance().removeAsset(asset);
            SelectionItemCollection.getInstance().getSelectionType();
            checkView.setText("");
            resultCode = 0;
        }
        HashMap<String, Object> extra = new HashMap<>();
        // The "selected" value is read from the check view after the toggle, so a failed add
        // reports 0.
        extra.put("selected", checkView.isSelected() ? 1 : 0);
        MediaUtTracker.trackEvent("clickSelect", "media_picker_preview", extra);
        reportSelectMedia(asset, selectType, resultCode, errorType);
    }

    /**
     * errorType is included only when it is 0 or more.
     */
    private void reportSelectMedia(PickerAsset asset, int selectType, int resultCode, int errorType) {
        HashMap<String, Object> data = new HashMap<>(8);
        data.put("resultCode", resultCode);
        data.put("selectType", selectType);
        data.put("albumName", "预览页");
        data.put("path", asset.getPath());
        data.put("width", asset.getWidth());
        data.put("height", asset.getHeight());
        data.put("duration", asset.getDuration());
        String mimeType = asset.getMimeType();
        // A video mime type is replaced by "0" before the gif check, so videos report type "1",
        // gifs "2" and other images "1".
        if (MimeType.isVideo(mimeType)) {
            mimeType = "0";
        }
        data.put("type", MimeType.isGif(mimeType) ? "2" : "1");
        if (errorType >= 0) {
            data.put("errorType", errorType);
        }
        MediaUtTracker.trackEventWithArgs("selectMedia", data);
    }

    /**
     * The panel update is posted to the panel's message queue, so it runs after the current pass,
     * and callers may pass -1.
     */
    private void scrollPanelTo(final int index) {
        if (selectedPanel != null) {
            selectedPanel.post(new Runnable() {
                @Override
                public void run() {
                    selectedPanel.setCurrentItem(index);
                }
            });
        }
    }

    private void broadcastScrollIndex(int current) {
        int index = current;
        if (backToWhere == 1) {
            // With backToWhere 1, the pager position becomes the asset's selection index, or -1
            // when it is not inside the selection.
            index = findSelectedIndex(index);
        }
        Intent intent = new Intent();
        intent.setAction("scroll_to_index");
        intent.putExtra("scroll_to_index", index);
        intent.putExtra("back_to_where", backToWhere);
        // Sent with sendBroadcast, so receivers run later, unlike the synchronous done and
        // location broadcasts.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Values above 1 are ignored. Exactly 1 shows the title and panel, and anything lower hides
     * them, so every frame of the exit fade keeps them hidden.
     */
    public void setAlpha(float alpha) {
        if (alpha > 1) {
            return;
        }
        backgroundAlpha = alpha;

        int color = ColorHelper.alphaToColor(alpha);
        View rootLayout = findViewById(R.id.choose_big_preview_root);
        rootLayout.setBackgroundColor(color);

        if (alpha >= 1) {
            showChrome();
        } else {
            hideChrome();
        }
    }

    private void showChrome() {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (selectedPanel != null) {
            selectedPanel.setVisibility(View.VISIBLE);
        }
        // Showing the title and panel also refreshes the one-film button, panel scroll and badge
        // for the page on screen.
        syncCheckState(pager.getCurrentItem());
        refreshCheckView(pager.getCurrentItem());
    }

    /**
     * When the current asset's path is in the selection, the badge shows its 1-based place;
     * otherwise the check view is cleared.
     */
    private void refreshCheckView(int currentIndex) {
        List<PickerAsset> selectedAssets = SelectionItemCollection.getInstance().getSelectedAssets();
        if (selectedAssets == null) {
            return;
        }
        for (int i = 0; i < selectedAssets.size() && i < assets.size(); i++) {
            PickerAsset selectedAsset = selectedAssets.get(i);
            if (selectedAsset.getPath().equals(assets.get(currentIndex).getPath())) {
                checkView.setSelected(true);
                String text = String.valueOf(SelectionItemCollection.getInstance().indexOfAsset(selectedAsset) + 1);
                checkView.setText(text);
                return;
            }
        }
        checkView.setSelected(false);
        checkView.setText("");
    }

    private void notifyFragmentVisible(int position) {
        if (pagerAdapter == null) {
            return;
        }
        // The adapter's createFragment supplies the fragment. A SelectablePage is told it was
        // selected, and a null result finishes the activity.
        Fragment fragment = pagerAdapter.createFragment(position);
        if (fragment instanceof SelectablePage) {
            ((SelectablePage) fragment).onPageSelected();
        } else if (fragment == null) {
            finish();
        }
    }

    private void hideChrome() {
        if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
        if (selectedPanel != null) {
            selectedPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Lollipop and later use finishAfterTransition, which sets the result below; older
        // versions run the manual shrink from offset (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finishActivityWithAnim(0, 0);
        }
        MediaUtTracker.trackEvent("clickCancel", "media_picker_preview", null);
    }

    @Override
    public void finishAfterTransition() {
        // The result is always RESULT_OK and carries the share index and backToWhere back to the
        // caller.
        int index = getShareElementIndex();
        Intent intent = new Intent();
        intent.putExtra("share_element_index", index);
        intent.putExtra("back_to_where", backToWhere);
        setResult(RESULT_OK, intent);
        super.finishAfterTransition();
    }

    /**
     * backToWhere 2 returns the pager position; any other value returns a selection index. For
     * example, with 3 selected and current page 1 holding the first selected asset the result is
     * 0, while page 5 gives -1 right away.
     */
    private int getShareElementIndex() {
        if (backToWhere == 2) {
            return pager.getCurrentItem();
        }
        return findSelectedIndex(pager.getCurrentItem());
    }

    private int findSelectedIndex(int currentPosition) {
        // A pager position at or past the selected count gives -1 without a lookup. A failed
        // lookup is printed and also gives -1.
        if (currentPosition >= SelectionItemCollection.getInstance().getSelectedCount()) {
            return -1;
        }
        int index = -1;
        try {
            PickerAsset asset = assets.get(currentPosition);
            index = SelectionItemCollection.getInstance().indexOfAsset(asset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Only stores the start offsets and asks for the target; the shrink animation starts in the
     * "set_location" receiver.
     */
    @Override
    public void finishActivityWithAnim(float left, float top) {
        startLeft = left;
        startTop = top;
        sendGetLocationBroadcast();
    }

    private void sendGetLocationBroadcast() {
        Intent intent = new Intent();
        intent.setAction("get_location");
        intent.putExtra("get_location_index", pager.getCurrentItem());
        // sendBroadcastSync means any "get_location" receiver runs before this returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("set_location");
        // A one-element array lets the anonymous receiver and listeners share a flag, so a second
        // "set_location" reply during the animation is ignored.
        final boolean[] transitioning = new boolean[]{false};
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (transitioning[0]) {
                    return;
                }
                // The reply's point is the target offset, and with no point the pager animates to
                // (0, 0).
                final Point point = intent.getParcelableExtra("set_location_data");
                PropertyValuesHolder left;
                PropertyValuesHolder top;
                if (point != null) {
                    left = PropertyValuesHolder.ofFloat("ml", startLeft, point.x);
                    top = PropertyValuesHolder.ofFloat("mt", startTop, point.y);
                } else {
                    left = PropertyValuesHolder.ofFloat("ml", startLeft, 0);
                    top = PropertyValuesHolder.ofFloat("mt", startTop, 0);
                }
                // Over 100 ms, the margins move from the start offsets to the target, the size
                // goes from the pager's current size to smallWidth by smallHeight, and the
                // background alpha goes from its last value to 0.
                ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(left, top,
                        PropertyValuesHolder.ofFloat("width", pager.getWidth(), smallWidth),
                        PropertyValuesHolder.ofFloat("height", pager.getHeight(), smallHeight),
                        PropertyValuesHolder.ofFloat("alpha", backgroundAlpha, 0));
                valueAnimator.setDuration(100);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        updateAnimation(point, animation);
                    }

                    private void updateAnimation(Point point, ValueAnimator animation) {
                        float newLeft = (float) animation.getAnimatedValue("ml");
                        float newTop = (float) animation.getAnimatedValue("mt");
                        float newWidth = (float) animation.getAnimatedValue("width");
                        float newHeight = (float) animation.getAnimatedValue("height");
                        float alpha = (float) animation.getAnimatedValue("alpha");
                        // The cast requires the pager's layout params to be
                        // RelativeLayout.LayoutParams.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
                        params.leftMargin = (int) newLeft;
                        params.topMargin = (int) newTop;
                        params.width = (int) newWidth;
                        params.height = (int) newHeight;
                        pager.setLayoutParams(params);

                        // When the start left is within 100 px of the target x (0 with no
                        // location), the pager is made fully transparent and only the background
                        // fades.
                        if (Math.abs(startLeft - (point != null ? point.x : 0)) < 100) {
                            pager.setAlpha(0);
                        }
                        // Feeding alpha below 1 into setAlpha also hides the title and panel on
                        // each frame.
                        setAlpha(alpha);
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation, boolean isReverse) {
                        transitioning[0] = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        transitioning[0] = false;
                        // A cancelled or finished animation clears the flag and finishes through
                        // the support transition path.
                        supportFinishAfterTransition();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        transitioning[0] = false;
                        supportFinishAfterTransition();
                    }
                });
                valueAnimator.start();
            }
        }, filter);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the receiver and bus handlers, uses the fade animations and
        // then calls ActivityStore.detectAppTask.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onDestroy() {
        // Cleanup covers every registration made in onCreate and subscribeButtonText: both
        // receivers, the selection listener, the adapter and all three bus subscribers.
        unregisterLocalReceiver(locationReceiver);
        unregisterLocalReceiver(finishReceiver);
        if (selectionListener != null) {
            SelectionItemCollection.getInstance().removeListener(selectionListener);
            selectionListener = null;
        }
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.clearAll();
            pagerAdapter = null;
        }
        EventBus.getInstance().unsubscribe(dataSubscriber);
        EventBus.getInstance().unsubscribe(buttonTextSubscriber);
        EventBus.getInstance().unsubscribe(finishPreviewSubscriber);
        System.gc();
    }

    /**
     * Null receivers are skipped, so a receiver that was never registered is safe to pass.
     */
    private void unregisterLocalReceiver(BroadcastReceiver locationReceiver) {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            // The spinner is shown in indeterminate mode, and there is no progress value.
            loadingView.setIndeterminate(true);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isConfigBlackStatusBar() {
        return true;
    }

    /**
     * Each start path records this activity with ActivityStore after calling the platform method,
     * except startActivityIfNeeded, which records before it.
     */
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}

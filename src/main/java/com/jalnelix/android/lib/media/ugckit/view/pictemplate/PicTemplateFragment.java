/*
 * Shows a horizontal, tab-grouped picker of picture templates, loads the list through
 * MaterialBoxManager, and publishes the chosen template to a PicTemplateViewModel scoped to the
 * host activity. Loading starts in onViewCreated: readArguments shows a loading view and calls
 * loadMaterials, and the list callback fills businessList and the flat templateMaterials list,
 * rebuilds the tabs and applies any initial template. Tapping an item downloads the template if
 * needed and then any network captions, fonts, filters, pasters, music and effects it refers to.
 * pendingDownloadCount counts the outstanding requests, and the request that brings it to zero
 * publishes the template through postApplyOnUiThread. The view model's LiveData then drives
 * applyMaterial, which scrolls the list and selects the matching tab, while the scroll and tab
 * listeners keep the two in step through the needScrollTab and needScrollToLeft flags.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.widget.GestureFrameLayout;
import com.jalnelix.android.lib.media.base.widget.SingleTapListener;
import com.jalnelix.android.lib.media.materialbox.FontManager;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PicTemplateBubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PicTemplatePasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PicTmpBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.PicTmpBusiness;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.model.TextFont;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.utils.ListUtils;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView;
import com.jalnelix.android.lib.media.ugckit.view.PickerSmoothScroller;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;
import com.jalnelix.android.lib.media.ugckit.view.filter.HorizontalPickerView2;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import melrelor.util4.UtTracker;

/**
 * Selection is never applied directly to the list: every path ends in viewModel.setMaterial, and
 * the LiveData observer registered in onViewCreated feeds the result back into applyMaterial.
 */
public class PicTemplateFragment extends BaseEffectFragment {
    private static final String TAG8 = "PicTemplateFragment";
    /**
     * Argument key for a Serializable PictureTemplateMaterial that readArguments casts and stores
     * in initialMaterial, and that applyTemplates then selects or prepends.
     */
    public static final String MATERIAL_DATA_KEY = "material_serializable_data";
    /**
     * Argument key for a long that readArguments stores in initialEffectId; performInitialClick
     * compares it with each template's effect id in activity mode.
     */
    public static final String MATERIAL_ID_KEY = "material_serializable_id";
    /**
     * Used both as the MMKV instance id and as the boolean key inside it; a missing value reads as
     * true, meaning the used-templates tip has not been shown yet.
     */
    private static final String PIC_TMP_TIP_KEY = "show_pic_tmp_tip";
    private HorizontalPickerView2 templateList;
    private PicTemplateAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PicTmpItemDecoration itemDecoration;
    private View.OnClickListener pendingClickListener = null;
    /**
     * Flat list of every template in businessList order, each tagged with its business id, and
     * handed to the adapter, so an index here is normally the adapter position used for clicks and
     * scrolling.
     */
    private List<BizPicTemplateMaterial> templateMaterials = new ArrayList<>();
    /**
     * Tab order of the business groups; the running sum of their item counts gives the list index
     * where each group starts, which the tab listener and getFirstVisibleBusiness both rely on.
     */
    private List<PicTmpBusiness> businessList = new ArrayList<>();
    private PictureTemplateMaterial initialMaterial;
    private TabLayoutEx tabLayout;
    private SingleTapListener tapListener = null;
    /**
     * When false, the next idle scroll state does not move the tab to the first visible business;
     * the scroll listener sets it back to true after every idle, so one false suppresses one sync.
     */
    private boolean needScrollTab = true;
    /**
     * When true, the next tab selection scrolls the list to that business's first item; item
     * clicks clear it so that the tab change they cause does not pull the list away from the
     * tapped item.
     */
    private boolean needScrollToLeft = true;
    private PicTemplateViewModel viewModel = null;
    /**
     * Controls whether applyMaterial updates the adapter's selected material; an item click clears
     * it because it already set the selection by position, and applyMaterial sets it back to true
     * each time.
     */
    private boolean shouldApplyFilter = true;
    private ImageView usedTipView = null;
    private LoadingErrorView loadingErrorView;
    /**
     * Number of sub-resource requests still running for the current template: incremented before
     * each detail or font request and decremented in each callback, with postApplyOnUiThread
     * resetting it to zero.
     */
    private AtomicInteger pendingDownloadCount = new AtomicInteger(0);
    /**
     * Holds a material that arrived from the view model while templateMaterials was still empty,
     * so applyPendingMaterial can replay it once the list is filled.
     */
    private BizPicTemplateMaterial selectedMaterial;
    /**
     * Read by initViews and loadMaterials, so enableActivityMode has to be called before the view
     * is created for the panel layout and the list source to follow it.
     */
    private boolean activityMode;
    /**
     * Stays -1 only when no arguments are passed; Bundle.getLong returns 0 for a missing key, so
     * with arguments present but no "activity_type" entry it becomes 0.
     */
    private long activityType = -1;

    public PicTemplateFragment() {
    }

    @Override
    public String getEffectName() {
        return null;
    }

    @Override
    public void clearEffect() {

    }

    @Override
    public void applyEffect() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than the fragment, so the same PicTemplateViewModel
        // instance and its material LiveData are reached by anything else that asks the activity
        // for it.
        viewModel = new ViewModelProvider(getActivity()).get(PicTemplateViewModel.class);

        if (getArguments() != null){
            activityType = getArguments().getLong("activity_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ugckit_fragment_pic_template, container, false);
    }

    public void enableActivityMode() {
        activityMode = true;
    }

    /**
     * initViews must run before readArguments, because readArguments shows the loading view inside
     * the inflated panel and starts the list request whose callback uses the adapter, decoration
     * and tabs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        readArguments();
        // Observing after the request starts is harmless: if LiveData already holds a material it
        // is delivered now, and applyMaterial parks it in selectedMaterial while templateMaterials
        // is empty.
        viewModel.getMaterialLiveData().observe(getViewLifecycleOwner(), this::onMaterialChanged);
    }

    private void onMaterialChanged(BizPicTemplateMaterial pictureTemplateMaterial) {
        applyMaterial(pictureTemplateMaterial);
    }

    /**
     * Acts only while the tip is attached, and writes the shown flag each time, so the first touch
     * on the panel or the 5 second timeout retires the tip for good.
     */
    private void dismissUsedTip() {
        if (usedTipView != null && usedTipView.getParent() != null){
            ViewGroup group = (ViewGroup) usedTipView.getParent();
            group.removeView(usedTipView);
            markTipShown();
        }
    }

    /**
     * Forces shouldApplyFilter back on so that applyMaterial rewrites the adapter selection; when
     * the material reports isOriginal, it passes null and no item stays highlighted.
     */
    private void onResetClick(View v) {
        shouldApplyFilter = true;
        postApplyOnUiThread(BizPicTemplateMaterial.getOriginalBizPicTempMaterial());
    }

    private void initViews(View view) {
        templateList = view.findViewById(R.id.ugckit_pic_template_hor_list);
        adapter = new PicTemplateAdapter(R.layout.ugckit_pic_template_item);
        templateList.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        templateList.setLayoutManager(layoutManager);
        // The decoration gets the first-item gap and the normal gap as dimension ids here, and
        // gets the business groups later in the list callback, so it can lay out gaps before and
        // after the list loads.
        itemDecoration = new PicTmpItemDecoration(R.dimen.ugckit_pic_template_first_item_gap, R.dimen.pic_template_item_gap);
        templateList.addItemDecoration(itemDecoration);
        tabLayout = view.findViewById(R.id.tabs);
        adapter.setOnRecyclerViewItemClickListener(itemClickListener);
        GestureFrameLayout rootLayout = view.findViewById(R.id.pic_tmp_root);
        rootLayout.setOnClickTouchListener(touchListener);
        view.findViewById(R.id.pic_tmp_reset_btn).setOnClickListener(resetClickListener);
        templateList.addOnScrollListener(scrollListener);
        // The used-templates tip is created once here but attached only by showUsedTipIfNeeded,
        // and dismissUsedTip detaches it again; its parent is what both of them check.
        usedTipView = new ImageView(getContext());
        usedTipView.setBackground(getResources().getDrawable(R.drawable.pic_tmp_used_tip));
        // In activity mode the business tab row is hidden and the panel gets a fixed height, since
        // the list then comes from getMaterialByActivityType instead of the grouped scene list.
        if (activityMode) {
            view.findViewById(R.id.business_filter_layout).setVisibility(View.GONE);
            View root = view.findViewById(R.id.pic_template_layout);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.pic_template_height);
            root.setLayoutParams(layoutParams);
        }
    }

    /**
     * Handles both real taps and the simulated ones from clickPosition and performInitialClick, so
     * every initial selection goes through the same download and apply path as a user tap.
     */
    private BaseQuickAdapter.OnRecyclerViewItemClickListener itemClickListener = new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Both flags are cleared so that the scroll and tab change this click causes do not
            // feed back: the idle scroll does not re-pick a tab, and the tab selection does not
            // scroll the list to the group start.
            needScrollTab = false;
            needScrollToLeft = false;
            // The adapter highlight moves before the bounds check, so even a position past the end
            // of templateMaterials changes the selection before the method returns.
            adapter.setSelectedPosition(position);
            if (!ListUtils.isEmptyList(templateMaterials)) {
                if (position >= templateMaterials.size()) {
                    return;
                }
                shouldApplyFilter = false;
                BizPicTemplateMaterial material = templateMaterials.get(position);
                PictureTemplateMaterial pictureTemplateMaterial = material.getPictureTemplateMaterial();
                // Identity comparison with the published value: tapping the item that is already
                // applied returns here, without downloading or moving the tab.
                if (viewModel.getMaterialLiveData().getValue() == material) {
                    return;
                }
                // A template that needs its own file goes through downloadAndApply, which starts
                // the sub-resource requests after the file arrives; otherwise they start now. All
                // five calls always run, so their requests share one counter.
                if (pictureTemplateMaterial.needDownload()) {
                    downloadAndApply(material);
                } else {
                    boolean needApplyCaption = downloadCaptions(material);
                    boolean needApplyFilter = downloadFilters(material);
                    boolean needApplyPaster = downloadPasters(material);
                    boolean needApplyMusic = downloadMusic(material);
                    boolean needApplyFx = downloadFx(material);
                    // Nothing to fetch means the template is published at once; otherwise the last
                    // finishing request publishes it, as each callback checks pendingDownloadCount
                    // for zero.
                    if (!needApplyCaption && !needApplyFilter && !needApplyPaster && !needApplyFx && !needApplyMusic) {
                        postApplyOnUiThread(material);
                    } else {
                        Log.i(TAG8, " need download resource ");
                    }
                }
                // Runs right away, without waiting for downloads, so the tab follows the tapped
                // item even when the template is published later or not at all.
                scrollToBusinessTab(findBusinessOf(material));
            }
        }
    };

    private GestureFrameLayout.OnClickTouchListener touchListener = new GestureFrameLayout.OnClickTouchListener() {

        // Every touch that passes through the root layout dismisses the tip, whatever the touch
        // then does.
        @Override
        public void onDispatchTouch(MotionEvent event) {
            dismissUsedTip();
        }

        // Taking the panel's on-screen rectangle: a tap more than 150 px above its top goes to
        // tapListener and returns true; otherwise the result is whether the tap lies in the panel
        // stretched 150 px upward. With the top at 1000, y 800 goes to the listener and y 900 is
        // inside.
        @Override
        public boolean onClick(MotionEvent event) {
            Rect rect = new Rect();
            getView().findViewById(R.id.pic_template_layout).getGlobalVisibleRect(rect);

            boolean gt = rect.top - 150 > event.getY();
            // Without a tapListener, a tap far above the panel falls through to the contains
            // check, which then returns false because the point is above the stretched rectangle.
            if (tapListener != null && gt) {
                tapListener.onSingleTapUp();
                return true;
            }
            rect.top -= 150;
            return rect.contains((int) event.getX(), (int) event.getY());
        }
    };

    private View.OnClickListener resetClickListener = v -> onResetClick(v);

    /**
     * A null or unknown business changes nothing. When the tab must move, selectTab fires
     * onTabSelected, which reads needScrollToLeft as the caller left it; when it is already
     * selected, needScrollToLeft is set so the next user tab tap scrolls the list again.
     */
    private void scrollToBusinessTab(PicTmpBusiness business) {
        if (!businessList.contains(business)) {
            return;
        }
        int index = businessList.indexOf(business);
        // This compares a businessList index with a tab position, which lines up only while every
        // business got a tab, that is, while every business has a non-empty name in updateTabs.
        if (index >= 0 && tabLayout.getSelectedTabPosition() != index) {
            if (DebugUtils.isDebugEnabled()) {
                Log.i(TAG8, "scrollToTargetTab scroll to pos: " + index);
            }
            tabLayout.selectTab(tabLayout.getTabAt(index));
        } else {
            needScrollToLeft = true;
        }

    }

    // the scroll factor depends on the distance from the last clicked item
    private void smoothScrollToPosition(int target) {
        // A target of -1, as indexOfMaterial returns for no match, is ignored. For example, with
        // the previous selection at 2 and a target of 10, the gap is 8, above 5, so the scroller
        // uses 20 ms per inch. Targets 0 and 1 keep the scroller's default speed.
        if (layoutManager == null || target < 0) return;
        CenterScroller linearSmoothScroller = new CenterScroller(getContext());
        if (target > 1) {
            int firstPos = adapter.getPreviousSelectedPosition();
            int lastPos = adapter.getPreviousSelectedPosition();
            int gap = Math.abs(firstPos - target);
            if (DebugUtils.isDebugEnabled()) {
                Log.i(TAG8, " last click position: " + adapter.getPreviousSelectedPosition() + " target position: " + target + " gap: " + gap + " first position: " + firstPos + " last: " + lastPos);
            }
            linearSmoothScroller.setMillisecondsPerInch(gap > 5 ? 20.0F : 150.0F);
        }
        linearSmoothScroller.setTargetPosition(target);
        layoutManager.startSmoothScroll(linearSmoothScroller);
    }

    /**
     * Tries equals-based lookup first, then a scan that matches on business id plus effect id, or
     * on effect id alone when the given material has no business id; -1 means no match or a null
     * argument.
     */
    private int indexOfMaterial(BizPicTemplateMaterial material, List<BizPicTemplateMaterial> materialList) {
        if (material == null || materialList == null) return -1;

        if (materialList.contains(material)) {
            return materialList.indexOf(material);
        }

        for (int i = 0; i < materialList.size(); i++) {
            String bizType = material.getBizTypeId();
            BizPicTemplateMaterial picTemplateMaterial = materialList.get(i);
            PictureTemplateMaterial pictureTemplateMaterial = material.getPictureTemplateMaterial();
            PictureTemplateMaterial material1 = picTemplateMaterial.getPictureTemplateMaterial();
            // Since && binds tighter than ||, this reads as (same non-null business id and same
            // effect id) or (empty or null business id and same effect id), so an item prepended
            // with business id "" matches the first entry with its effect id.
            boolean result = (bizType != null && bizType.equals(picTemplateMaterial.getBizTypeId()) && pictureTemplateMaterial.getEffectId() == material1.getEffectId())
                    || (bizType == null || TextUtils.isEmpty(bizType)) && pictureTemplateMaterial.getEffectId() == material1.getEffectId();
            if (result) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates the view only when none exists, so repeated calls while it is shown add nothing; it
     * is inflated without a parent, which is why explicit layout params are passed to addView.
     */
    private void showLoadingView(ViewGroup loadingLayout) {
        if (loadingLayout == null) return;
        if (loadingErrorView == null) {
            loadingErrorView = (LoadingErrorView) LayoutInflater.from(getContext()).inflate(R.layout.loading_error_tip, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingLayout.addView(loadingErrorView, lp);
            loadingErrorView.show();
            loadingErrorView.setBackgroundResource(R.drawable.wdv_beauty_panel_bg);
        }
    }

    /**
     * The field is cleared only after a successful detach, and the next showLoadingView then
     * builds a fresh view.
     */
    private void hideLoadingView() {
        if (loadingErrorView != null && loadingErrorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingErrorView.getParent()).removeView(loadingErrorView);
            loadingErrorView = null;
        }
    }

    /**
     * Only sets the retry action on the loading view that is still attached after a failure;
     * retrying calls loadMaterials directly and reuses that same view rather than creating
     * another.
     */
    private void showLoadError() {
        if (loadingErrorView != null) {
            loadingErrorView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMaterials();
                }
            });
        }
    }

    /**
     * Runs from onViewCreated after initViews; getView() is therefore non-null here, and the panel
     * it finds is where the loading view is placed.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            initialMaterial = (PictureTemplateMaterial) bundle.getSerializable(MATERIAL_DATA_KEY);
            // Like activity_type, this reads 0 when the key is missing from a present bundle, and
            // stays -1 only when there are no arguments at all.
            initialEffectId = bundle.getLong(MATERIAL_ID_KEY);
        }
        showLoadingView((ViewGroup) getView().findViewById(R.id.pic_template_layout));
        loadMaterials();
    }

    /**
     * Both branches deliver their result to materialCallback; loadStartTime is reset only in
     * activity mode, and onSuccess logs the elapsed time from it.
     */
    private void loadMaterials() {
        String sceneType = SceneType.PIC_TEMPLATE;
        String materialType = "15";
        if (activityMode) {
            loadStartTime = System.currentTimeMillis();
            MaterialBoxManager.getInstance().getMaterialByActivityType(String.valueOf(activityType), materialCallback);
        } else {

            MaterialBoxManager.getInstance().getMaterialListWithUsed(sceneType, materialType, materialCallback);
        }
    }

    /**
     * Returns true until markTipShown has stored false under the same instance and key.
     */
    private boolean shouldShowTip() {
        MMKV mmkv = MMKV.mmkvWithID(PIC_TMP_TIP_KEY);
        return mmkv.getBoolean(PIC_TMP_TIP_KEY, true);
    }

    private void markTipShown() {
        MMKV mmkv = MMKV.mmkvWithID(PIC_TMP_TIP_KEY);
        mmkv.putBoolean(PIC_TMP_TIP_KEY, false);
        mmkv.apply();
    }

    /**
     * Tab index i matches businessList index i only when every business has a non-empty name,
     * since nameless businesses are skipped and get no tab.
     */
    private void updateTabs() {
        if (businessList != null && businessList.size() > 0 && getContext() != null) {
            tabLayout.removeAllTabs();
            for (int i = 0; i < businessList.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                // Runs on a user tap on the tab view; setting needScrollToLeft here is what lets
                // the following onTabSelected scroll the list to that business.
                tab.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        needScrollToLeft = true;
                        if (v == null) return;
                        if (tab.getTag() instanceof PicTmpBusiness) {
                            PicTmpBusiness business = (PicTmpBusiness) tab.getTag();
                            reportBusinessClick(business);
                        }
                    }
                });
                PicTmpBusiness business = businessList.get(i);
                String filterName = business.getBizType().getBizTypeName();
                if (!TextUtils.isEmpty(filterName)) {
                    tab.setText(filterName);
                    tabLayout.addTab(tab);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.filter_tab_margin);
                    // The business is stored as the tab tag after addTab; onTabSelected and the
                    // click listener read it back to find which group a tab stands for.
                    tab.setTag(businessList.get(i));
                }
            }
        }
        if (getView() != null) {
            // Posted so that the tab views have been laid out before showUsedTipIfNeeded tries to
            // attach the tip next to the second tab.
            getView().post(() -> showUsedTipIfNeeded());
        }
        // Starts false, so a tab selection that follows neither a user tap nor
        // scrollToBusinessTab's reset does not scroll the list.
        needScrollToLeft = false;
        tabLayout.setSmoothScrollingEnabled(true);
        // Clearing first keeps a reload, such as the retry path, from stacking a second listener
        // on the same TabLayout.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int newposition = tabLayout.getSelectedTabPosition();
                if (DebugUtils.isDebugEnabled()) {
                    Log.i(TAG8, " current tab selected pos: " + newposition + " params: " + tab.view.getLeft() + " need scroll to left: " + needScrollToLeft + " is scrolling: " + layoutManager.isSmoothScrolling());
                }
                PicTmpBusiness selectedBiz = (PicTmpBusiness) tab.getTag();
                PicTmpBusiness firstBusiness = getFirstVisibleBusiness();
                if (DebugUtils.isDebugEnabled()) {
                    Log.i(TAG8, " tab biz: " + selectedBiz + " first biz: " + firstBusiness);
                }

                // Scrolls only when the chosen group is not already the one at the left edge and a
                // user tap or reset armed needScrollToLeft; the comparison is by identity.
                if (selectedBiz != firstBusiness && needScrollToLeft) {
                    // Sums the item counts of every group before the selected one. With groups of
                    // 4, 6 and 3 items, choosing the third gives scrollPos 10, the index of its
                    // first item in the flat list.
                    int scrollPos = 0;
                    for (int i = 0; i < businessList.size(); i++) {
                        PicTmpBusiness business = businessList.get(i);
                        if (business == selectedBiz) {
                            break;
                        }
                        scrollPos += business.getMaterialContentList().size();
                    }
                    if (DebugUtils.isDebugEnabled()) {
                        Log.i(TAG8, " scroll to pos: " + scrollPos);
                    }
                    // The list scroll below must not turn around and re-pick a tab from its first
                    // visible item, so the next idle state skips that sync.
                    needScrollTab = false;
                    // A jump of more than 10 items from the first visible position passes
                    // needAnim, which sets speed factor 25 on the PickerSmoothScroller.
                    boolean animPosition = Math.abs(scrollPos - layoutManager.findFirstVisibleItemPosition()) > 10;
                    smoothScrollWithOffset(scrollPos, false, animPosition);
                }
                // Re-armed after every selection, so later user taps scroll the list; item clicks
                // clear it again before they cause a selection.
                needScrollToLeft = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Needs at least two groups, a tip not yet shown and not attached, and a second group whose id
     * equals "-1". The tip is added to the fragment root at the bottom with dimension margins; any
     * exception, such as a missing second tab or a null id, is printed and the tip is skipped.
     */
    private void showUsedTipIfNeeded() {
        if (businessList.size() > 1 && shouldShowTip() && usedTipView.getParent() == null) {
            try {
                String usedTabId = businessList.get(1).getBizType().getBizTypeId();
                if (!usedTabId.equals("-1")) return;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                Rect rect = new Rect();
                tab.view.getGlobalVisibleRect(rect);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.used_pic_tmp_tip_bottom);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.used_pic_tmp_tip_left);
                ((ViewGroup) getView()).addView(usedTipView, layoutParams);
                // Removes the tip after 5000 ms if it is still attached; dismissUsedTip also
                // stores the shown flag.
                getView().postDelayed(() -> onUsedTipTimeout(), 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onUsedTipTimeout() {
        dismissUsedTip();
    }

    /**
     * A business without a type throws inside the try, which is caught, so the click event is
     * still tracked with whatever the map holds at that point.
     */
    private void reportBusinessClick(PicTmpBusiness business) {
        String id = UtTracker.getPageName(SceneType.PIC_TEMPLATE);
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("materialType", "1");
            map.put("businessType", business.getBizType().getBizTypeId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEvent(id, "clickBussinessItem", map);
    }

    /**
     * First looks for a group whose id equals the material's business id, then for any group
     * containing the same effect id; returns the first hit, or null, which scrollToBusinessTab
     * treats as nothing to do.
     */
    private PicTmpBusiness findBusinessOf(BizPicTemplateMaterial picTempMaterial) {
        if (businessList == null || picTempMaterial == null) {
            return null;
        }

        PicTmpBusiness target = null;

        for (PicTmpBusiness business : businessList) {
            if (business.getBizType() != null && business.getBizType().getBizTypeId() != null && business.getBizType().getBizTypeId().equals(picTempMaterial.getBizTypeId())) {
                target = business;
                break;
            }
        }

        if (target == null) {
            // The label lets the break leave both loops at the first matching effect id, so the
            // earliest group in tab order wins.
            breakHere: for (PicTmpBusiness business : businessList) {
                if (business.getMaterialContentList() != null) {
                    for (PictureTemplateMaterial material : business.getMaterialContentList()) {
                        if (material.getEffectId() == picTempMaterial.getPictureTemplateMaterial().getEffectId()) {
                            target = business;
                            break breakHere;
                        }
                    }
                }
            }

        }

        return target;
    }

    /**
     * When the first visible item is cut off at the left, the next one counts as first. The walk
     * starts at -1 and adds each group's size, returning the first group whose last index reaches
     * that item. With groups of 4 and 6, item 5 gives 3 and then 9, so the second group.
     */
    private PicTmpBusiness getFirstVisibleBusiness() {
        LinearLayoutManager layoutManager = this.layoutManager;
        int firstItemPos = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstItemPos);
        if (view == null) {
            return null;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        if (rect.left < 0) {
            firstItemPos++;
        }
        if (DebugUtils.isDebugEnabled()) {
            Log.i(TAG8, "getFirstVisiblePicTmpBusiness first position: " + firstItemPos);
        }

        if (firstItemPos < 0 || businessList.size() <= 0) {
            return null;
        }


        int position = -1;
        for (PicTmpBusiness business : businessList) {
            // Groups with a null item list are skipped without adding to the running index.
            if (business.getMaterialContentList() != null) {
                position += business.getMaterialContentList().size();
                if (position >= firstItemPos) {
                    return business;
                }
            }
        }

        return null;
    }

    /**
     * Rejects positions outside the adapter's list; shouldGo is handed to the PickerSmoothScroller
     * constructor, and the speed factor 25 is applied only when needAnim is set.
     */
    private void smoothScrollWithOffset(int position, boolean shouldGo, boolean needAnim) {
        if (isInvalidPosition(position)) {
            Log.i(TAG8, " invalid target position");
            return;
        }

        PickerSmoothScroller smoothScroller = new PickerSmoothScroller(getContext(), shouldGo);
        if (needAnim) {
            smoothScroller.setSpeedFactor(25.0f);
        }
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Negative positions are always invalid; the upper bound is checked only while the adapter has
     * a material list, so with no list any position from 0 upward passes.
     */
    private boolean isInvalidPosition(int pos) {
        return pos < 0 || (adapter.getMaterialList() != null) && pos >= adapter.getMaterialList().size();
    }

    /**
     * With an initial material, looks it up by effect id. When it is found, a tap on its row is
     * posted so it goes through the normal click path. Either way, a later post replays any
     * material the view model delivered before the list was filled.
     */
    private void applyTemplates() {
        if (initialMaterial != null) {
            int pos = -1;
            boolean downloadStarted = false;
            for (int i = 0; i < templateMaterials.size(); i++) {
                PictureTemplateMaterial material = templateMaterials.get(i).getPictureTemplateMaterial();
                if (material.getEffectId() == initialMaterial.getEffectId()) {
                    pos = i;
                    break;
                }
            }

            // The initial template is not in the loaded list, so it is put first with an empty biz
            // type. pos stays -1 and, unless a download was started here, clickPosition falls back
            // to index 0, which is that prepended item.
            if (pos == -1) {
                BizPicTemplateMaterial bizMaterial = new BizPicTemplateMaterial(initialMaterial, "");
                templateMaterials.add(0, bizMaterial);
                // A template that needs its file is published by downloadAndApply when done, and
                // no simulated tap is posted; otherwise it goes straight to the view model as a
                // new instance with an empty business id.
                if (initialMaterial.needDownload()) {
                    downloadStarted = true;
                    downloadAndApply(bizMaterial);
                } else {
                    viewModel.setMaterial(new BizPicTemplateMaterial(initialMaterial, ""));
                }
            }
            adapter.setNewData(templateMaterials);
            int finalTargetPos = pos;
            if (!downloadStarted) {
                // Posted so that the row exists when clickPosition looks it up; -1 becomes
                // position 0.
                templateList.post(() -> {
                    clickPosition(finalTargetPos, 0);
                });
            }

        } else {
            adapter.setNewData(templateMaterials);
        }

        // Posted after the click above, so on the main loop the simulated tap runs first and the
        // parked material is replayed afterwards.
        templateList.post(() -> {
            applyPendingMaterial();
        });
    }

    /**
     * Set from the arguments in readArguments and used only by performInitialClick; it stays -1
     * when there are no arguments.
     */
    private long initialEffectId = -1;
    /**
     * Replays the material parked by applyMaterial while templateMaterials was empty;
     * selectedMaterial is not cleared, so every later call applies it again.
     */
    private void applyPendingMaterial() {
        if (selectedMaterial != null) {
            applyMaterial(selectedMaterial);
        }
    }

    /**
     * Parks the material when the list is empty; the scroll calls then find nothing. Otherwise it
     * moves the tab to its group, scrolls to its row with tab sync suppressed, and updates the
     * highlight only when shouldApplyFilter allows, then re-arms that flag.
     */
    private void applyMaterial(BizPicTemplateMaterial pictureTemplateMaterial) {
        if (templateMaterials.isEmpty()) {
            selectedMaterial = pictureTemplateMaterial;
        }

        scrollToBusinessTab(findBusinessOf(pictureTemplateMaterial));
        needScrollTab = false;
        smoothScrollToPosition(indexOfMaterial(pictureTemplateMaterial, templateMaterials));
        if (shouldApplyFilter) {
            // An original material clears the highlight by passing null; any other becomes the
            // adapter's selected material.
            adapter.setSelectedMaterial(pictureTemplateMaterial.getPictureTemplateMaterial().isOriginal() ? null : pictureTemplateMaterial);
        }

        shouldApplyFilter = true;
    }

    public void setTapListener(SingleTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * When scrolling settles, the tab follows the first visible group unless a programmatic scroll
     * cleared needScrollTab; the flag is re-armed on every idle, and firstItemPos is read only for
     * the log.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstItemPos = layoutManager.findFirstVisibleItemPosition();
                if (DebugUtils.isDebugEnabled()) {
                    Log.i(TAG8, " on scroll first item pos: " + firstItemPos + " need scroll tab: " + needScrollTab);
                }
                if (needScrollTab) {
                    PicTmpBusiness business = getFirstVisibleBusiness();
                    scrollToBusinessTab(business);
                }
                needScrollTab = true;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * A negative position falls back to alternative. If the row is not laid out,
     * findViewByPosition returns null and the resulting exception is caught and printed, so no
     * click happens.
     */
    private void clickPosition(int pos, int alternative) {
        try {
            if (pos < 0) {
                pos = alternative;
            }

            layoutManager.findViewByPosition(pos).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the state in a fixed order: drop the loading view, replace the groups and hand them to
     * the decoration, rebuild the tabs, flatten the items, apply the initial template, then try
     * the activity-mode initial tap after 100 ms.
     */
    private MaterialResourceCallback<PicTmpBizMaterialList> materialCallback = new MaterialResourceCallback<PicTmpBizMaterialList>() {
        @Override
        public void onSuccess(PicTmpBizMaterialList picTmpBizMaterialList) {
            UtTracker.trackDownloadList(true, SceneType.PIC_TEMPLATE, "15", "0", null);
            hideLoadingView();
            PictureTemplateMaterialList materialList = new PictureTemplateMaterialList();
            materialList.data = new ArrayList<>();
            businessList.clear();
            businessList.addAll(picTmpBizMaterialList.data);
            itemDecoration.setBusinesses(businessList);
            updateTabs();
            templateMaterials.clear();
            if (picTmpBizMaterialList != null) {
                for (PicTmpBusiness business : picTmpBizMaterialList.data) {
                    // Flattening in businessList order keeps each group's items contiguous, which
                    // the offset sums in the tab listener and getFirstVisibleBusiness depend on.
                    for (PictureTemplateMaterial m : business.getMaterialContentList()) {
                        templateMaterials.add(new BizPicTemplateMaterial(m, business.getBizType().getBizTypeId()));
                    }
                }
            }

            // With an empty result, the adapter is not given new data and no initial template is
            // applied.
            if (!templateMaterials.isEmpty()) {
                applyTemplates();
            }

            Log.i(TAG8, " apply template load data consume: " + (System.currentTimeMillis() - loadStartTime));
            loadStartTime = System.currentTimeMillis();
            // The 100 ms delay gives the list time to lay out rows so performInitialClick can find
            // the target view.
            templateList.postDelayed(() -> {
                runInitialClick();
            }, 100);
        }

        private void runInitialClick() {
            performInitialClick();
        }

        // Only in activity mode. The loop does not break, so pos ends as the index of the last
        // template whose effect id equals initialEffectId, or 0 when none does; a row that is not
        // laid out gets no click.
        private void performInitialClick() {
            if (!activityMode) {
                return;
            }

            int pos = 0;
            for (BizPicTemplateMaterial material : templateMaterials) {
                PictureTemplateMaterial pictureTemplateMaterial = material.getPictureTemplateMaterial();
                if (pictureTemplateMaterial.getEffectId() == initialEffectId) {
                    pos = templateMaterials.indexOf(material);
                }
            }
            View view = layoutManager.findViewByPosition(pos);
            if (view != null) {
                view.performClick();
            }
        }

        // Tracks the failure and attaches a retry action; the loading view is not removed, so
        // retry reuses it.
        @Override
        public void onFail(int errCode, String errMsg) {
            Map<String, Object> map = new HashMap<>();
            map.put("errCode", errCode);
            map.put("errMsg", errMsg);
            UtTracker.trackDownloadList(false, SceneType.PIC_TEMPLATE, "15", "", map);
            showLoadError();
        }
    };
    /**
     * Timestamp for the elapsed-time logs in the list and download callbacks; each log resets it
     * to now.
     */
    private long loadStartTime = 0;
    /**
     * An original template is published at once. Otherwise the cancel dialog is shown, except in
     * activity mode before anything has been published, and the template file is downloaded; its
     * sub-resources start only after that succeeds.
     */
    private void downloadAndApply(@NonNull BizPicTemplateMaterial material) {
        PictureTemplateMaterial pictureTemplateMaterial = material.getPictureTemplateMaterial();
        if (pictureTemplateMaterial.isOriginal()) {
            postApplyOnUiThread(BizPicTemplateMaterial.getOriginalBizPicTempMaterial());
            return;
        }
        boolean isActivityUse = !activityMode || viewModel.getMaterialLiveData().getValue() != null;
        if (isActivityUse) {
            confirmCancelDownload(pictureTemplateMaterial);
        }
        MaterialBoxManager.getInstance().downLoadMaterialResource(pictureTemplateMaterial, new MaterialResourceCallback<File>() {
            @Override
            public void onSuccess(File file) {
                reportDownloadSuccess();
                Log.i(TAG8, " apply template download resource consume: " + (System.currentTimeMillis() - loadStartTime));
                loadStartTime = System.currentTimeMillis();
                boolean needApplyCaption = downloadCaptions(material);
                boolean needApplyFilter = downloadFilters(material);
                boolean needApplyPaster = downloadPasters(material);
                boolean needApplyMusic = downloadMusic(material);
                boolean needApplyFx = downloadFx(material);
                // Any started sub-request means publishing waits for the callback that brings
                // pendingDownloadCount to zero.
                if (needApplyCaption || needApplyFilter || needApplyPaster || needApplyFx || needApplyMusic) {
                    Log.i(TAG8, " need download resource ");
                    return;
                }
                postApplyOnUiThread(material);
            }

            // Builds the map inside a try so that a failing getter still lets the event be tracked
            // with whatever fields were added.
            private void reportDownloadSuccess() {
                String id = UtTracker.getPageName(SceneType.PIC_TEMPLATE);
                Map<String, Object> map = new HashMap<>();
                map.put("sceneType", SceneType.PIC_TEMPLATE);
                map.put("materialType", "15");
                try {
                    map.put("url", pictureTemplateMaterial.getAssetUrl());
                    map.put("id", pictureTemplateMaterial.getEffectId());
                    map.put("name", pictureTemplateMaterial.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UtTracker.trackEvent(id, "downloadItemSuccess", map);
            }

            // Setting the count to 1 makes the zero check in onDownloadFailed fail, so a template
            // whose own file failed is not published; the dialog is still dismissed and the count
            // goes back to 0.
            @Override
            public void onFail(int errCode, String errMsg) {
                pendingDownloadCount.set(1);
                onDownloadFailed(material, errCode, errMsg);
                pendingDownloadCount.set(0);
            }
        });

    }

    /**
     * The failure event carries the template's url, id and title; a template that cannot supply
     * them throws inside the try, and the event is still sent.
     */
    private void onDownloadFailed(BizPicTemplateMaterial material, int errCode, String errMsg) {
        // Sub-resource failures decrement before arriving here. If nothing else is pending, the
        // template is still published without that resource. Either way, the dialog is dismissed.
        if (pendingDownloadCount.get() <= 0) {
            postApplyOnUiThread(material);
        }
        clearPendingDownloads();
        String id = UtTracker.getPageName(SceneType.PIC_TEMPLATE);
        Map<String, Object> map = new HashMap<>();
        map.put("sceneType", SceneType.PIC_TEMPLATE);
        map.put("materialType", "15");
        try {
            map.put("url", material.getPictureTemplateMaterial().getAssetUrl());
            map.put("id", material.getPictureTemplateMaterial().getEffectId());
            map.put("name", material.getPictureTemplateMaterial().getTitle());
            map.put("errCode", errCode);
            map.put("errMsg", errMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEvent(id, "downloadItemFail", map);
    }

    /**
     * collectPasters already keeps only network pasters, so the check here also requires a paster
     * object. Each one has its details fetched and merged through updateMaterial, and the call
     * returns true when at least one request was started.
     */
    private boolean downloadPasters(BizPicTemplateMaterial material) {
        if (material == null || material.getPictureTemplateMaterial() == null) return false;
        boolean hasNetworkPaster = false;
        List<PicTemplatePasterMaterial> pasters = collectPasters(material.getPictureTemplateMaterial());
        if (pasters != null && pasters.size() > 0) {
            for (PicTemplatePasterMaterial picMaterial : pasters) {
                PasterMaterial paster = picMaterial.getPaster();
                if (paster != null && picMaterial.isUseNet()) {
                    hasNetworkPaster = true;
                    pendingDownloadCount.getAndIncrement();
                    Log.i(TAG8, " download ++ needApplyNetworkPaster: " + pendingDownloadCount);
                    MaterialBoxManager.getInstance().getMaterialDetail("3", paster.getEffectId(), new MaterialResourceCallback<PasterMaterial>() {
                        @Override
                        public void onSuccess(PasterMaterial result) {
                            // The decrement comes before the merge, but the zero check and the
                            // publish come after it, so this callback's update is in place before
                            // it publishes.
                            pendingDownloadCount.getAndDecrement();
                            paster.updateMaterial(result);
                            Log.i(TAG8, " download ++ __ needApplyNetworkPaster: " + pendingDownloadCount + " result: " + result);
                            if (pendingDownloadCount.get() == 0) {
                                postApplyOnUiThread(material);
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            pendingDownloadCount.getAndDecrement();
                            onDownloadFailed(material, errCode, errMsg);
                        }
                    });
                }
            }
        }
        return hasNetworkPaster;
    }

    /**
     * Depth-first: captions of nested image templates come before the template's own, and all
     * captions are kept, network or not, because downloadCaptions also needs the local ones to
     * check their fonts.
     */
    private List<PicTemplateBubbleMaterial> collectCaptions(PictureTemplateMaterial templateMaterial) {
        List<PicTemplateBubbleMaterial> captions = new ArrayList<>();
        if (templateMaterial == null) {
            return captions;
        }

        if (templateMaterial.getImageTemplates() != null && templateMaterial.getImageTemplates().size() > 0) {
            for (PictureTemplateMaterial pictureTemplateMaterial : templateMaterial.getImageTemplates()) {
                captions.addAll(collectCaptions(pictureTemplateMaterial));
            }
        }
        if (templateMaterial.getCaptions() != null && templateMaterial.getCaptions().size() > 0) {
            for (PicTemplateBubbleMaterial material : templateMaterial.getCaptions()) {
                captions.add(material);
            }
        }
        return captions;

    }

    /**
     * Same depth-first walk as collectCaptions, but only pasters flagged isUseNet are kept.
     */
    private List<PicTemplatePasterMaterial> collectPasters(PictureTemplateMaterial templateMaterial) {
        List<PicTemplatePasterMaterial> pasters = new ArrayList<>();
        if (templateMaterial == null) {
            return pasters;
        }

        if (templateMaterial.getImageTemplates() != null && templateMaterial.getImageTemplates().size() > 0) {
            for (PictureTemplateMaterial pictureTemplateMaterial : templateMaterial.getImageTemplates()) {
                pasters.addAll(collectPasters(pictureTemplateMaterial));
            }
        }
        if (templateMaterial.getPasters() != null && templateMaterial.getPasters().size() > 0) {
            for (PicTemplatePasterMaterial material : templateMaterial.getPasters()) {
                if (material.isUseNet()) {
                    pasters.add(material);
                }
            }
        }
        return pasters;
    }

    /**
     * Each template contributes at most one filter: its own, or else the one on its image info. It
     * is kept when its path is empty, or when its filter type is 1 and its resource path is empty,
     * so a type 1 filter with a path but no resource path is still fetched.
     */
    private List<FilterMaterial> collectFilters(PictureTemplateMaterial templateMaterial) {
        List<FilterMaterial> filters = new ArrayList<>();
        if (templateMaterial == null) {
            return filters;
        }
        if (templateMaterial.getImageTemplates() != null && templateMaterial.getImageTemplates().size() > 0) {
            for (PictureTemplateMaterial pictureTemplateMaterial : templateMaterial.getImageTemplates()) {
                List<FilterMaterial> subFilters = collectFilters(pictureTemplateMaterial);
                if (subFilters != null) {
                    filters.addAll(subFilters);
                }
            }
        }

        FilterMaterial filter = templateMaterial.getFilter();
        if (filter == null && templateMaterial.getImageInfo() != null && templateMaterial.getImageInfo().getImage() != null) {
            filter = templateMaterial.getImageInfo().getImage().getFilter();
        }

        boolean needDownloadFilter = filter != null && (TextUtils.isEmpty(filter.getPath()) || filter.getFilterType() == 1 && TextUtils.isEmpty(filter.getResourcePath()));
        if (needDownloadFilter) {
            filters.add(filter);
        }

        return filters;
    }

    /**
     * Effects come only from a template's image info, one per template at most, and are kept when
     * they report needDownload or have an empty path.
     */
    private List<FilterMaterial> collectFx(PictureTemplateMaterial templateMaterial) {
        List<FilterMaterial> fxs = new ArrayList<>();
        if (templateMaterial == null) {
            return fxs;
        }

        if (templateMaterial.getImageTemplates() != null && templateMaterial.getImageTemplates().size() > 0) {
            for (PictureTemplateMaterial template : templateMaterial.getImageTemplates()) {
                List<FilterMaterial> subFxs = collectFx(template);
                if (subFxs != null) {
                    fxs.addAll(subFxs);
                }
            }
        }

        if (templateMaterial.getImageInfo() != null && templateMaterial.getImageInfo().getImage() != null) {
            FilterMaterial fx = templateMaterial.getImageInfo().getImage().getFx();

            boolean needDownloadFx = fx != null && (fx.needDownload() || TextUtils.isEmpty(fx.getPath()));

            if (needDownloadFx) {
                fxs.add(fx);
            }
        }

        return fxs;
    }

    /**
     * Network captions get their details fetched and merged into the template's bubble. Local
     * captions are checked for a font with a URL and no local file by that name; those fonts are
     * downloaded in one batch after the loop, and a font shared by two captions is listed twice.
     */
    private boolean downloadCaptions(BizPicTemplateMaterial material) {
        if (material == null || material.getPictureTemplateMaterial() == null) return false;
        List<PicTemplateBubbleMaterial> captions = collectCaptions(material.getPictureTemplateMaterial());
        if (captions != null && captions.size() > 0) {
            boolean hasIncomplete = false;
            FontManager fontManager = new FontManager();
            List<TextFont> needDownloadFonts = new ArrayList<>();
            for (PicTemplateBubbleMaterial picMaterial : captions) {
                boolean needApplyNetworkCaption = picMaterial.getCaption() != null && picMaterial.isUseNet();
                if (needApplyNetworkCaption) {
                    pendingDownloadCount.getAndIncrement();
                    Log.i(TAG8, " download ++ needApplyNetworkCaption: " + pendingDownloadCount);
                    MaterialBoxManager.getInstance().getMaterialDetail("5", picMaterial.getCaption().getEffectId(), new MaterialResourceCallback<BubbleMaterial>() {
                        @Override
                        public void onSuccess(BubbleMaterial result) {
                            pendingDownloadCount.getAndDecrement();
                            Log.i(TAG8, " download ++ __ needApplyNetworkCaption: " + pendingDownloadCount);
                            mergeBubble(picMaterial.getCaption(), result);
                            if (pendingDownloadCount.get() == 0) {
                                postApplyOnUiThread(material);
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            pendingDownloadCount.getAndDecrement();
                            onDownloadFailed(material, errCode, errMsg);
                        }
                    });
                    hasIncomplete = true;
                } else if (picMaterial.getCaption() != null) {
                    boolean needDownloadFont = picMaterial.getCaption().getFont() != null
                            && !TextUtils.isEmpty(picMaterial.getCaption().getFont().getFontUrl()) && !fontManager.hasFontFile(picMaterial.getCaption().getFont().getFontName());
                    if (needDownloadFont && picMaterial.getCaption().getFont() != null && !TextUtils.isEmpty(picMaterial.getCaption().getFont().getFontUrl())) {
                        needDownloadFonts.add(picMaterial.getCaption().getFont());
                    }
                }
            }
            if (needDownloadFonts.size() > 0) {
                downloadFonts(material, needDownloadFonts);
            }
            // True when either a caption request or a font download was started. Whichever
            // request brings the shared counter to zero publishes the template.
            return hasIncomplete || needDownloadFonts.size() > 0;
        }
        return false;
    }

    /**
     * Music is fetched only when its path is empty; the detail result is merged before the counter
     * is decremented, and the call returns true exactly when that request was started.
     */
    private boolean downloadMusic(BizPicTemplateMaterial material) {
        if (material == null || material.getPictureTemplateMaterial() == null) return false;
        PictureTemplateMaterial pictureTemplateMaterial = material.getPictureTemplateMaterial();
        if (pictureTemplateMaterial.getMusic() == null) {
            return false;
        }
        MusicMaterial musicMaterial1 = pictureTemplateMaterial.getMusic();
        boolean needApplyNetworkFilter = (musicMaterial1 != null && TextUtils.isEmpty(musicMaterial1.getPath()));
        if (needApplyNetworkFilter) {
            MusicMaterial music = musicMaterial1;
            pendingDownloadCount.getAndIncrement();
            Log.i(TAG8, " download ++ needApplyNetworkFilter: " + pendingDownloadCount);
            MaterialBoxManager.getInstance().getMaterialDetail("7", music.getEffectId(), new MaterialResourceCallback<MusicMaterial>() {
                @Override
                public void onSuccess(MusicMaterial result) {
                    music.updateMaterial(result);
                    pendingDownloadCount.getAndDecrement();
                    Log.i(TAG8, " download ++ __ needApplyNetworkFilter: " + pendingDownloadCount);
                    if (pendingDownloadCount.get() == 0) {
                        postApplyOnUiThread(material);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    pendingDownloadCount.getAndDecrement();
                    onDownloadFailed(material, errCode, errMsg);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Path, description and icon always come from the fetched bubble; the other fields are filled
     * only where the template left them zero, empty or null. A template text size of 24 stays 24
     * against a fetched 30, while 0 becomes 30.
     */
    private void mergeBubble(BubbleMaterial dest, BubbleMaterial src) {
        dest.setPath(src.getPath());
        dest.setDesc(src.getDesc());
        dest.setIcon(src.getIcon());
        if (dest.getTextSize() == 0) {
            dest.setTextSize(src.getTextSize());
        }
        if (dest.getMaxHeight() == 0) {
            dest.setMaxHeight(src.getMaxHeight());
        }
        if (dest.getMaxWidth() == 0) {
            dest.setMaxWidth(src.getMaxWidth());
        }
        if (TextUtils.isEmpty(dest.getTextColor())) {
            dest.setTextColor(src.getTextColor());
        }
        if (TextUtils.isEmpty(dest.getTextHint())) {
            dest.setTextHint(src.getTextHint());
        }
        if (TextUtils.isEmpty(dest.getTextMidStrokeColor())) {
            dest.setTextMidStrokeColor(src.getTextMidStrokeColor());
        }
        if (dest.getTextStrokeWidth() == 0) {
            dest.setTextStrokeWidth(src.getTextStrokeWidth());
        }
        if (TextUtils.isEmpty(dest.getTextStrokeColor())) {
            dest.setTextStrokeColor(src.getTextStrokeColor());
        }
        if (dest.getTextMidStrokeWidth() == 0) {
            dest.setTextMidStrokeWidth(src.getTextMidStrokeWidth());
        }
        if (dest.getFont() == null) {
            dest.setFont(src.getFont());
        }
    }

    /**
     * Unlike downloadCaptions this does not check for a null material; every caller passes the
     * tapped or downloaded template. One detail request is started per collected filter.
     */
    private boolean downloadFilters(BizPicTemplateMaterial material) {
        List<FilterMaterial> filters = collectFilters(material.getPictureTemplateMaterial());
        if (filters != null && filters.size() > 0) {
            for (FilterMaterial filter : filters) {
                pendingDownloadCount.getAndIncrement();
                Log.i(TAG8, " download ++ needApplyNetworkFilter: " + pendingDownloadCount);
                MaterialBoxManager.getInstance().getMaterialDetail("1", filter.getEffectId(), new MaterialResourceCallback<FilterMaterial>() {
                    @Override
                    public void onSuccess(FilterMaterial result) {
                        filter.updateMaterial(result);
                        pendingDownloadCount.getAndDecrement();
                        Log.i(TAG8, " download ++ __ needApplyNetworkFilter: " + pendingDownloadCount);
                        if (pendingDownloadCount.get() == 0) {
                            postApplyOnUiThread(material);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        pendingDownloadCount.getAndDecrement();
                        onDownloadFailed(material, errCode, errMsg);
                    }
                });
            }
            return true;
        }
        return false;
    }

    private boolean downloadFx(BizPicTemplateMaterial material) {
        List<FilterMaterial> fxs = collectFx(material.getPictureTemplateMaterial());
        if (fxs != null && fxs.size() > 0) {
            for (FilterMaterial fx : fxs) {
                pendingDownloadCount.getAndIncrement();
                Log.i(TAG8, " download ++ needApplyNetworkFilter: " + pendingDownloadCount);
                // Effect details come back as an EffectMaterial; besides updateMaterial, the
                // download path is copied explicitly onto the template's effect.
                MaterialBoxManager.getInstance().getMaterialDetail("4", fx.getEffectId(), new MaterialResourceCallback<EffectMaterial>() {
                    @Override
                    public void onSuccess(EffectMaterial result) {
                        fx.updateMaterial(result);
                        fx.setDownloadPath(result.getDownloadPath());
                        pendingDownloadCount.getAndDecrement();
                        Log.i(TAG8, " download ++ __ needApplyNetworkFilter: " + pendingDownloadCount);
                        if (pendingDownloadCount.get() == 0) {
                            postApplyOnUiThread(material);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        pendingDownloadCount.getAndDecrement();
                        onDownloadFailed(material, errCode, errMsg);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Resets the counter before posting, so the next template's requests count from zero. When the
     * fragment is detached, nothing is published.
     */
    private void postApplyOnUiThread(BizPicTemplateMaterial material) {
        pendingDownloadCount.set(0);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> doApply(material));
        }
    }

    /**
     * Runs on the UI thread: the cancel dialog is dismissed first, then setting the view model
     * value triggers applyMaterial through the observer.
     */
    private void doApply(final BizPicTemplateMaterial material) {
        clearPendingDownloads();
        viewModel.setMaterial(material);
    }

    private int fontDownloadCount = 0;
    /**
     * Only fonts with a URL are downloaded; startTime is captured once for the whole batch and
     * used in the elapsed log when the counter reaches zero.
     */
    private void downloadFonts(BizPicTemplateMaterial picTemplateMaterial, List<TextFont> needDownloadFonts) {
        long startTime = System.currentTimeMillis();
        FontManager fm = new FontManager();
        for (TextFont textFont : needDownloadFonts) {
            if (textFont != null && !TextUtils.isEmpty(textFont.getFontUrl())) {
                // Also counted in pendingDownloadCount, so publishing waits for the other
                // requests. Fonts without a URL are not counted.
                fontDownloadCount++;
                pendingDownloadCount.getAndIncrement();
                fm.downloadFont(textFont.getFontUrl(), textFont.getFontName(), (v, s) -> onFontDownloaded(startTime, picTemplateMaterial, v, s));
            }
        }
    }

    /**
     * Returns null as the Unit result that the font callback's function type expects.
     */
    private Unit onFontDownloaded(long startTime, BizPicTemplateMaterial picTemplateMaterial, Boolean value, String errMsg) {
        fontDownloadCount--;
        // Publishes when the last pending request finishes, whether or not that download succeeded.
        if (pendingDownloadCount.decrementAndGet() == 0) {
            Log.i(TAG8, " apply template download font consume: " + (System.currentTimeMillis() - startTime));
            postApplyOnUiThread(picTemplateMaterial);
        }
        return null;
    }

    /**
     * The dialog's cancel action asks MaterialBoxManager to cancel this template's resource
     * download; the dialog is dismissed from clearPendingDownloads.
     */
    private void confirmCancelDownload(PictureTemplateMaterial material) {
        if (getActivity() == null) return;
        LoadingDialogHelper.Companion.show(getActivity(), () -> cancelMaterialDownload(material));
    }

    /**
     * Static, because the cancel action needs nothing from the fragment but the template it was
     * created for; it returns null as the Unit result.
     */
    private static Unit cancelMaterialDownload(PictureTemplateMaterial material) {
        MaterialBoxManager.getInstance().cancelDownloadRes(material);
        return null;
    }

    /**
     * Only dismisses the loading dialog; pendingDownloadCount is left as it is, and
     * postApplyOnUiThread is what resets it.
     */
    private void clearPendingDownloads() {
        LoadingDialogHelper.Companion.dismiss();
    }

}

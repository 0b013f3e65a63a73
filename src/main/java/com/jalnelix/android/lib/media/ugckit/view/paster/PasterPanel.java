/*
 * Sticker picker panel with a tab strip linked by TabLayoutMediator to a ViewPager2 holding one
 * paster page per business type. refreshBizTypes sizes the panel, puts a loading overlay over it
 * and fetches the business types unless MaterialBoxSwitch is disabled. A successful result fills
 * bizTypes and the pager adapter. A failure, or an empty list, shows an error with a retry that
 * repeats the same request. Tab clicks send a "clickBussinessItem" tracking event. The scene type
 * and item listener are forwarded to the pager adapter.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxSwitch;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;
import melrelor.util4.UtTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasterPanel extends FrameLayout {
    private static final String LOG_TAG = "PasterPanel";

    private TabLayoutEx tabLayout;
    private ViewPager2 viewPager = null;
    private PasterPagerAdapter pasterAdapter = null;
    /**
     * Read by the mediator when it configures each tab, so it must hold the same entries as the
     * adapter; handleBizTypes replaces it with a copy on success.
     */
    private List<BizType> bizTypes = new ArrayList<>();
    private LoadingErrorView loadingView;
    private String sceneType;

    public TabLayoutEx getTabLayout() {
        return tabLayout;
    }

    /**
     * 贴纸点击事件回调
     */
    public interface ItemClickListener {
        void onItemClick(PasterMaterial param, int pos);
    }

    private ItemClickListener itemClickListener;

    public PasterPanel(Context context) {
        super(context);
        initViews(context);
    }

    public PasterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PasterPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_paster_panel, this);
        tabLayout = findViewById(R.id.ugc_paster_panel_category_list);
        tabLayout.setTabMargin(this.getResources().getDimensionPixelSize(R.dimen.filter_tab_margin));
        viewPager = findViewById(R.id.biz_paster_view_pager);
        // The cast requires the view's Context to be a FragmentActivity, since the pager adapter
        // hosts fragments.
        pasterAdapter = new PasterPagerAdapter((FragmentActivity) getContext());
        viewPager.setAdapter(pasterAdapter);
        // Runs for each tab whenever the mediator rebuilds tabs from the adapter. It sets the
        // tab's click tracking, text, margin and BizType tag.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null) {
                            Object tag = tab.getTag();
                            if (tag instanceof BizType) {
                                trackBusinessItemClick("3", ((BizType) tag).getBizTypeId());
                            }
                        }
                    }
                });
                // A tab whose name is empty gets no text and no tag, so clicking it sends no
                // tracking event.
                String bizName = bizTypes.get(position).getBizTypeName();
                if (!TextUtils.isEmpty(bizName)) {
                    tab.setText(bizName);
                    // The layout params can be null before the tab view is laid out, hence the
                    // check.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    if (params != null) {
                        params.leftMargin = PasterPanel.this.getResources().getDimensionPixelSize(R.dimen.filter_tab_margin);
                    }
                    tab.setTag(bizTypes.get(position));
                }
            }
        }).attach();
    }

    /**
     * Sets the panel to three fifths of the screen height, with integer division first: a 2000 px
     * screen gives 2000 / 5 * 3 = 1200, and 2001 px also gives 1200. The cast assumes the parent
     * gives MarginLayoutParams.
     */
    public void refreshBizTypes() {
        ((ViewGroup.MarginLayoutParams)this.getLayoutParams()).height = ScreenUtils.getScreenHeight(getContext()) / 5 * 3;
        // Adds the overlay only if none exists, so repeated resumes don't stack overlays.
        showLoadingView(this);
        // When material loading is disabled, the tabs are hidden, the overlay is removed and
        // nothing is fetched; the pager keeps whatever it already had.
        if (MaterialBoxSwitch.isDisabled()) {
            tabLayout.setVisibility(GONE);
            hideLoadingView();
        } else {
            tabLayout.setVisibility(VISIBLE);
            // The request always uses SceneType.EDITING and material type "3", whatever the
            // sceneType field holds.
            MaterialBoxManager.getInstance().getBusinessTypeList(SceneType.EDITING, "3", bizTypeCallback);
        }
    }

    private MaterialResourceCallback<List<BizType>> bizTypeCallback = new MaterialResourceCallback<List<BizType>>() {
        @Override
        public void onSuccess(List<BizType> bizTypes1) {
            handleBizTypes(bizTypes1);
        }

        @Override
        public void onFail(int i, String s) {
            showLoadError();
        }

        public void handleBizTypes(List<BizType> bizTypes1) {
            // Null or empty results show the error state. A single type hides the tab strip, since
            // there is nothing to switch between.
            if (bizTypes1 != null && bizTypes1.size() > 0) {
                if (bizTypes1.size() == 1) {
                    tabLayout.setVisibility(GONE);
                } else {
                    tabLayout.setVisibility(VISIBLE);
                }
                // The panel keeps its own copy for the mediator, while the adapter is given the
                // list as received.
                bizTypes = new ArrayList<>(bizTypes1);
                pasterAdapter.setBizTypes(bizTypes1);
                pasterAdapter.notifyDataSetChanged();
                hideLoadingView();
            } else {
                showLoadError();
            }
        }
    };

    //--------------------------------- 加载状态相关 ---------------------------------
    private void showLoadingView(ViewGroup parentView) {
        // Inflated without a parent and then added to fill the panel, covering the tabs and pager.
        if (parentView != null && loadingView == null) {
            loadingView = (LoadingErrorView) LayoutInflater.from(getContext()).inflate(R.layout.loading_error_tip, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(loadingView, lp);
            loadingView.showLoading();
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            // The reference is cleared only when the overlay has a parent to be removed from.
            if (loadingView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) loadingView.getParent();
                parent.removeView(loadingView);
                loadingView = null;
            }
        }
    }

    private void showLoadError() {
        // The error and its retry show only while the overlay exists. The retry sends the same
        // request with the same callback, so a later success hides the overlay.
        if (loadingView != null) {
            loadingView.showError(v ->
                    MaterialBoxManager.getInstance().getBusinessTypeList(SceneType.EDITING, "3", bizTypeCallback));
        }
    }

    private void trackBusinessItemClick(String materialType, String bizTypeId) {
        // sceneType is null until setSceneType is called, and is passed to the tracker as it
        // stands.
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("materialType", materialType);
        params.put("businessType", bizTypeId);
        UtTracker.trackEvent(pageName, "clickBussinessItem", params);
        if (DebugUtils.isDebug()) {
            Log.i(LOG_TAG, "trackClickEvent: " + params);
        }
    }

    // --------------------------------- 对外暴露的方法 ---------------------------------

    public void setSceneType(String sceneType) {
        // Also forwarded to the pager adapter so its pages track with the same scene type.
        this.sceneType = sceneType;
        if (pasterAdapter != null) {
            pasterAdapter.setSceneType(sceneType);
        }
    }


    /**
     * 设置贴纸点击事件监听回调
     */
    public void setItemClickListener(ItemClickListener listener) {
        // Forwarded to the pager adapter, which delivers sticker clicks from its pages to this
        // listener.
        itemClickListener = listener;
        if (pasterAdapter != null) {
            pasterAdapter.setItemClickListener(listener);
        }
    }
}

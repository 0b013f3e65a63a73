/*
 * Tabbed music catalogue: a TabLayoutEx linked to a ViewPager2 through a BizMusicPagerAdapter that
 * receives the business types. reload sizes the panel, lays a loading overlay over it and asks
 * MaterialBoxManager for the business types. materialCallback then passes them to the adapter and
 * removes the overlay, or turns the overlay into a retry prompt on failure or an empty list. Scene
 * type, item listener and preselected material are passed to the adapter as they are set, and tab
 * taps are reported through UtTracker.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.LoadingErrorView;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;
import melrelor.util4.UtTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐模块
 */

public class MusicPanel extends FrameLayout {

    private static final String TAG = "PasterPanel";


   
    /**
     * Hidden when the material box is disabled or only one business type comes back.
     */
    private TabLayoutEx tabLayout;
    private ViewPager2 viewPager = null;
    /**
     * Created during construction, so it is already non-null when the setters below run.
     */
    private BizMusicPagerAdapter pagerAdapter = null;
    private ItemClickListener itemClickListener;
    private MusicMaterial sameMaterial;
    private String sceneType;

    public MusicPanel(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MusicPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Inflates the layout, creates the adapter and attaches a TabLayoutMediator, which calls
     * onConfigureTab for each page to build its tab.
     */
    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.layout_paster_panel, this);
        tabLayout = findViewById(R.id.ugc_paster_panel_category_list);
        tabLayout.setTabMargin(getResources().getDimensionPixelSize(R.dimen.filter_tab_margin));
        viewPager = findViewById(R.id.biz_paster_view_pager);
        // The view's context must be a FragmentActivity; any other context makes this cast throw
        // while the panel is being constructed.
        pagerAdapter = new BizMusicPagerAdapter((FragmentActivity) getContext());
        viewPager.setAdapter(pagerAdapter);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Tab taps are reported only after the tab has been tagged with its BizType below;
                // untagged tabs send nothing.
                tab.view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null && tab.getTag() instanceof BizType) {
                            trackClick("7", ((BizType) tab.getTag()).getBizTypeId());
                        }
                    }
                });
                // Labels come from bizTypes, which is filled only when two or more types arrive,
                // and a type with an empty name leaves its tab unlabelled and untagged.
                if (bizTypes != null && bizTypes.size() > 0) {
                    //模型字段为biztypeName
                    String business = bizTypes.get(position).getBizTypeName();
                    if (!TextUtils.isEmpty(business)) {
                        // Names longer than 8 characters are cut to the first 7 plus "...", so a
                        // 10-character name is shown as 7 characters followed by the ellipsis.
                        if (business.length() > 8) {
                            business = business.substring(0, 7) + "...";
                        }
                        tab.setText(business);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                        if (marginLayoutParams != null) {
                            marginLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.filter_tab_margin);
                        }
                        // The tag lets the click listener above report which business type was
                        // tapped.
                        tab.setTag(bizTypes.get(position));
                    }
                }

            }
        }).attach();
    }

    /**
     * Replaced only by the success callback when it receives more than one type.
     */
    private List<BizType> bizTypes = new ArrayList<>();
    /**
     * Non-null while the loading or retry overlay is attached; showLoading and hideLoading use
     * this to keep at most one overlay.
     */
    private LoadingErrorView loadingView;

    /**
     * Called from MusicFragment.onResume, so each resume resizes the panel and fetches the
     * business types again.
     */
    public void reload() {
        //面板高度为屏幕高度的3/5
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        // Integer division runs before the multiply, e.g. a screen height of 2340 gives 2340 / 5 *
        // 3 = 1404 pixels; the panel must already have MarginLayoutParams, or this cast fails.
        layoutParams.height = ScreenUtils.getScreenHeight(getContext()) / 5 * 3;
        showLoading(this);
        // When the material box is disabled, no request is made and the overlay is removed at
        // once.
        if (MaterialBoxSwitch.isDisabled()) {
            tabLayout.setVisibility(View.GONE);
            hideLoading();
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            // Results arrive later in materialCallback, which removes the overlay or turns it into
            // a retry prompt.
            MaterialBoxManager.getInstance().getBusinessTypeListWithUsed(SceneType.RECORD, "7", materialCallback);
        }
    }


    /**
     * Adds a full-size overlay on top of the panel's content, but only if none is attached
     * already, so repeated reloads don't stack overlays.
     */
    private void showLoading(FrameLayout frameLayout) {
        if (frameLayout != null && loadingView == null) {
            loadingView = (LoadingErrorView) LayoutInflater.from(getContext()).inflate(R.layout.loading_error_tip, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.addView(loadingView, layoutParams);
            loadingView.showLoading();
            loadingView.setBackgroundResource(R.drawable.wdv_beauty_panel_bg);
        }
    }

    /**
     * 隐藏加载状态
     */
    private void hideLoading() {
        // Removes the overlay only while it still has a parent, then forgets it so the next reload
        // can add a new one.
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            removeView(loadingView);
            loadingView = null;
        }
    }


    /**
     * Once the overlay has been removed, this does nothing, so a failure after a successful load
     * shows no retry prompt.
     */
    private void showRetry() {
        if (loadingView != null) {
            loadingView.showError(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry calls getBusinessTypeList, not the WithUsed variant that reload calls,
                    // and sends its result to the same callback.
                    MaterialBoxManager.getInstance().getBusinessTypeList(SceneType.RECORD, "7", materialCallback);
                }
            });
        }
    }




    /**
     * Shared by the first load and the retries, so both paths end in the same handling of the
     * result.
     */
    private MaterialResourceCallback<List<BizType>> materialCallback = new MaterialResourceCallback<List<BizType>>() {
        @Override
        public void onSuccess(List<BizType> bizTypeList) {
            applyBizTypes(bizTypeList);
        }

        // With exactly one type, the tab strip is hidden and bizTypes keeps its earlier contents,
        // but the adapter still receives the new list.
        public void applyBizTypes(List<BizType> types) {
            // A null or empty list shows the retry option on the loading overlay.
            if (types != null && types.size() > 0) {
                //如果只有一项业务类型则不显示tab
                if (types.size() == 1) {
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    // Copies the list, so later changes to the caller's list don't alter the tab
                    // labels.
                    bizTypes = new ArrayList<>(types);
                }
                // The adapter gets the original list and is told the whole data set changed.
                pagerAdapter.setBizTypes(types);
                pagerAdapter.notifyDataSetChanged();
                hideLoading();
            } else {
                showRetry();
            }
        }

        @Override
        public void onFail(int code, String message) {
            showRetry();
        }
    };

    /**
     * Sends the tap as a "clickBussinessItem" event under the page name for the current scene,
     * with the scene, the material type and the business type id as parameters.
     */
    private void trackClick(String materialType, String businessType) {
        String pageName = UtTracker.getPageName(sceneType);
        Map map = new HashMap<String, Object>();
        map.put("sceneType", sceneType);
        map.put("materialType", materialType);
        map.put("businessType", businessType);
        UtTracker.trackEvent(pageName, "clickBussinessItem", map);
        // The same parameters are also logged, but only in debug builds.
        if (DebugUtils.isDebug()) {
            Log.i(TAG, "trackClickEvent: " + map);
        }
    }

    /**
     * Stores the scene for tracking and forwards it to the adapter.
     */
    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
        if (pagerAdapter != null) {
            // The scene string is passed on to the adapter's pages.
            pagerAdapter.setSceneType(sceneType);
        }
    }


    public interface Refreshable {
        void refresh();
    }

    /**
     * Kept in a field and forwarded to the adapter, which is where the item taps are expected to
     * originate.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (pagerAdapter != null) {
            pagerAdapter.setListener(itemClickListener);
        }
    }

    /**
     * 设置同款音乐
     */
    public void setSameMaterial(MusicMaterial sameMaterial) {
        // A null material is stored but not forwarded, so the adapter keeps any selection it
        // already had.
        this.sameMaterial = sameMaterial;
        if (sameMaterial != null && pagerAdapter != null) {
            this.pagerAdapter.setSelectedMaterial(sameMaterial);
        }
    }

    /**
     * Implemented by MusicFragment, which applies a tapped item and opens the start-point editor
     * for the edit action.
     */
    public interface ItemClickListener {
        /**
         * 列表项点击
         */
        void onMaterialClick(MusicMaterial material, int position);
        /**
         * 使用需要编辑的点击
         */
        void onMaterialEdit(MusicMaterial material, int position);
    }


}

/*
 * Hosts the category screen: a toolbar with a search action, a TabLayout and a ViewPager whose
 * pages are held by a CategoryPagerAdapter. onCreateView builds the view only once and then calls
 * setupTabs. setupTabs adds a fixed 推荐 tab and page, then requests the category list, and each
 * returned category adds a tab and a CategoryCommonTabFragment page. Other components switch tabs
 * by sending the ACTION_SELECT_TAB local broadcast with a "type" extra. The receiver is registered
 * together with the view in onCreateView and unregistered in onDestroy.
 */
package com.fenvolin.qualator.buyer.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.category.adapter.CategoryPagerAdapter;
import com.fenvolin.qualator.buyer.category.api.CategoryApi;
import com.fenvolin.qualator.buyer.category.bean.request.CategoryInfoRequest;
import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类页，推荐 tab 加各分类 tab
 */
public class CategoryFragment extends UTFragment {
    /**
     * Shared by sendSelectTabBroadcast and TabSelectReceiver; the sent and filtered action must be
     * identical.
     */
    public static final String ACTION_SELECT_TAB = "action_category_select_tab";

    private CategoryPagerAdapter pagerAdapter;
    private WDToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private WDLoadingLayout loadingLayout;
    private View rootView;
    private TabSelectReceiver tabSelectReceiver;

    public static CategoryFragment newInstance(Bundle extras) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so views are found, tabs set up and the
        // receiver registered only once per fragment instance. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_category_fragment, container, false);
            toolbar = rootView.findViewById(R.id.toolbar);
            WDImmersiveHelper.installToolbar(toolbar);
            tabLayout = rootView.findViewById(R.id.tab_layout);
            viewPager = rootView.findViewById(R.id.view_pager);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            // setupTabs uses toolbar, tabLayout, viewPager and loadingLayout, so all four must be
            // assigned before this call.
            setupTabs();
            tabSelectReceiver = new TabSelectReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_SELECT_TAB);
            // Registered only inside the one-time branch, matching the single unregister in
            // onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tabSelectReceiver, intentFilter);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupTabs() {
        // Pages are held by this fragment's child fragment manager.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        toolbar.getTitleTextView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        toolbar.setCallback(new WDToolbar.Callback() {
            @Override
            public void onMenuTextClick(View view) {

            }

            @Override
            public void onMenuDrawableClick(View view) {
                Map<String, String> param = new HashMap<>();
                // An empty keyword opens the search page without a query.
                param.put("keyword", "");
                WDBRoute.searchNew(getActivity(), param);
                WDUT.commitClickEvent("category_search", new HashMap<String, String>());
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab(tab);
                Map<String, String> params = new HashMap<>();
                // String concatenation turns a null tab text into "null" rather than throwing.
                params.put("tabName", "" + tab.getText());
                WDUT.commitClickEvent("category_tab", params);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                resetTabText(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Retry from the loading layout re-runs loadCategories.
        loadingLayout.showLoading(new WDLoadingLayout.LoadingCallback() {
            @Override
            public void onRetry() {
                loadCategories();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // With autoRefresh true, TabLayout rebuilds its tabs from the adapter's page titles
        // whenever the adapter reports a change. The auto-created tabs are then removed, and the
        // recommend tab is added by hand.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.removeAllTabs();
        TabLayout.Tab tab = tabLayout.newTab().setText("推荐");
        // Tagged 0, the same type value CategoryRecommendFragment requests.
        tab.setTag(0);
        tabLayout.addTab(tab);

        // Pages are added in the same order as tabs, so tab index i and pager page i refer to the
        // same category.
        pagerAdapter.addFragment(CategoryRecommendFragment.newInstance(null), "推荐");
        loadCategories();
    }

    /**
     * 选中 tab
     */
    public void selectTab(int type) {
        // Negative types are ignored.
        if (type < 0) {
            return;
        }
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The type is compared with the tab position, not its tag, so it acts as an index:
                // type 2 selects the third tab.
                if (type == tab.getPosition()) {
                    tab.select();
                    // The pager is moved explicitly as well, with a smooth scroll.
                    viewPager.setCurrentItem(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Adds the tab and its page together to keep tab and page indices aligned.
     */
    private void addCategoryTab(String categoryName, int type) {
        TabLayout.Tab tab = tabLayout.newTab().setText(categoryName);
        tab.setTag(type);
        tabLayout.addTab(tab);
        pagerAdapter.addFragment(CategoryCommonTabFragment.newInstance(type), categoryName);
    }

    private void loadCategories() {
        // No type is set, so the request is not tied to one category.
        CategoryInfoRequest request = new CategoryInfoRequest();
        CategoryApi.getInstance().getCategoryInfo(request, new ThorCallback<CategoryInfoResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable CategoryInfoResponse resultEntity) {
                onResponse(status, resultEntity);
            }

            public void onResponse(@NonNull ThorStatus status, @Nullable CategoryInfoResponse resultEntity) {
                // Content is shown before the result is checked; the empty cases then replace it
                // with a message.
                loadingLayout.showContent();
                if (resultEntity == null) {
                    loadingLayout.showMessage("暂无店集数据");
                    return;
                }
                List<CategoryInfoResponse.Category> categories = resultEntity.getCategories();
                if (categories.isEmpty()) {
                    loadingLayout.showMessage("暂无店集数据");
                    return;
                }
                for (int i = 0; i < categories.size(); i++) {
                    CategoryFragment.this.addCategoryTab(categories.get(i).getCategoryName(), categories.get(i).getType());
                }

                // Called once after all pages are added, so the pager picks up the new page count
                // in one pass.
                pagerAdapter.notifyDataSetChanged();
                // A limit equal to the category count keeps every page alive from any position:
                // for example, 4 categories give 5 pages, and a limit of 4 around any page covers
                // all of them.
                viewPager.setOffscreenPageLimit(categories.size());
            }

            @Override
            public void onFailure(@NonNull ThorException exception) {
                loadingLayout.showError();
            }

        });
    }

    /**
     * Non-static so it can call selectTab on this fragment. A broadcast without a "type" extra
     * defaults to 0, which selects the first tab.
     */
    class TabSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SELECT_TAB.equals(intent.getAction())) {
                int type = intent.getIntExtra("type", 0);
                selectTab(type);
            }
        }
    }

    /**
     * 强制修改 tab 字体为 bold
     */
    private void highlightTab(TabLayout.Tab tab) {
        // Reaches the tab's private mView field and that view's mTextView field by reflection, so
        // it depends on those internal field names. Any failure, such as a renamed field or a null
        // view, is caught and printed, and the typeface is left unchanged.
        try {
            Field mViewField = TabLayout.Tab.class.getDeclaredField("mView");
            mViewField.setAccessible(true);
            Object mView = mViewField.get(tab);
            Field mTextViewField = mView.getClass().getDeclaredField("mTextView");
            mTextViewField.setAccessible(true);
            TextView mTextView = (TextView) mTextViewField.get(mView);
            mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制修改 tab 字体为 normal
     */
    private void resetTabText(TabLayout.Tab tab) {
        // Mirrors highlightTab but restores the default typeface when a tab loses selection.
        try {
            Field mViewField = TabLayout.Tab.class.getDeclaredField("mView");
            mViewField.setAccessible(true);
            Object mView = mViewField.get(tab);
            Field mTextViewField = mView.getClass().getDeclaredField("mTextView");
            mTextViewField.setAccessible(true);
            TextView mTextView = (TextView) mTextViewField.get(mView);
            mTextView.setTypeface(Typeface.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type is delivered to selectTab, where it is treated as a tab position.
     */
    public static void sendSelectTabBroadcast(Context context, int type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.setAction(ACTION_SELECT_TAB);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same LocalBroadcastManager used for registration. The activity is
        // still attached here because onDetach runs after onDestroy.
        if (tabSelectReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tabSelectReceiver);
            tabSelectReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String spm() {
        // Page identifier returned to UTFragment for tracking.
        return "category";
    }
}

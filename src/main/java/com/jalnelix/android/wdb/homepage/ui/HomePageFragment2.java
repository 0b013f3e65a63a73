/*
 * Builds the market home screen: a search bar header over a child HomeTabFragment that holds the
 * content. The activity-scoped MarketViewModel gets the page parameters and card registration in
 * onCreate, fetches app config once when the view is first built, refreshes the shade word on
 * every start, and feeds the header through live data. Each resume uploads page tracking
 * properties and resets the status bar. Login changes and tab refreshes both ask the child
 * fragment to reload, and header taps open search, QR scanning or the top icon's URL.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.business.common.base.UTFragment;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingPageState;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.MarketViewModel;
import com.jalnelix.android.wdb.homepage.model.ShadeWordBean;
import com.jalnelix.android.wdb.homepage.model.TopIconBean;
import com.jalnelix.android.wdb.homepage.viewholder.SearchBarHolder;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class HomePageFragment2 extends UTFragment implements IBaseFragment {
    private MarketViewModel viewModel;
    private HomeTabFragment homeTabFragment;
    private SearchBarHolder titleViewHolder;
    private View rootView;
    /**
     * Tag used to find the child fragment again in the child fragment manager instead of adding a
     * second copy.
     */
    private String fragmentTag = "home_fragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope lets this fragment and others in the same activity share one
        // MarketViewModel.
        viewModel = new ViewModelProvider(getActivity()).get(MarketViewModel.class);
        viewModel.setParamMap(mParams);
        viewModel.registerCard();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Once initView has stored the first view, later calls return that same view instead of
        // inflating again.
        if (rootView != null) return rootView;
        return inflater.inflate(R.layout.wdb_homepage_market_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView is only set inside initView, so setup and the app-config request run for the
        // first created view and are skipped when the cached view comes back.
        if (rootView == null) {
            initView(view);

            viewModel.getAppConf();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        viewModel.updateShadeWord();
    }

    @Override
    public void onResume() {
        super.onResume();

        uploadPageUt();
        updateImmersiveUI();
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);

        refreshWithAnimation();
    }

    @Override
    public void onTabRefresh() {
        super.onTabRefresh();

        refreshWithAnimation();
    }

    private void initView(View view) {
        rootView = view;
        WDImmersiveHelper.installToolbar(rootView.findViewById(R.id.layout_home_title));

        titleViewHolder = new SearchBarHolder(rootView.findViewById(R.id.layout_home_title));
        // The page state is set to loading before the child fragment is attached, so the content
        // starts in its loading state.
        viewModel.getPagingLiveDelegate().getPageStateLiveData().setValue(PagingPageState.loading());

        // An existing fragment under the tag is reused; otherwise a new one is added with
        // commitNow so it is attached before this method returns.
        if (getChildFragmentManager().findFragmentByTag(fragmentTag) != null) {
            homeTabFragment = (HomeTabFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
        } else {
            homeTabFragment = HomeTabFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.tab_container, homeTabFragment, fragmentTag).commitNow();
        }

        titleViewHolder.setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSearch();
            }
        });
        titleViewHolder.setQrClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoQrCode();
            }
        });
        titleViewHolder.setTopIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpUrl();
            }
        });

        // Both observers use the activity as lifecycle owner, so they stay active for the
        // activity's lifetime rather than this fragment's view.
        viewModel.getShadeWordBeanLiveData().observe(getActivity(), new Observer<ShadeWordBean>() {
            @Override
            public void onChanged(ShadeWordBean bean) {
                titleViewHolder.setSearchHint(bean);
            }
        });
        viewModel.getTopIconLiveData().observe(getActivity(), new Observer<TopIconBean>() {
            @Override
            public void onChanged(TopIconBean topIconBean) {
                titleViewHolder.bindTopIcon(topIconBean);
            }
        });
    }

    /**
     * Acts only when the icon entrance is shown. With a remind id, the id is saved and the red dot
     * cleared before the URL is checked, so an empty targetUrl still clears the dot but opens
     * nothing and sends no click event. hasNew is read before clearing, so the click reports type
     * "1" when the dot was showing and "0" otherwise.
     */
    public void jumpUrl() {
        TopIconBean topIconBean = this.viewModel.getTopIconLiveData().getValue();
        if (topIconBean != null && topIconBean.showEntrance) {
            //点击后小红点消失
            boolean hasNew = topIconBean.hasNew;
            if (!TextUtils.isEmpty(topIconBean.remindId)) {
                FileUtil.saveString(getContext(), "TOP_ICON_CLICK_REMIND_ID", topIconBean.remindId);
                topIconBean.hasNew = false;
                titleViewHolder.bindTopIcon(topIconBean);
            }
            if (TextUtils.isEmpty(topIconBean.targetUrl)) {
                return;
            }
            HybridClient.toStaticH5(AppUtil.getAppContext(), topIconBean.targetUrl);
            //主圆点点击埋点
            Map<String, String> clickMap = new HashMap<>();
            clickMap.put("url", topIconBean.targetUrl);
            clickMap.put("type", hasNew ? "1" : "0");
            WDUT.commitClickEvent("home_top_icon", clickMap);
        }
    }

    public void refreshWithAnimation() {
        // Null until initView has run, in which case nothing is reloaded.
        if (homeTabFragment != null) {
            homeTabFragment.reloadOnLoginChange();
        }

    }

    private void uploadPageUt() {
        // A saved "flag_to_attention" works once: it is cleared and this resume skips the page
        // property upload.
        if (FileUtil.loadBoolean(getContext(), "flag_to_attention", false)) {
            FileUtil.saveBoolean(getContext(), "flag_to_attention", false);
            return;
        }
        try {
            // Parameters are re-read from the activity intent; any exception is printed and the
            // previous mParams are used.
            super.initParam(getActivity().getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        if (mParams != null && !mParams.isEmpty())
            map.putAll(mParams);

        // The city is added only when a location value is present.
        MarketViewModel.LocationBean city = viewModel.getLocationBeanLiveData().getValue();
        if (city != null) {
            map.put("city", city.city);
        }

        WDUT.appendPageProperty(this, map);
    }


    private void gotoSearch() {
        Map<String, String> map = new HashMap<>();
        map.put("location", "0");
        WDUT.commitClickEvent("home_search", map);

        // Search opens with an empty keyword; the current shade word's text, jump URL and material
        // key and id are added when a shade word has been loaded, with materialId converted to a
        // string.
        Map<String, String> params = new HashMap<>();
        params.put("keyword", "");

        ShadeWordBean shadeWordBean = viewModel.getShadeWordBeanLiveData().getValue();
        if (shadeWordBean != null) {
            params.put("shadowWord", shadeWordBean.getShowKeyword());
            params.put("jumpUrl", shadeWordBean.getJumpUrl());
            params.put("materialKey", shadeWordBean.materialKey);
            params.put("materialId", String.valueOf(shadeWordBean.materialId));
        }
        WDBRoute.searchNew(getActivity(), params);

    }

    private void gotoQrCode() {
        WDUT.commitClickEvent("qr_scan");
        WDBRoute.qrCode(getActivity());
    }

    @Override
    public String spm() {
        return "home";
    }

    private void updateImmersiveUI() {
        FragmentActivity activity = getActivity();
        // Skipped when the fragment is not attached; otherwise the status bar is made translucent
        // with a light theme and an opaque white colour on every resume.
        if (activity == null) {
            return;
        }
        WDBStatusBarUtils.setLightThemeTranslucent(activity, 0xFFFFFFFF);
    }


}

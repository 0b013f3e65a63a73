package com.jalnelix.android.wdb.homepage.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalHeaderModel;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.jalnelix.android.wdb.homepage.view.FixTouchViewPager;
import com.jalnelix.android.wdb.homepage.view.PersonalVideosHeader;
import com.jalnelix.android.wdb.homepage.widget.ColorTransitionPagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.CommonLineIndicator;
import com.jalnelix.android.wdb.homepage.widget.CommonNavigator;
import com.jalnelix.android.wdb.homepage.widget.IndicatorBinder;
import com.jalnelix.android.wdb.homepage.widget.MagicIndicator;
import com.jalnelix.android.wdb.homepage.widget.NavigatorAdapter;
import com.jalnelix.android.wdb.homepage.widget.PagerIndicator;
import com.jalnelix.android.wdb.homepage.widget.PagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;

import java.util.ArrayList;
import java.util.List;

import melrelor.feed2.HeadTabPagerAdapter;

/**
 * The profile page of a video's author: the header with the author's shop, and the tabs of the
 * author's videos, feeds, buyer tips, likes and interactions. Its data comes from the activity's
 * VideoScrollerViewModel; the close button tells the host.
 */
public class SellerPageFragmentNew extends Fragment {

    public interface CloseListener {
        void onClose();
    }

    /**
     * Tab ids as the view model loads them, in the order the tabs show.
     */
    static final int[] TAB_IDS = {3, 7, 4, 5, 6};

    private CloseListener closeListener;
    private VideoScrollerViewModel viewModel;
    private PersonalVideosHeader header;
    private FixTouchViewPager viewPager;
    private int currentTabId = TAB_IDS[0];

    public static SellerPageFragmentNew newInstance() {
        return new SellerPageFragmentNew();
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_homepage_seller_page_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(VideoScrollerViewModel.class);
        header = view.findViewById(R.id.seller_header);
        viewPager = view.findViewById(R.id.seller_pager);
        MagicIndicator tabBar = view.findViewById(R.id.seller_tab_bar);
        view.findViewById(R.id.seller_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        setupTabs(tabBar);
        viewModel.getHeaderInfoLD().observe(getViewLifecycleOwner(), new Observer<List<HomeBaseFeedBean>>() {
            @Override
            public void onChanged(List<HomeBaseFeedBean> headerInfo) {
                bindHeader(headerInfo);
            }
        });
        viewModel.getClearPageLD().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean clear) {
                if (clear != null && clear) {
                    header.clear();
                    viewModel.getPersonalVideos(1, true);
                }
            }
        });
        viewModel.getPersonalVideos(1, true);
    }

    private void bindHeader(List<HomeBaseFeedBean> headerInfo) {
        if (headerInfo == null || headerInfo.isEmpty() || !(headerInfo.get(0) instanceof PersonalHeaderModel)) {
            header.clear();
            return;
        }
        header.bindData((PersonalHeaderModel) headerInfo.get(0), viewModel.hasShop(), headerInfo, "video");
    }

    private void setupTabs(MagicIndicator tabBar) {
        final List<ScrollAbleFragment> fragments = new ArrayList<>();
        fragments.add(VideoTabFragment.newInstance());
        fragments.add(FeedTabFragment.newInstance());
        fragments.add(BuyerTipsFragment.newInstance());
        fragments.add(LikeTabFragment.newInstance());
        fragments.add(InteractTabFragment.newInstance());
        String[] titles = getResources().getStringArray(R.array.wdb_homepage_seller_tabs);
        final List<PersonalHeaderModel.HeadTabBean> tabs = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            PersonalHeaderModel.HeadTabBean tab = new PersonalHeaderModel.HeadTabBean();
            tab.title = i < titles.length ? titles[i] : "";
            tabs.add(tab);
        }
        viewPager.setAdapter(new HeadTabPagerAdapter(getChildFragmentManager(), fragments, tabs));
        viewPager.setOffscreenPageLimit(fragments.size());
        CommonNavigator navigator = new CommonNavigator(requireContext());
        navigator.setAdjustMode(true);
        navigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(0xFF999999);
                title.setSelectedColor(0xFF333333);
                title.setTextSizes(15, 15);
                title.setText(tabs.get(index).title);
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return title;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                CommonLineIndicator indicator = new CommonLineIndicator(context, 3f, 20f, 0f);
                indicator.setMode(CommonLineIndicator.MODE_EXACTLY);
                indicator.setColor(0xFFFF1F50);
                return indicator;
            }
        });
        tabBar.setNavigator(navigator);
        IndicatorBinder.bindMagicIndicator(tabBar, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int tabId = TAB_IDS[position];
                viewModel.changeTab(tabId, currentTabId);
                currentTabId = tabId;
            }
        });
    }
}
